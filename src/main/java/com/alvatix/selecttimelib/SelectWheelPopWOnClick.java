package com.alvatix.selecttimelib;

/**
 * Answer of a SelectWheelPopW.
 */
public interface SelectWheelPopWOnClick {
	/**
	 * "yes" was pressed.
	 *
	 * @param position index of the chosen item in the array given to showPopw
	 * @param value    the chosen item itself
	 */
	void sureOnClick(int position, String value);

	/** "no" was pressed. */
	void cancleOnClick();
}
