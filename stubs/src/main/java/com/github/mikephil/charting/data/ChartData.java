// Stand-in for MPAndroidChart 2 (com.github.mikephil.charting.data.ChartData): the x labels and the data sets of a chart.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
	private final List<String> xVals;
	private final List<T> dataSets;
	private float valueTextSize = 10f;
	private Typeface valueTypeface;

	/**
	 * No check that each set has at most xVals.size() entries; the library throws
	 * IllegalArgumentException there.
	 */
	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return dataSets.get(index);
	}

	/** Largest value over all sets. */
	public float getYMax() {
		float max = 0f;
		for (T set : dataSets) {
			max = Math.max(max, set.getYMax());
		}
		return max;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setValueTypeface(Typeface tf) {
		valueTypeface = tf;
	}
}
