// Stand-in for the push SDK's internal copy of Gson (internal.a.g = JsonAdapterAnnotationTypeAdapterFactory): annotated adapters.
package com.google.gson.jpush.internal.a;

final class g {

	private g() {
	}

	/** The adapter named by the field's annotation: an al class, or an am class asked for fieldType. */
	static com.google.gson.jpush.al<?> a(com.google.gson.jpush.internal.f constructorConstructor,
			com.google.gson.jpush.k context, com.google.gson.jpush.a.a<?> fieldType,
			com.google.gson.jpush.annotations.b annotation)
	{
		Class<?> value = annotation.a();
		Object instance = constructorConstructor.a(com.google.gson.jpush.a.a.a(value)).a();
		if (instance instanceof com.google.gson.jpush.al) {
			return (com.google.gson.jpush.al<?>) instance;
		}
		if (instance instanceof com.google.gson.jpush.am) {
			return ((com.google.gson.jpush.am) instance).a(context, fieldType);
		}
		throw new IllegalArgumentException("@JsonAdapter value must be TypeAdapter or TypeAdapterFactory reference.");
	}
}
