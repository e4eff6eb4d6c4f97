// Stand-in for MPAndroidChart (2.2-style API): the x axis of a line chart, which writes the
// chart's x labels above or below the lines.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		/**
		 * The library also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
		 */
		TOP, BOTTOM
	}

	private XAxisPosition mPosition = XAxisPosition.TOP;
	private int mSpaceBetweenLabels = 4;
	private boolean mAvoidFirstLastClipping = false;

	public void setPosition(XAxisPosition position) {
		mPosition = position;
	}

	public XAxisPosition getPosition() {
		return mPosition;
	}

	/** The least room, in characters, left between two labels; labels that don't fit are skipped. */
	public void setSpaceBetweenLabels(int characters) {
		mSpaceBetweenLabels = characters;
	}

	public int getSpaceBetweenLabels() {
		return mSpaceBetweenLabels;
	}

	/** Keeps the first and last labels inside the view instead of centring them on their point. */
	public void setAvoidFirstLastClipping(boolean enabled) {
		mAvoidFirstLastClipping = enabled;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return mAvoidFirstLastClipping;
	}
}
