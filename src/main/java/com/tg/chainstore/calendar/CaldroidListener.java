package com.tg.chainstore.calendar;

import android.view.View;

import java.util.Date;

/**
 * Told by CaldroidFragment when a date cell is tapped.
 */
public interface CaldroidListener {
	/**
	 * date is the tapped cell's day at midnight; view is the tapped cell.
	 */
	void onSelectDate(Date date, View view);
}
