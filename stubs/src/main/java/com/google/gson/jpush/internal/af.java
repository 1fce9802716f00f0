// Stand-in for the push SDK's internal copy of Gson (com.google.gson.jpush.internal.af = Primitives): primitive type test.
package com.google.gson.jpush.internal;

import java.lang.reflect.Type;

public final class af {

	private af() {
	}

	/** Whether type is a primitive class such as int.class. */
	public static boolean a(Type type) {
		return type instanceof Class<?> && ((Class<?>) type).isPrimitive();
	}
}
