// Stand-in for MPAndroidChart (2.2-style API): the slices of a pie chart, one per entry, each in
// the colour at its position. Spaces are in dp.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet {

	private float mSliceSpace = 0f;
	private float mSelectionShift = 18f;

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** The gap left between neighbouring slices. */
	public void setSliceSpace(float space) {
		// Unclamped in this stub; the library clamps to 0-20 dp.
		mSliceSpace = space;
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}

	/** The room kept around the pie for a slice pulled out on selection. */
	public void setSelectionShift(float shift) {
		mSelectionShift = shift;
	}

	public float getSelectionShift() {
		return mSelectionShift;
	}
}
