// Stand-in for xUtils 2 (com.lidroid.xutils): the method annotation that ViewUtils.inject turns into click listeners.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * xUtils 2 also offers a parentId array here.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	/** Ids of the views whose clicks call the method (it takes the clicked View). */
	int[] value();
}
