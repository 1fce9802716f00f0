// Stand-in for xUtils 2 (com.lidroid.xutils.ViewUtils): binds @ViewInject fields and @OnClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private ViewUtils() {
	}

	/** Binds the activity's own annotated fields and methods to the views of its content. */
	public static void inject(Activity activity) {
		// xUtils 2 also applies @ContentView here; this stub binds only @ViewInject and @OnClick.
		injectObject(activity, new Finder(activity, null));
	}

	/** Binds the handler's (a fragment, a popup, a holder...) annotated members to the views under view. */
	public static void inject(Object handler, View view) {
		injectObject(handler, new Finder(null, view));
	}

	private static void injectObject(final Object handler, Finder finder) {
		// the handler's class and its own superclasses, stopping at the framework
		for (Class<?> cls = handler.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = finder.findViewById(inject.value());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(handler, view);
				} catch (IllegalAccessException | IllegalArgumentException e) {
					// xUtils 2 logs such failures and carries on; this stub throws.
					throw new RuntimeException("cannot inject " + cls.getName() + "." + field.getName(), e);
				}
			}
			for (final Method method : cls.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View view = finder.findViewById(id);
					if (view == null) {
						continue;
					}
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(handler, method, v);
						}
					});
				}
			}
		}
	}

	private static void invoke(Object handler, Method method, View v) {
		try {
			method.invoke(handler, v);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("cannot call " + method, e);
		}
	}

	private static boolean isFrameworkClass(Class<?> cls) {
		String name = cls.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	/** Looks ids up in an activity or under a view. */
	private static class Finder {
		private final Activity activity;
		private final View view;

		Finder(Activity activity, View view) {
			this.activity = activity;
			this.view = view;
		}

		View findViewById(int id) {
			return activity != null ? activity.findViewById(id) : view.findViewById(id);
		}
	}
}
