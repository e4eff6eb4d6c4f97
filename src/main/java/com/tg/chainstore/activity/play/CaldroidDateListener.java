package com.tg.chainstore.activity.play;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tg.chainstore.calendar.CaldroidListener;

import java.util.Date;

/**
 * Returns the tapped date to the caller of the calendar: result code 6 with the Date under "DATE".
 */
public class CaldroidDateListener implements CaldroidListener {

	private Activity activity;

	public CaldroidDateListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelectDate(Date date, View view) {
		Intent intent = new Intent();
		intent.putExtra("DATE", date);
		// The caller reads result code 6 and takes the Date from "DATE"; finishing closes the
		// calendar at once.
		activity.setResult(6, intent);
		activity.finish();
	}
}
