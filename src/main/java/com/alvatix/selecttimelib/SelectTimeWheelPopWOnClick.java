package com.alvatix.selecttimelib;

/**
 * Answer of a SelectTimeWheelPopW.
 */
public interface SelectTimeWheelPopWOnClick {
	/**
	 * "yes" was pressed. For 2024-03-07 09:05 the values are 2024, 3, 7, 9, 5.
	 *
	 * @param year   the full year
	 * @param month  1 to 12
	 * @param day    day of the month, from 1
	 * @param hour   0 to 23, always 0 without the hour wheels (NOHOURS)
	 * @param minute 0 to 59, always 0 without the hour wheels (NOHOURS)
	 */
	void sureOnClick(int year, int month, int day, int hour, int minute);

	/** "no" was pressed. */
	void cancleOnClick();
}
