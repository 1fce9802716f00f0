// Stand-in for the push SDK's internal copy of Gson (com.google.gson.jpush.am = TypeAdapterFactory): makes adapters for types.
package com.google.gson.jpush;

public interface am {
	/** The adapter for type, or null when this factory does not handle it. */
	<T> al<T> a(k context, com.google.gson.jpush.a.a<T> type);
}
