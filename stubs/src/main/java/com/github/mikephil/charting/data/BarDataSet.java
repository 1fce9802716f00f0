// Stand-in for MPAndroidChart 2 (com.github.mikephil.charting.data.BarDataSet): a series of bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
	/** Share of each x slot left empty between bars, 0..1. */
	private float barSpace = 0.15f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	/** Space between bars in percent of the slot width. */
	public void setBarSpacePercent(float percent) {
		barSpace = percent / 100f;
	}

	public float getBarSpace() {
		return barSpace;
	}
}
