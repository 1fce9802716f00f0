// Stand-in for MPAndroidChart 2 (com.github.mikephil.charting.data.LineDataSet): a series drawn as a line with circles.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private int circleColor = Color.rgb(140, 234, 255);
	private int circleColorHole = Color.WHITE;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setLineWidth(float width) {
		// Kept in dp and unclamped; the library clamps the width to 0.2..10.
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleSize(float size) {
		circleSize = size;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setCircleColorHole(int color) {
		circleColorHole = color;
	}

	public int getCircleColorHole() {
		return circleColorHole;
	}
}
