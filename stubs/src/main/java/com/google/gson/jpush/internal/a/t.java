// Stand-in for the push SDK's internal copy of Gson (internal.a.t = ReflectiveTypeAdapterFactory.BoundField): one bound field.
package com.google.gson.jpush.internal.a;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

abstract class t {
	/** JSON name. */
	final String g;
	/** Written when serializing. */
	final boolean h;
	/** Read when deserializing. */
	final boolean i;

	protected t(String name, boolean serialized, boolean deserialized)
	{
		this.g = name;
		this.h = serialized;
		this.i = deserialized;
	}

	/** Writes the field's value of owner. */
	abstract void a(JsonWriter writer, Object owner) throws IOException, IllegalAccessException;

	/** Reads the field's value into owner. */
	abstract void a(JsonReader reader, Object owner) throws IOException, IllegalAccessException;

	/** Whether the field of owner is written. */
	abstract boolean a(Object owner) throws IOException, IllegalAccessException;
}
