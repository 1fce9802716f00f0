// Stand-in for the push SDK's internal copy of Gson (com.google.gson.jpush.annotations.b = JsonAdapter): a field's own adapter.
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fields only; Gson's JsonAdapter also annotates classes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface b {
	/** The adapter (al) or adapter factory (am) class. */
	Class<?> a();
}
