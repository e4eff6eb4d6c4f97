// Stand-in for MPAndroidChart (2.2-style API): one line of a line chart, drawn in its colour with
// a circle (and a hole in it) at each point. Widths and sizes are in dp.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet implements ILineDataSet {

	private float mLineWidth = 1f;
	private float mCircleSize = 4f;
	private int mCircleColor = Color.rgb(140, 234, 255);
	private int mCircleColorHole = Color.WHITE;
	private int mHighLightColor = Color.rgb(255, 187, 115);

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/**
	 * Kept as given; the library clamps to 0.2-10 dp and stores pixels.
	 */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public float getCircleSize() {
		return mCircleSize;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	public void setCircleColorHole(int color) {
		mCircleColorHole = color;
	}

	public int getCircleColorHole() {
		return mCircleColorHole;
	}

	/** Kept for a highlighted value; this stand-in highlights nothing. */
	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}
}
