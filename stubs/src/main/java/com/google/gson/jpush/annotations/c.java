// Stand-in for the push SDK's internal copy of Gson (com.google.gson.jpush.annotations.c = SerializedName): a field's JSON names.
package com.google.gson.jpush.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface c {
	/** The name written and read. */
	String a();

	/** Further names accepted when reading. */
	String[] b() default {};
}
