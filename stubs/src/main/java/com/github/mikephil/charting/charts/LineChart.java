// Stand-in for MPAndroidChart 2 (com.github.mikephil.charting.charts.LineChart): keeps its LineData and draws plain lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Draws only straight segments and ringed circles for each data set; unlike MPAndroidChart, it
 * draws no value labels, fills or cubic curves.
 */
public class LineChart extends Chart<LineData> {

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas, RectF content, float yMax) {
		float density = getResources().getDisplayMetrics().density;
		float slot = content.width() / Math.max(1, mData.getXVals().size());
		for (int s = 0; s < mData.getDataSetCount(); s++) {
			LineDataSet set = mData.getDataSetByIndex(s);
			// only the share of the entries revealed by animateX
			int shown = (int) Math.ceil(set.getEntryCount() * phaseX);
			float[] xs = new float[shown];
			float[] ys = new float[shown];
			for (int i = 0; i < shown; i++) {
				Entry e = set.getYVals().get(i);
				// Points sit at slot centres, unlike MPAndroidChart's edge-to-edge line points.
				xs[i] = content.left + slot * (e.getXIndex() + 0.5f);
				ys[i] = content.bottom - content.height() * e.getVal() / yMax * phaseY;
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(set.getLineWidth() * density);
			paint.setColor(set.getColor(0));
			for (int i = 1; i < shown; i++) {
				canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
			}
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < shown; i++) {
				paint.setColor(set.getCircleColor());
				canvas.drawCircle(xs[i], ys[i], set.getCircleSize() * density, paint);
				paint.setColor(set.getCircleColorHole());
				canvas.drawCircle(xs[i], ys[i], set.getCircleSize() * density / 2, paint);
			}
		}
	}
}
