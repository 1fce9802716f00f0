/*
 * Builds a title-less, transparent dialog whose only content is a centred, indeterminate progress
 * spinner. setColor lets callers tint the spinner after it is built.
 */
package com.alvatix.myviewlib.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A waiting dialog: a spinning circular progress indicator on a transparent window. Touching
 * outside does not close it; the back key still does.
 */
public class CircularProgressDialog extends Dialog {
	private ProgressBar progressBar;

	public CircularProgressDialog(Context context) {
		super(context);
		// Has to come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent background leaves only the spinner visible over the screen.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the dialog are ignored, so taps cannot close the dialog while a request
		// is running.
		setCanceledOnTouchOutside(false);

		progressBar = new ProgressBar(context);
		// Indeterminate mode spins without showing any progress value.
		progressBar.setIndeterminate(true);
		FrameLayout root = new FrameLayout(context);
		root.addView(progressBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);
	}

	/**
	 * Tints the indicator.
	 *
	 * @param color a colour string such as "#C30D23"
	 */
	public void setColor(String color) {
		// Color.parseColor throws IllegalArgumentException for text it does not recognise, and the
		// tint list method exists from API level 21.
		progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(color)));
	}
}
