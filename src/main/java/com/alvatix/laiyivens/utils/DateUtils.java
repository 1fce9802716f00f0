/*
 * Formats calendar days relative to today as text for titles and requests, and works out a
 * whole-year age from a birthday text. Every formatted date goes through one private helper that
 * moves the current time by a number of days and formats it with a Chinese locale.
 */
package com.alvatix.laiyivens.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates of the app, counted from today on the device clock. The forms:
 * <ul>
 * <li>{@link #getDate(int)}: the home title, "MM月dd日", for example "12月05日";</li>
 * <li>{@link #getDate(int, int)}: the same title; style 0 adds a space at the end so that a day
 * label ("今天") can follow, as the one-argument form plus " " does;</li>
 * <li>{@link #getDateTwo(int)}: the day sent to the server, "yyyy-MM-dd", for example
 * "2024-12-05". It has no 月 or 日, so callers that replace those with "-" send it unchanged;</li>
 * <li>{@link #getMyAge(String)} reads a birthday as year, month and day numbers in that order with
 * any separators, as the birthday wheel gives it ("1990-5-20") and as "1990-05-20".</li>
 * </ul>
 */
public class DateUtils {

	/** The home title for today plus dayOffset days (negative for past days), "MM月dd日". */
	public static String getDate(int dayOffset) {
		// For example, an offset of -1 gives yesterday's title, and offsets crossing a month or
		// year end roll over correctly.
		return format(dayOffset, "MM月dd日");
	}

	/** The home title for today plus dayOffset days; style 0 ends it with a space. */
	public static String getDate(int dayOffset, int style) {
		String date = getDate(dayOffset);
		// Any style other than 0 returns the title unchanged.
		return style == 0 ? date + " " : date;
	}

	/** The day sent in requests for today plus dayOffset days, "yyyy-MM-dd". */
	public static String getDateTwo(int dayOffset) {
		return format(dayOffset, "yyyy-MM-dd");
	}

	/** Now in the given SimpleDateFormat pattern, for example "MM-dd HH:mm". */
	public static String getCurrentDate(String pattern) {
		return format(0, pattern);
	}

	/**
	 * Age in whole years today of someone born on birthday (year, month, day numbers); 0 when the
	 * text holds no such date or lies in the future.
	 */
	public static int getMyAge(String birthday) {
		if (birthday == null) {
			return 0;
		}
		// Any run of non-digits is a separator, so "1990-5-20" splits into "1990", "5" and "20".
		// Text that starts with a non-digit gives an empty first part, which the next test
		// rejects.
		String[] parts = birthday.trim().split("[^0-9]+");
		if (parts.length < 3 || parts[0].equals("")) {
			return 0;
		}
		int year = Integer.parseInt(parts[0]);
		int month = Integer.parseInt(parts[1]);
		int day = Integer.parseInt(parts[2]);
		Calendar now = Calendar.getInstance();
		// First the plain difference between the years, which is then lowered by one if this
		// year's birthday is still to come.
		int age = now.get(Calendar.YEAR) - year;
		int nowMonth = now.get(Calendar.MONTH) + 1;
		// For example, if the birthday is month 5 day 20 and today is month 5 day 19, the age is
		// the year difference minus one. Month and day are compared separately because
		// Calendar.MONTH starts at 0.
		if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		// A birthday in a future year would give a negative age, so the result never goes below 0.
		return Math.max(age, 0);
	}

	private static String format(int dayOffset, String pattern) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add carries across month and year ends, so negative offsets reach back into
		// earlier months.
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		// A new formatter is made on every call, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(calendar.getTime());
	}
}
