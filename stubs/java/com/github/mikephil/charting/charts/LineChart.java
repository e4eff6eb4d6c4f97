// Stand-in for MPAndroidChart (2.2-style API): a line chart view. onDraw draws, inside the view's
// background: the left axis grid lines (dashed if asked), axis line and value labels (the right
// axis labels too if enabled), the x axis line and the x labels that fit, then each data set as a
// line in its colour with circles at the points and the formatted values above them, and the
// legend (one entry per data set). The y range is fixed when the data is set (see YAxis).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {

	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private boolean mDrawBorders = false;
	private boolean mDrawGridBackground = true;
	private boolean mDragEnabled = true;
	private boolean mScaleEnabled = true;
	private boolean mPinchZoom = false;
	private float mYMin = 0f;
	private float mYMax = 1f;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	@Override
	public void setData(LineData data) {
		if (data != null) {
			float[] range = mAxisLeft.range(data.getYMin(), data.getYMax());
			mYMin = range[0];
			mYMax = range[1];
		}
		super.setData(data);
	}

	public void setDrawBorders(boolean enabled) {
		mDrawBorders = enabled;
	}

	/** Fills the area behind the lines with light grey. */
	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	/**
	 * This stub only stores the flag and nothing reads it, so the chart never moves under a drag;
	 * in MPAndroidChart, enabling this lets the user drag the chart.
	 */
	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	/**
	 * This stub only stores the flag, so no gesture ever zooms the chart; in MPAndroidChart,
	 * enabling this lets the user zoom on both axes.
	 */
	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	/** Switches scaling on or off, as setScaleEnabled. */
	public void setScale(boolean enabled) {
		mScaleEnabled = enabled;
	}

	/**
	 * This stub only stores the flag; in MPAndroidChart, pinch zoom scales the x and y axes
	 * together, but this chart does not zoom at all.
	 */
	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	@Override
	protected boolean hasValues() {
		return mData.getEntryCount() > 0;
	}

	@Override
	protected void drawChart(Canvas c) {
		List<ILineDataSet> sets = mData.getDataSets();
		List<String> legendLabels = new ArrayList<String>();
		List<Integer> legendColors = new ArrayList<Integer>();
		for (ILineDataSet set : sets) {
			legendLabels.add(set.getLabel());
			legendColors.add(set.getColor());
		}
		RectF r = contentArea(legendLabels);

		// y ticks and their labels; the labels take room beside the axes
		float[] ticks = ticks();
		DecimalFormat tickFormat = tickFormat(ticks);
		setTextPaint(10f, Color.BLACK, Paint.Align.LEFT);
		float textSize = mPaint.getTextSize();
		float labelWidth = 0f;
		for (float t : ticks) {
			labelWidth = Math.max(labelWidth, mPaint.measureText(tickFormat.format(t)));
		}
		boolean leftLabels = mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled();
		boolean rightLabels = mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled();
		r.left += leftLabels ? labelWidth + dp(8f) : dp(10f);
		r.right -= rightLabels ? labelWidth + dp(8f) : dp(10f);
		if (mXAxis.isEnabled() && mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
			r.bottom -= textSize + dp(6f);
			r.top += textSize + dp(8f);
		} else {
			r.top += 2f * textSize + dp(12f);
			r.bottom -= dp(6f);
		}
		if (r.width() <= 0 || r.height() <= 0) {
			return;
		}

		Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
		line.setStyle(Paint.Style.STROKE);
		if (mDrawGridBackground) {
			line.setStyle(Paint.Style.FILL);
			line.setColor(Color.rgb(240, 240, 240));
			c.drawRect(r, line);
			line.setStyle(Paint.Style.STROKE);
		}

		// y axes: grid lines, axis line, labels
		line.setColor(Color.rgb(160, 160, 160));
		line.setStrokeWidth(dp(0.75f));
		if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled()) {
			float[] dash = mAxisLeft.getGridDash();
			if (dash != null) {
				line.setPathEffect(new DashPathEffect(new float[] { dp(dash[0]), dp(dash[1]) },
						dp(dash[2])));
			}
			for (float t : ticks) {
				Path p = new Path();
				p.moveTo(r.left, yPos(r, t));
				p.lineTo(r.right, yPos(r, t));
				c.drawPath(p, line);
			}
			line.setPathEffect(null);
		}
		if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
			c.drawLine(r.left, r.top, r.left, r.bottom, line);
		}
		if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
			c.drawLine(r.right, r.top, r.right, r.bottom, line);
		}
		for (float t : ticks) {
			String label = tickFormat.format(t);
			float y = yPos(r, t) + textSize / 3f;
			if (leftLabels) {
				c.drawText(label, r.left - dp(5f) - mPaint.measureText(label), y, mPaint);
			}
			if (rightLabels) {
				c.drawText(label, r.right + dp(5f), y, mPaint);
			}
		}

		// x axis: axis line, grid lines and the labels that fit
		List<String> xVals = mData.getXVals();
		boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
		if (mXAxis.isEnabled()) {
			float axisY = bottom ? r.bottom : r.top;
			c.drawLine(r.left, axisY, r.right, axisY, line);
			float widest = 0f;
			for (String x : xVals) {
				widest = Math.max(widest, mPaint.measureText(x));
			}
			float room = widest + mXAxis.getSpaceBetweenLabels() * mPaint.measureText("h");
			int step = Math.max(1, (int) Math.ceil(room / xStep(r)));
			mPaint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < xVals.size(); i += step) {
				float x = xPos(r, i);
				if (mXAxis.isDrawGridLinesEnabled()) {
					c.drawLine(x, r.top, x, r.bottom, line);
				}
				String label = xVals.get(i);
				if (mXAxis.isAvoidFirstLastClippingEnabled()) {
					float half = mPaint.measureText(label) / 2f;
					x = Math.max(half, Math.min(getWidth() - half, x));
				}
				c.drawText(label, x, bottom ? r.bottom + textSize + dp(3f) : r.top - dp(4f), mPaint);
			}
		}
		if (mDrawBorders) {
			c.drawRect(r, line);
		}

		// the lines, their circles and values
		for (int s = 0; s < sets.size(); s++) {
			ILineDataSet set = sets.get(s);
			List<Entry> entries = set.getEntries();
			line.setColor(set.getColor());
			line.setStrokeWidth(dp(set.getLineWidth()));
			Path path = new Path();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				if (i == 0) {
					path.moveTo(xPos(r, e.getXIndex()), yPos(r, e.getVal()));
				} else {
					path.lineTo(xPos(r, e.getXIndex()), yPos(r, e.getVal()));
				}
			}
			c.drawPath(path, line);
			float radius = dp(set.getCircleSize());
			Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
			setTextPaint(9f, Color.BLACK, Paint.Align.CENTER);
			for (Entry e : entries) {
				float x = xPos(r, e.getXIndex());
				float y = yPos(r, e.getVal());
				dot.setColor(set.getCircleColor());
				c.drawCircle(x, y, radius, dot);
				dot.setColor(set.getCircleColorHole());
				c.drawCircle(x, y, radius / 2f, dot);
				if (set.isDrawValuesEnabled()) {
					c.drawText(format(set.getValueFormatter(), e.getVal(), e, s), x,
							y - radius - dp(3f), mPaint);
				}
			}
		}
		drawLegend(c, legendLabels, legendColors);
	}

	/** The distance between neighbouring x indexes. */
	private float xStep(RectF r) {
		int n = mData.getXVals().size();
		return n > 1 ? r.width() / (n - 1) : r.width();
	}

	private float xPos(RectF r, int xIndex) {
		return mData.getXVals().size() > 1 ? r.left + xIndex * xStep(r) : r.centerX();
	}

	private float yPos(RectF r, float value) {
		return r.bottom - (value - mYMin) / (mYMax - mYMin) * r.height();
	}

	/** About six evenly spaced round values within the y range. */
	private float[] ticks() {
		double raw = (mYMax - mYMin) / 5.0;
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		double norm = raw / magnitude;
		double interval = (norm > 5 ? 10 : norm > 2 ? 5 : norm > 1 ? 2 : 1) * magnitude;
		List<Float> list = new ArrayList<Float>();
		for (double t = Math.ceil(mYMin / interval) * interval; t <= mYMax + interval / 1000; t += interval) {
			list.add((float) t);
		}
		float[] ticks = new float[list.size()];
		for (int i = 0; i < ticks.length; i++) {
			ticks[i] = list.get(i);
		}
		return ticks;
	}

	private DecimalFormat tickFormat(float[] ticks) {
		float interval = ticks.length > 1 ? ticks[1] - ticks[0] : 1f;
		int digits = interval >= 1f ? 0 : (int) Math.ceil(-Math.log10(interval));
		StringBuilder pattern = new StringBuilder("0");
		if (digits > 0) {
			pattern.append('.');
			for (int i = 0; i < digits; i++) {
				pattern.append('0');
			}
		}
		return new DecimalFormat(pattern.toString());
	}
}
