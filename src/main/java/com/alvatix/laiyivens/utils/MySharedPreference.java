/*
 * Reads and writes the app's text values in one private preferences file, opening that file again
 * on each call. Nothing here checks the value formats; callers must keep to the forms described
 * below.
 */
package com.alvatix.laiyivens.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values, all text, in the one preferences file "laiyivens". Keys in use:
 * userid ("-1" or absent when logged out), phone, sex ("0" unset, "1" male, "2" female), birthday,
 * age, height (cm), hospitalid, logo, devicecode, token, and the step counter's step, stepDate and
 * stepJson (see {@link com.alvatix.laiyivens.service.StepService}).
 */
public class MySharedPreference {

	private static final String NAME = "laiyivens";

	public static String get(String key, String defValue, Context context) {
		// Returns defValue when the key has never been saved.
		return prefs(context).getString(key, defValue);
	}

	public static void save(String key, String value, Context context) {
		// commit() writes synchronously, so a get right after this save already sees the new
		// value.
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		// MODE_PRIVATE limits the file to this app. Every call reopens the file by name, and
		// Android caches the instance.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
