// Stand-in for xUtils 2 (com.lidroid.xutils): the field annotation that ViewUtils.inject binds to findViewById(value).
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * No parentId element, unlike xUtils 2.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	/** Id of the view the field receives. */
	int value();
}
