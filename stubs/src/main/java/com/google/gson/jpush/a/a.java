// Stand-in for the push SDK's internal copy of Gson (com.google.gson.jpush.a.a = TypeToken): a type and its raw class.
package com.google.gson.jpush.a;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public class a<T> {
	private final Class<? super T> rawType;
	private final Type type;

	@SuppressWarnings("unchecked")
	private a(Type type) {
		this.type = $Gson$Types.canonicalize(type);
		this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
	}

	/** The token of type. */
	public static a<?> a(Type type) {
		return new a<Object>(type);
	}

	/** The raw class. */
	public final Class<? super T> a() {
		return rawType;
	}

	/** The full type. */
	public final Type b() {
		return type;
	}

	@Override
	public final int hashCode() {
		return type.hashCode();
	}

	@Override
	public final boolean equals(Object o) {
		return o instanceof a<?> && $Gson$Types.equals(type, ((a<?>) o).type);
	}

	@Override
	public final String toString() {
		return $Gson$Types.typeToString(type);
	}
}
