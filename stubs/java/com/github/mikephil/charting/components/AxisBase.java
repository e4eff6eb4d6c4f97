// Stand-in for MPAndroidChart (2.2-style API): what the x and y axes share: whether the axis is
// drawn, whether its grid lines are drawn, and their dash (in dp).
package com.github.mikephil.charting.components;

public abstract class AxisBase {

	private boolean mEnabled = true;
	private boolean mDrawGridLines = true;
	private float[] mGridDash;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	/** Draws the grid lines dashed: lineLength on, spaceLength off, starting at phase. */
	public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
		mGridDash = new float[] { lineLength, spaceLength, phase };
	}

	/** {line, space, phase} of the grid dash in dp, or null for solid lines. */
	public float[] getGridDash() {
		return mGridDash;
	}
}
