// Stand-in for the push SDK's internal copy of Gson (internal.a.s = ReflectiveTypeAdapterFactory.Adapter): an object by its fields.
package com.google.gson.jpush.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

final class s<T> extends com.google.gson.jpush.al<T> {
	private final com.google.gson.jpush.internal.ae<T> constructor;
	private final Map<String, t> boundFields;

	s(com.google.gson.jpush.internal.ae<T> constructor, Map<String, t> boundFields)
	{
		this.constructor = constructor;
		this.boundFields = boundFields;
	}

	@Override
	public T a(JsonReader in) throws IOException
	{
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		T instance = constructor.a();
		try {
			in.beginObject();
			while (in.hasNext()) {
				t field = boundFields.get(in.nextName());
				if (field == null || !field.i) {
					in.skipValue();
				} else {
					field.a(in, instance);
				}
			}
		} catch (IllegalStateException e) {
			throw new JsonSyntaxException(e);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		in.endObject();
		return instance;
	}

	@Override
	public void a(JsonWriter out, T value) throws IOException
	{
		if (value == null) {
			out.nullValue();
			return;
		}
		out.beginObject();
		try {
			for (t field : boundFields.values()) {
				if (field.a(value)) {
					out.name(field.g);
					field.a(out, value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
		out.endObject();
	}
}
