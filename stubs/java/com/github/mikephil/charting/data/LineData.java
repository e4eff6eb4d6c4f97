// Stand-in for MPAndroidChart (2.2-style API): the x labels and the line data sets of a line chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {

	private final List<String> mXVals;
	private final List<ILineDataSet> mDataSets;

	public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public List<ILineDataSet> getDataSets() {
		return mDataSets;
	}

	/** The largest value of all sets; 0 when there is none. */
	public float getYMax() {
		float max = -Float.MAX_VALUE;
		for (ILineDataSet set : mDataSets) {
			for (Entry e : set.getEntries()) {
				max = Math.max(max, e.getVal());
			}
		}
		return max == -Float.MAX_VALUE ? 0f : max;
	}

	/** The smallest value of all sets; 0 when there is none. */
	public float getYMin() {
		float min = Float.MAX_VALUE;
		for (ILineDataSet set : mDataSets) {
			for (Entry e : set.getEntries()) {
				min = Math.min(min, e.getVal());
			}
		}
		return min == Float.MAX_VALUE ? 0f : min;
	}

	public int getEntryCount() {
		int n = 0;
		for (ILineDataSet set : mDataSets) {
			n += set.getEntries().size();
		}
		return n;
	}
}
