// Stand-in for MPAndroidChart (2.2-style API): a pie chart view. onDraw draws one slice per entry,
// in the data set's colour at its position, starting at the rotation angle and going clockwise,
// then the hole and its see-through ring (if the hole is on), each slice's formatted value (its
// percentage of the total with setUsePercentValues) and x label (if slice texts are on), and the
// legend (one entry per x label).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {

	private boolean mUsePercentValues = false;
	private boolean mDrawHole = true;
	private int mHoleColor = Color.WHITE;
	private float mHoleRadius = 50f;
	private int mTransparentCircleColor = Color.WHITE;
	private int mTransparentCircleAlpha = 100;
	private float mTransparentCircleRadius = 55f;
	private boolean mDrawCenterText = true;
	private boolean mDrawSliceText = true;
	private float mRotationAngle = 270f;
	private boolean mRotationEnabled = true;
	private boolean mHighlightPerTap = true;
	private float mDragDecelerationFrictionCoef = 0.9f;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Passes each slice's percentage of the total, not its value, to the value formatter. */
	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHole = enabled;
	}

	public void setHoleColor(int color) {
		mHoleColor = color;
	}

	/** The hole's radius in percent of the pie's. */
	public void setHoleRadius(float percent) {
		mHoleRadius = percent;
	}

	public void setTransparentCircleColor(int color) {
		mTransparentCircleColor = color;
	}

	public void setTransparentCircleAlpha(int alpha) {
		mTransparentCircleAlpha = alpha;
	}

	/** The see-through ring's radius in percent of the pie's. */
	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadius = percent;
	}

	/** Kept; no centre text is ever set, so none is drawn. */
	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	/** Draws each slice's x label under its value. */
	public void setDrawSliceText(boolean enabled) {
		mDrawSliceText = enabled;
	}

	/** Where the first slice starts, in degrees clockwise from three o'clock. */
	public void setRotationAngle(float angle) {
		mRotationAngle = angle;
	}

	public void setRotationEnabled(boolean enabled) {
		mRotationEnabled = enabled;
	}

	public void setHighlightPerTapEnabled(boolean enabled) {
		mHighlightPerTap = enabled;
	}

	public void setDragDecelerationFrictionCoef(float coef) {
		mDragDecelerationFrictionCoef = coef;
	}

	@Override
	protected boolean hasValues() {
		return !mData.getDataSet().getEntries().isEmpty();
	}

	@Override
	protected void drawChart(Canvas c) {
		PieDataSet set = mData.getDataSet();
		List<Entry> entries = set.getEntries();
		List<String> labels = mData.getXVals();
		List<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < labels.size(); i++) {
			colors.add(set.getColor(i));
		}
		RectF r = contentArea(labels);
		float radius = Math.min(r.width(), r.height()) / 2f - dp(set.getSelectionShift());
		if (radius > 0) {
			float cx = r.centerX();
			float cy = r.centerY();
			RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
			float total = 0f;
			for (Entry e : entries) {
				total += e.getVal();
			}
			Paint slice = new Paint(Paint.ANTI_ALIAS_FLAG);
			float space = set.getSliceSpace();
			float angle = mRotationAngle;
			float[] mids = new float[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				float sweep = total > 0 ? entries.get(i).getVal() / total * 360f : 0f;
				mids[i] = angle + sweep / 2f;
				if (sweep > space) {
					slice.setColor(set.getColor(i));
					c.drawArc(oval, angle + space / 2f, sweep - space, true, slice);
				}
				angle += sweep;
			}
			if (mDrawHole) {
				slice.setColor(mTransparentCircleColor);
				slice.setAlpha(mTransparentCircleAlpha);
				c.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, slice);
				slice.setColor(mHoleColor);
				c.drawCircle(cx, cy, radius * mHoleRadius / 100f, slice);
			}
			// values (and labels) halfway across the ring, or at 0.6 of the radius without a hole
			float at = mDrawHole ? radius * (1f + mHoleRadius / 100f) / 2f : radius * 0.6f;
			setTextPaint(mData.getValueTextSize(), mData.getValueTextColor(), Paint.Align.CENTER);
			float textSize = mPaint.getTextSize();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				double rad = Math.toRadians(mids[i]);
				float x = cx + (float) Math.cos(rad) * at;
				float y = cy + (float) Math.sin(rad) * at;
				if (set.isDrawValuesEnabled()) {
					float value = mUsePercentValues && total > 0 ? e.getVal() / total * 100f : e.getVal();
					c.drawText(format(set.getValueFormatter(), value, e, 0), x, y + textSize / 3f, mPaint);
				}
				if (mDrawSliceText && i < labels.size()) {
					c.drawText(labels.get(i), x, y + textSize * 1.4f, mPaint);
				}
			}
		}
		drawLegend(c, labels, colors);
	}
}
