// Stand-in for the push SDK's internal copy of Gson (internal.a.r): the bound field q makes for one reflected field.
package com.google.gson.jpush.internal.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

final class r extends t {
	private final Field field;
	private final boolean primitive;
	@SuppressWarnings("rawtypes")
	private final com.google.gson.jpush.al adapter;

	@SuppressWarnings("rawtypes")
	r(q factory, String name, boolean serialize, boolean deserialize, com.google.gson.jpush.k context, Field field,
			com.google.gson.jpush.a.a fieldType, boolean primitive)
	{
		super(name, serialize, deserialize);
		this.field = field;
		this.primitive = primitive;
		this.adapter = q.getFieldAdapter(factory, context, field, fieldType);
	}

	@SuppressWarnings("unchecked")
	@Override
	void a(JsonWriter writer, Object owner) throws IOException, IllegalAccessException
	{
		adapter.a(writer, field.get(owner));
	}

	@Override
	void a(JsonReader reader, Object owner) throws IOException, IllegalAccessException
	{
		Object value = adapter.a(reader);
		// a JSON null leaves a primitive field at its default
		if (value != null || !primitive) {
			field.set(owner, value);
		}
	}

	@Override
	boolean a(Object owner) throws IOException, IllegalAccessException
	{
		// a field holding its owner is not written (it would never end)
		return h && field.get(owner) != owner;
	}
}
