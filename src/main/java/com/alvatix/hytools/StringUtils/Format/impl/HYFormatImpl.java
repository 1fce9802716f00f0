/*
 * Decides whether a text is a mobile number, and answers false for null instead of trying to match
 * it.
 */
package com.alvatix.hytools.StringUtils.Format.impl;

import java.util.regex.Pattern;

/**
 * Checks of user input formats.
 */
public class HYFormatImpl {

	/** A mainland China mobile number: 11 digits, "1" then 3 to 9. */
	private static final Pattern MOBILE_PHONE = Pattern.compile("1[3-9]\\d{9}");

	public boolean isMobilePhone(String phone) {
		// matches() needs the whole text to fit the pattern, so surrounding spaces or a country
		// prefix make it fail.
		return phone != null && MOBILE_PHONE.matcher(phone).matches();
	}
}
