// Stand-in for the push SDK's internal copy of Gson (com.google.gson.jpush.internal.f = ConstructorConstructor): no-args constructors.
package com.google.gson.jpush.internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class f {

	/** A constructor of instances of type through its no-args constructor. */
	public <T> ae<T> a(final com.google.gson.jpush.a.a<T> type) {
		final Constructor<? super T> constructor;
		try {
			constructor = type.a().getDeclaredConstructor();
		} catch (NoSuchMethodException e) {
			// Gson would fall back to default collections or allocation without a constructor;
			// this one always throws.
			return new ae<T>() {
				@Override
				public T a() {
					throw new RuntimeException("Unable to invoke no-args constructor for " + type);
				}
			};
		}
		constructor.setAccessible(true);
		return new ae<T>() {
			@SuppressWarnings("unchecked")
			@Override
			public T a() {
				try {
					return (T) constructor.newInstance();
				} catch (InvocationTargetException e) {
					throw new RuntimeException("Failed to invoke " + constructor + " with no args", e.getCause());
				} catch (InstantiationException | IllegalAccessException e) {
					throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
				}
			}
		};
	}
}
