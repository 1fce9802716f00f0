// Stand-in for MPAndroidChart 2 (com.github.mikephil.charting.charts.Chart): a chart view keeping data, axes and legend, drawn plainly.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
	protected T mData;
	private String description = "Description";
	private boolean drawGridBackground = true;
	private boolean pinchZoom;
	private boolean doubleTapToZoom = true;
	private boolean scaleEnabled = true;
	private boolean touchEnabled = true;
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	/** Share of the data drawn so far by animateX / animateY, 0..1. */
	protected float phaseX = 1f;
	protected float phaseY = 1f;
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	public void setDescription(String desc) {
		description = desc == null ? "" : desc;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	/**
	 * Stored only: this stub handles no touch, so the zoom, scale and touch flags change nothing,
	 * while MPAndroidChart uses them for gestures.
	 */
	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		doubleTapToZoom = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	/**
	 * The legend is only kept for setup, since onDraw never draws it, unlike MPAndroidChart, which
	 * draws one for the data sets.
	 */
	public Legend getLegend() {
		return legend;
	}

	/** Reveals the data from left to right over durationMillis. */
	public void animateX(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseX = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/** Grows the values from the bottom over durationMillis. */
	public void animateY(int durationMillis) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no data this stub draws nothing, where MPAndroidChart draws a no-data message.
		if (mData == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float textSize = 10f * getResources().getDisplayMetrics().density;
		paint.setTextSize(textSize);
		RectF content = new RectF(getPaddingLeft() + textSize, getPaddingTop() + textSize,
				getWidth() - getPaddingRight() - textSize, getHeight() - getPaddingBottom() - 2 * textSize);
		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(content, paint);
		}
		// Only the left axis's top spacing is read, and neither y axis is drawn, whereas
		// MPAndroidChart draws both with labels by default.
		float yMax = mData.getYMax() * (1f + axisLeft.getSpaceTop() / 100f);
		if (yMax <= 0f) {
			yMax = 1f;
		}
		drawData(canvas, content, yMax);
		drawXAxis(canvas, content, textSize);
		if (description.length() > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, content.right, getHeight() - getPaddingBottom(), paint);
		}
	}

	private void drawXAxis(Canvas canvas, RectF content, float textSize) {
		if (!xAxis.isEnabled()) {
			return;
		}
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1f);
		float lineY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
		if (xAxis.isDrawAxisLineEnabled()) {
			canvas.drawLine(content.left, lineY, content.right, lineY, paint);
		}
		if (!xAxis.isDrawLabelsEnabled()) {
			return;
		}
		List<String> labels = mData.getXVals();
		float slot = content.width() / Math.max(1, labels.size());
		float textY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom + textSize
				: content.top - textSize / 4;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < labels.size(); i++) {
			canvas.drawText(labels.get(i), content.left + slot * (i + 0.5f), textY, paint);
		}
	}

	/** Draws the data sets into content, where yMax is the value at the top edge. */
	protected abstract void drawData(Canvas canvas, RectF content, float yMax);
}
