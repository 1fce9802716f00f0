/*
 * Shows a bottom popup with one wheel over a string array and returns the chosen index and text.
 * The wheel runs over indices 0 to items.length - 1 and displays the strings in their place, so
 * getValue is an array index.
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

/**
 * A popup at the bottom of the window with one wheel of text items and "yes" / "no" buttons.
 */
public class SelectWheelPopW {
	private PopupWindow popupWindow;

	/**
	 * Shows the wheel on the first item. "yes" hands the chosen item to onClick and closes the
	 * popup; "no" tells onClick and closes it.
	 *
	 * @param activity the screen showing the popup
	 * @param v        any view of that screen (only its window is used)
	 * @param items    the items of the wheel, not empty
	 * @param onClick  gets the answer
	 */
	public void showPopw(Activity activity, View v, final String[] items,
			final SelectWheelPopWOnClick onClick) {
		// One popup per instance: an earlier one still showing is closed before the new one opens.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		View view = LayoutInflater.from(activity).inflate(R.layout.popw_select, null);
		final NumberPicker wheel = (NumberPicker) view.findViewById(R.id.wheel1);
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		wheel.setMinValue(0);
		// An empty array gives a maximum of -1, which NumberPicker rejects. The range is set
		// before setDisplayedValues because the array must cover every value.
		wheel.setMaxValue(items.length - 1);
		wheel.setDisplayedValues(items);
		// Scrolling stops at the first and last item instead of looping.
		wheel.setWrapSelectorWheel(false);
		wheel.setValue(0);

		final PopupWindow popw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popw.setOutsideTouchable(true);
		view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int position = wheel.getValue();
				onClick.sureOnClick(position, items[position]);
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
}
