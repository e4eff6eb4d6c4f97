// Stand-in for MPAndroidChart (2.2-style API): the entries of one data set with its label,
// colours, value formatter and whether its values are drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet {

	private final List<Entry> mEntries;
	private final String mLabel;
	private List<Integer> mColors = new ArrayList<Integer>();
	private ValueFormatter mValueFormatter;
	private boolean mDrawValues = true;

	public DataSet(List<Entry> yVals, String label) {
		mEntries = yVals == null ? new ArrayList<Entry>() : yVals;
		mLabel = label;
		mColors.add(Color.rgb(140, 234, 255));
	}

	public List<Entry> getEntries() {
		return mEntries;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setColor(int color) {
		mColors = new ArrayList<Integer>();
		mColors.add(color);
	}

	public void setColors(List<Integer> colors) {
		mColors = colors;
	}

	public int getColor() {
		return mColors.get(0);
	}

	/** The colour of the entry at the given position; the colours repeat when there are fewer. */
	public int getColor(int index) {
		return mColors.get(index % mColors.size());
	}

	public void setValueFormatter(ValueFormatter f) {
		mValueFormatter = f;
	}

	public ValueFormatter getValueFormatter() {
		// Null until set in this stub; the library returns a default one-decimal formatter
		// instead.
		return mValueFormatter;
	}

	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return mDrawValues;
	}
}
