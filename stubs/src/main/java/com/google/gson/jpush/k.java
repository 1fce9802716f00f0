// Stand-in for the push SDK's internal copy of Gson (com.google.gson.jpush.k = Gson): finds adapters among its factories.
package com.google.gson.jpush;

import java.util.ArrayList;
import java.util.List;

public final class k {
	private final List<am> factories;

	public k(List<am> factories) {
		this.factories = new ArrayList<am>(factories);
	}

	/** The adapter of the first factory, in order, that handles type. */
	public <T> al<T> a(com.google.gson.jpush.a.a<T> type) {
		for (am factory : factories) {
			al<T> adapter = factory.a(this, type);
			if (adapter != null) {
				return adapter;
			}
		}
		throw new IllegalArgumentException("GSON cannot handle " + type);
	}
}
