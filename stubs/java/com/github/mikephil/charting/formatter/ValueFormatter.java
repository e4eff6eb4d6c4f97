// Stand-in for MPAndroidChart (2.2-style API): turns a value into the text drawn at its point or
// slice.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface ValueFormatter {

	String getFormattedValue(float value, Entry entry, int dataSetIndex,
			ViewPortHandler viewPortHandler);
}
