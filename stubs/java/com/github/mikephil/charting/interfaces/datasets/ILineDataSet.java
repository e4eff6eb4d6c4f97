// Stand-in for MPAndroidChart (2.2-style API): what the line chart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface ILineDataSet {

	List<Entry> getEntries();

	String getLabel();

	int getColor();

	float getLineWidth();

	float getCircleSize();

	int getCircleColor();

	int getCircleColorHole();

	ValueFormatter getValueFormatter();

	boolean isDrawValuesEnabled();
}
