// Stand-in for MPAndroidChart 2 (com.github.mikephil.charting.components.ComponentBase): what axes and legend share.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
	private boolean enabled = true;
	private Typeface typeface;
	private float textSize = 10f;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTypeface(Typeface tf) {
		typeface = tf;
	}

	public void setTextSize(float size) {
		// Kept raw; the library clamps to 6..24, then converts to pixels.
		textSize = size;
	}
}
