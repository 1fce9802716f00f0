// Stand-in for the push SDK's internal copy of Gson (com.google.gson.jpush.internal.s = Excluder): which classes and fields to skip.
package com.google.gson.jpush.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class s {

	/** Whether values of clazz are left out: anonymous and local classes. */
	public boolean a(Class<?> clazz, boolean serialize) {
		return !Enum.class.isAssignableFrom(clazz) && (clazz.isAnonymousClass() || clazz.isLocalClass());
	}

	/** Whether field is left out: static, transient and synthetic fields. */
	public boolean a(Field field, boolean serialize) {
		// Gson also skips fields whose type is an anonymous or local class.
		return (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || field.isSynthetic();
	}
}
