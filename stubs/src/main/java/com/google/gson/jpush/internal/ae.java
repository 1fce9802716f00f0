// Stand-in for the push SDK's internal copy of Gson (com.google.gson.jpush.internal.ae = ObjectConstructor): makes instances.
package com.google.gson.jpush.internal;

public interface ae<T> {
	T a();
}
