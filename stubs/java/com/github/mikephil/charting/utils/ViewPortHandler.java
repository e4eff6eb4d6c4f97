// Stand-in for MPAndroidChart (2.2-style API): holds the area of the view a chart draws its
// content in, as last laid out; handed to value formatters.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

	private final RectF mContentRect = new RectF();

	/**
	 * Never laid out in this stub, so always empty; the library's chart sets it.
	 */
	public RectF getContentRect() {
		return mContentRect;
	}
}
