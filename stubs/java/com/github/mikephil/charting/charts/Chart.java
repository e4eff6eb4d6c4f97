// Stand-in for MPAndroidChart (2.2-style API): the base of the chart views. It keeps the data
// given by setData and draws it on the view's Canvas in onDraw (through the subclass), with the
// legend and the description in the lower right corner; without data it draws the no-data text
// and its description. invalidate() redraws; an animation shows its end state at once. Touch
// switches are kept, but no gesture moves, zooms, turns or highlights a chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public abstract class Chart<T> extends View {

	protected T mData;
	protected final Legend mLegend = new Legend();
	protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected boolean mTouchEnabled = true;
	private String mDescription = "Description";
	private String mNoDataText = "No chart data available.";
	private String mNoDataTextDescription;
	private final float[] mExtraOffsets = new float[4];
	private float mLegendX, mLegendY;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setDescription(String desc) {
		mDescription = desc;
	}

	public void setNoDataTextDescription(String desc) {
		mNoDataTextDescription = desc;
	}

	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled = enabled;
	}

	/** Extra room (in dp) kept free around the chart. */
	public void setExtraOffsets(float left, float top, float right, float bottom) {
		mExtraOffsets[0] = left;
		mExtraOffsets[1] = top;
		mExtraOffsets[2] = right;
		mExtraOffsets[3] = bottom;
	}

	/** Nothing is highlighted in this stand-in; the call only redraws. */
	public void highlightValues(Entry[] highs) {
		invalidate();
	}

	/** Shows the chart as it is when the animation ends, at once. */
	public void animateY(int durationMillis, Easing.EasingOption easing) {
		invalidate();
	}

	/** Whether there are values to draw. */
	protected abstract boolean hasValues();

	/** Draws the chart itself, its legend included. */
	protected abstract void drawChart(Canvas c);

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if (mData == null || !hasValues()) {
			setTextPaint(12f, Color.rgb(247, 189, 51), Paint.Align.CENTER);
			float y = getHeight() / 2f;
			c.drawText(mNoDataText, getWidth() / 2f, y, mPaint);
			if (mNoDataTextDescription != null && mNoDataTextDescription.length() > 0) {
				c.drawText(mNoDataTextDescription, getWidth() / 2f, y + dp(16f), mPaint);
			}
			return;
		}
		drawChart(c);
		if (mDescription != null && mDescription.length() > 0) {
			setTextPaint(9f, Color.BLACK, Paint.Align.RIGHT);
			c.drawText(mDescription, getWidth() - dp(10f), getHeight() - dp(10f), mPaint);
		}
	}

	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	protected void setTextPaint(float sizeDp, int color, Paint.Align align) {
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(dp(sizeDp));
		mPaint.setColor(color);
		mPaint.setTextAlign(align);
	}

	protected String format(ValueFormatter f, float value, Entry e, int dataSetIndex) {
		return f != null ? f.getFormattedValue(value, e, dataSetIndex, mViewPortHandler)
				: String.valueOf(value);
	}

	/**
	 * The area left for the chart once the extra offsets and the legend for these labels are
	 * taken off the view; also kept as the view port's content area.
	 */
	protected RectF contentArea(List<String> legendLabels) {
		RectF r = mViewPortHandler.getContentRect();
		r.set(dp(mExtraOffsets[0]), dp(mExtraOffsets[1]), getWidth() - dp(mExtraOffsets[2]),
				getHeight() - dp(mExtraOffsets[3]));
		if (mLegend.isEnabled() && !legendLabels.isEmpty()) {
			setTextPaint(10f, mLegend.getTextColor(), Paint.Align.LEFT);
			// Every other position is drawn as a row along the bottom from the left, unlike the
			// library, which places each position where its name says.
			if (mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_CENTER) {
				float w = 0f;
				for (String label : legendLabels) {
					w = Math.max(w, mPaint.measureText(label));
				}
				r.right -= w + dp(mLegend.getFormSize() + 5f + 10f);
				mLegendX = r.right + dp(5f);
			} else {
				r.bottom -= mPaint.getTextSize() + dp(2f * mLegend.getYOffset());
				mLegendY = r.bottom + dp(mLegend.getYOffset());
			}
		}
		return r;
	}

	/** Draws the legend, if enabled, in the room contentArea left for it. */
	protected void drawLegend(Canvas c, List<String> labels, List<Integer> colors) {
		if (!mLegend.isEnabled() || labels.isEmpty()) {
			return;
		}
		setTextPaint(10f, mLegend.getTextColor(), Paint.Align.LEFT);
		float textSize = mPaint.getTextSize();
		float form = dp(mLegend.getFormSize());
		boolean column = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_CENTER;
		float lineHeight = textSize + dp(mLegend.getYEntrySpace());
		float x = column ? mLegendX : dp(5f);
		float y = column ? (getHeight() - labels.size() * lineHeight) / 2f + dp(mLegend.getYOffset())
				: mLegendY;
		Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (int i = 0; i < labels.size(); i++) {
			formPaint.setColor(colors.get(i));
			float cy = y + textSize / 2f;
			if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
				c.drawCircle(x + form / 2f, cy, form / 2f, formPaint);
			} else {
				c.drawRect(x, cy - form / 2f, x + form, cy + form / 2f, formPaint);
			}
			String label = labels.get(i) == null ? "" : labels.get(i);
			c.drawText(label, x + form + dp(5f), y + textSize * 0.85f, mPaint);
			if (column) {
				y += lineHeight;
			} else {
				x += form + dp(5f) + mPaint.measureText(label) + dp(mLegend.getXEntrySpace());
			}
		}
	}
}
