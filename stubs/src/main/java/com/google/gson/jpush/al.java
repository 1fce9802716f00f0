// Stand-in for the push SDK's internal copy of Gson (com.google.gson.jpush.al = TypeAdapter): writes and reads one type.
package com.google.gson.jpush;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public abstract class al<T> {
	/** Writes value as JSON. */
	public abstract void a(JsonWriter out, T value) throws IOException;

	/** Reads one value from JSON. */
	public abstract T a(JsonReader in) throws IOException;
}
