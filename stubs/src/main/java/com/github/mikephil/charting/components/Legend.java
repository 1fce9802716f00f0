// Stand-in for MPAndroidChart 2 (com.github.mikephil.charting.components.Legend): the legend of a chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
	private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
	private LegendForm form = LegendForm.SQUARE;
	private float formSize = 8f;
	private float xEntrySpace = 6f;

	/**
	 * The library also has other positions and forms, such as RIGHT_OF_CHART.
	 */
	public enum LegendPosition {
		BELOW_CHART_LEFT
	}

	public enum LegendForm {
		SQUARE
	}

	public void setPosition(LegendPosition pos) {
		position = pos;
	}

	public void setForm(LegendForm shape) {
		form = shape;
	}

	public void setFormSize(float size) {
		formSize = size;
	}

	public void setXEntrySpace(float space) {
		xEntrySpace = space;
	}
}
