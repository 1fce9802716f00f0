// Stand-in for MPAndroidChart 2 (com.github.mikephil.charting.data.DataSet): a labelled series of entries and its colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
	private final List<T> yVals;
	private final String label;
	private final List<Integer> colors = new ArrayList<Integer>();
	private boolean drawValues = true;

	public DataSet(List<T> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<T>() : yVals;
		this.label = label;
		colors.add(Color.rgb(140, 234, 255));
	}

	public List<T> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public int getEntryCount() {
		return yVals.size();
	}

	/** Largest value of the set (0 when empty). */
	public float getYMax() {
		// Starting at 0, all-negative values give 0 here, where the library reports their actual
		// largest value.
		float max = 0f;
		for (T e : yVals) {
			max = Math.max(max, e.getVal());
		}
		return max;
	}

	public void setColor(int color) {
		colors.clear();
		colors.add(color);
	}

	public void setColors(int[] colors) {
		this.colors.clear();
		for (int c : colors) {
			this.colors.add(c);
		}
	}

	/** Colour of the entry at index (the colours repeat). */
	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}
}
