// Stand-in for MPAndroidChart 2 (com.github.mikephil.charting.components.YAxis): a y axis of a chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
	private int labelCount = 6;
	private boolean forceLabels;
	private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
	private float spaceTop = 10f;

	public enum YAxisLabelPosition {
		OUTSIDE_CHART, INSIDE_CHART
	}

	public void setLabelCount(int count, boolean force) {
		// Stored unclamped; the library limits the count to 2..25.
		labelCount = count;
		forceLabels = force;
	}

	public void setPosition(YAxisLabelPosition pos) {
		position = pos;
	}

	/** Room left above the largest value, in percent of the range. */
	public void setSpaceTop(float percent) {
		spaceTop = percent;
	}

	public float getSpaceTop() {
		return spaceTop;
	}
}
