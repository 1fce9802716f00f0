/*
 * Builds a bottom popup of number wheels for picking a date and, optionally, a time, starting on
 * now. showPopw inflates the layout and sets each wheel's range through initWheel. It then hangs
 * one listener on the year and month wheels that recomputes the month and day limits. The buttons
 * read the wheels and close the popup. Only the last popup is kept, so showing again closes the
 * previous one.
 */
package com.alvatix.selecttimelib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.Calendar;

/**
 * A popup at the bottom of the window with year, month and day wheels (and hour and minute
 * wheels unless NOHOURS) and "yes" / "no" buttons. The day wheel follows the length of the
 * chosen month.
 */
public class SelectTimeWheelPopW {
	/** Hours mode: only year, month and day wheels; the hour and minute wheels are hidden. */
	public static final int NOHOURS = 1;
	/**
	 * Date mode for a date already passed, such as a birthday: nothing after today can be
	 * chosen. Any other date mode lifts that cap.
	 */
	public static final int INDate = 1;

	/** First year of the year wheel. */
	private static final int START_YEAR = 1900;
	/** Years after this one on the year wheel when dates are not capped at today. */
	private static final int FUTURE_YEARS = 100;

	private PopupWindow popupWindow;

	/**
	 * Shows the wheels on today's date and the current time. "yes" hands the chosen values to
	 * onClick and closes the popup; "no" tells onClick and closes it.
	 *
	 * @param activity  the screen showing the popup
	 * @param hoursMode NOHOURS for a date only; any other value adds hour and minute wheels
	 * @param dateMode  INDate to allow only dates up to today
	 * @param v         any view of that screen (only its window is used)
	 * @param onClick   gets the answer
	 */
	public void showPopw(Activity activity, int hoursMode, int dateMode, View v,
			final SelectTimeWheelPopWOnClick onClick) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// NOHOURS and INDate share the value 1, but each is compared only with its own parameter.
		final boolean hasHours = hoursMode != NOHOURS;
		final boolean upToToday = dateMode == INDate;
		final Calendar today = Calendar.getInstance();
		final int thisYear = today.get(Calendar.YEAR);

		View view = LayoutInflater.from(activity).inflate(R.layout.popw_select_time, null);
		final NumberPicker yearWheel = initWheel(view, R.id.wheel1, START_YEAR,
				upToToday ? thisYear : thisYear + FUTURE_YEARS, thisYear);
		yearWheel.setWrapSelectorWheel(false);
		final NumberPicker monthWheel = initWheel(view, R.id.wheel2, 1, 12,
				today.get(Calendar.MONTH) + 1);
		final NumberPicker dayWheel = initWheel(view, R.id.wheel3, 1,
				today.getActualMaximum(Calendar.DAY_OF_MONTH), today.get(Calendar.DAY_OF_MONTH));
		final NumberPicker hourWheel = initWheel(view, R.id.wheel4, 0, 23,
				today.get(Calendar.HOUR_OF_DAY));
		final NumberPicker minuteWheel = initWheel(view, R.id.wheel5, 0, 59,
				today.get(Calendar.MINUTE));
		if (!hasHours) {
			hourWheel.setVisibility(View.GONE);
			minuteWheel.setVisibility(View.GONE);
		}

		// Keeps the month and day wheels inside the chosen year and month (and before today).
		NumberPicker.OnValueChangeListener limitDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				int year = yearWheel.getValue();
				boolean capMonth = upToToday && year == thisYear;
				monthWheel.setMaxValue(capMonth ? today.get(Calendar.MONTH) + 1 : 12);
				// Read only after the month cap is set: NumberPicker clamps its value to a lowered
				// maximum, so with today in March a chosen October has already become 3.
				int month = monthWheel.getValue();
				Calendar first = Calendar.getInstance();
				first.clear();
				// clear() drops the time fields and day 1 avoids lenient rollover, so
				// getActualMaximum sees the chosen month: February gives 29 in 2024 and 28 in
				// 2023.
				first.set(year, month - 1, 1);
				int maxDay = first.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (capMonth && month == today.get(Calendar.MONTH) + 1) {
					maxDay = today.get(Calendar.DAY_OF_MONTH);
				}
				// A day beyond the new length is clamped too, so 31 becomes 30 when the month
				// moves to April.
				dayWheel.setMaxValue(maxDay);
			}
		};
		yearWheel.setOnValueChangedListener(limitDays);
		monthWheel.setOnValueChangedListener(limitDays);
		// Run once by hand so the caps apply before the first scroll; otherwise the current year
		// would still offer later months and days.
		limitDays.onValueChange(yearWheel, thisYear, thisYear);

		final PopupWindow popw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popw.setOutsideTouchable(true);
		view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The hidden wheels still hold the current time, so zeros are sent instead.
				onClick.sureOnClick(yearWheel.getValue(), monthWheel.getValue(),
						dayWheel.getValue(), hasHours ? hourWheel.getValue() : 0,
						hasHours ? minuteWheel.getValue() : 0);
				popw.dismiss();
			}
		});
		view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClick.cancleOnClick();
				popw.dismiss();
			}
		});
		popupWindow = popw;
		popw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	private static NumberPicker initWheel(View parent, int id, int min, int max, int value) {
		NumberPicker wheel = (NumberPicker) parent.findViewById(id);
		// Stops the picker's text field from taking focus, so the soft keyboard does not open and
		// values are only scrolled.
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setValue(value);
		return wheel;
	}
}
