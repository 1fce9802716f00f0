// Stand-in for MPAndroidChart 2 (com.github.mikephil.charting.charts.BarChart): keeps its BarData and draws plain bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {
	private boolean drawBarShadow;
	private boolean drawValueAboveBar = true;
	private int maxVisibleValueCount = 100;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawBarShadow(boolean enabled) {
		drawBarShadow = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		drawValueAboveBar = enabled;
	}

	public void setMaxVisibleValueCount(int count) {
		maxVisibleValueCount = count;
	}

	/**
	 * Shadow, above-bar and max-visible-count settings are ignored and no value text is drawn,
	 * whereas MPAndroidChart draws value labels and, when enabled, bar shadows.
	 */
	@Override
	protected void drawData(Canvas canvas, RectF content, float yMax) {
		int slots = Math.max(1, mData.getXVals().size());
		int sets = Math.max(1, mData.getDataSetCount());
		float slot = content.width() / slots;
		paint.setStyle(Paint.Style.FILL);
		for (int s = 0; s < mData.getDataSetCount(); s++) {
			BarDataSet set = mData.getDataSetByIndex(s);
			float barWidth = slot * (1f - set.getBarSpace()) / sets;
			for (int i = 0; i < set.getEntryCount(); i++) {
				BarEntry e = set.getYVals().get(i);
				float left = content.left + slot * e.getXIndex() + slot * set.getBarSpace() / 2 + barWidth * s;
				float top = content.bottom - content.height() * e.getVal() / yMax * phaseY;
				paint.setColor(set.getColor(i));
				canvas.drawRect(left, top, left + barWidth, content.bottom, paint);
			}
		}
	}
}
