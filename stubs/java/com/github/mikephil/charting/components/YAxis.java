// Stand-in for MPAndroidChart (2.2-style API): a y axis of a line chart: its line, its value
// labels, and the range a chart takes when its data is set. A fixed minimum or maximum counts
// only if set when the data is set; otherwise the range starts at zero (when asked) or at the
// lowest value, and ends a tenth of the value range above the highest.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	private boolean mDrawAxisLine = true;
	private boolean mDrawLabels = true;
	private boolean mStartAtZero = true;
	private float mCustomMin = Float.NaN;
	private float mCustomMax = Float.NaN;

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return mDrawLabels;
	}

	public void setStartAtZero(boolean enabled) {
		mStartAtZero = enabled;
	}

	public void setAxisMinValue(float min) {
		mCustomMin = min;
	}

	public void resetAxisMinValue() {
		mCustomMin = Float.NaN;
	}

	public void setAxisMaxValue(float max) {
		mCustomMax = max;
	}

	public void resetAxisMaxValue() {
		mCustomMax = Float.NaN;
	}

	/** The {min, max} range for data whose values lie between dataMin and dataMax. */
	public float[] range(float dataMin, float dataMax) {
		float space = (dataMax - dataMin) / 10f;
		float min = !Float.isNaN(mCustomMin) ? mCustomMin
				: mStartAtZero ? Math.min(0f, dataMin) : dataMin - space;
		float max = !Float.isNaN(mCustomMax) ? mCustomMax : dataMax + space;
		if (max <= min) {
			max = min + 1f;
		}
		return new float[] { min, max };
	}
}
