// Stand-in for MPAndroidChart 2 (com.github.mikephil.charting.components.XAxis): the x axis of a chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
	private XAxisPosition position = XAxisPosition.TOP;
	private int spaceBetweenLabels = 4;

	public enum XAxisPosition {
		/**
		 * The library adds BOTH_SIDED and inside variants.
		 */
		TOP, BOTTOM
	}

	public void setPosition(XAxisPosition pos) {
		position = pos;
	}

	public XAxisPosition getPosition() {
		return position;
	}

	/** Number of labels skipped between two drawn labels. */
	public void setSpaceBetweenLabels(int spaceCharacters) {
		spaceBetweenLabels = spaceCharacters;
	}
}
