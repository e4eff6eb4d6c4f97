// Stand-in for MPAndroidChart (2.2-style API): how a chart draws its legend, one coloured form
// and label per data set (line chart) or per slice (pie chart). Sizes and spaces are in dp.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

	public enum LegendForm {
		SQUARE, CIRCLE
	}

	public enum LegendPosition {
		/** One row under the chart, from the left. */
		BELOW_CHART_LEFT,
		/** One column right of the chart, centred vertically. */
		RIGHT_OF_CHART_CENTER
	}

	private boolean mEnabled = true;
	private LegendForm mForm = LegendForm.SQUARE;
	private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
	private float mFormSize = 8f;
	private int mTextColor = Color.BLACK;
	private float mXEntrySpace = 6f;
	private float mYEntrySpace = 0f;
	private float mYOffset = 5f;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setForm(LegendForm form) {
		mForm = form;
	}

	public LegendForm getForm() {
		return mForm;
	}

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public LegendPosition getPosition() {
		return mPosition;
	}

	/**
	 * Kept in dp as given; the library converts to pixels here, so its getter returns pixels.
	 */
	public void setFormSize(float size) {
		mFormSize = size;
	}

	public float getFormSize() {
		return mFormSize;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}

	/** The space after each entry in a row. */
	public void setXEntrySpace(float space) {
		mXEntrySpace = space;
	}

	public float getXEntrySpace() {
		return mXEntrySpace;
	}

	/** The space between the lines of a column. */
	public void setYEntrySpace(float space) {
		mYEntrySpace = space;
	}

	public float getYEntrySpace() {
		return mYEntrySpace;
	}

	/** The space kept above and below the legend. */
	public void setYOffset(float offset) {
		mYOffset = offset;
	}

	public float getYOffset() {
		return mYOffset;
	}
}
