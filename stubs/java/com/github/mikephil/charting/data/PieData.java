// Stand-in for MPAndroidChart (2.2-style API): the x labels (legend and slice texts) and the one
// data set of a pie chart, with how its values are written (formatter, size in dp, colour).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class PieData {

	private final List<String> mXVals;
	private final PieDataSet mDataSet;
	private float mValueTextSize = 13f;
	private int mValueTextColor = Color.BLACK;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		mXVals = xVals;
		mDataSet = dataSet;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public PieDataSet getDataSet() {
		return mDataSet;
	}

	public void setValueFormatter(ValueFormatter f) {
		mDataSet.setValueFormatter(f);
	}

	public void setValueTextSize(float size) {
		mValueTextSize = size;
	}

	public float getValueTextSize() {
		return mValueTextSize;
	}

	public void setValueTextColor(int color) {
		mValueTextColor = color;
	}

	public int getValueTextColor() {
		return mValueTextColor;
	}
}
