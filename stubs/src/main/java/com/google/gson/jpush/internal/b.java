// Stand-in for the push SDK's internal copy of Gson (com.google.gson.jpush.internal.b = $Gson$Types): generic type resolution.
package com.google.gson.jpush.internal;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public final class b {

	private b() {
	}

	/** toResolve with the type variables of context (whose raw class is contextRawType) filled in. */
	public static Type a(Type context, Class<?> contextRawType, Type toResolve) {
		return $Gson$Types.resolve(context, contextRawType, toResolve);
	}
}
