/*
 * Shows a dialog with a date picker above a 24-hour time picker, both seeded from a given date or
 * the current time, and on OK hands the chosen minute to the listener as a Date with seconds 0.
 * getInstance makes a new object per call, holding the Context that builds the widgets and the
 * dialog; cancel passes no value.
 */
package com.tg.chainstore.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择对话框
 */
public class DatePickerUtils {

	/** 确定后回调选中的日期时间 */
	public interface OnDateTimePickListener {
		void onDateTimePick(Date date);
	}

	private Context context;

	private DatePickerUtils(Context context) {
		this.context = context;
	}

	public static DatePickerUtils getInstance(Context context) {
		return new DatePickerUtils(context);
	}

	/**
	 * @param date 初始日期，为空时取当前时间
	 */
	public void datetimePicker(Date date, String title, final OnDateTimePickListener listener) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		final DatePicker datePicker = new DatePicker(context);
		// Calendar.MONTH is zero-based, the same as DatePicker, so it is passed on unchanged; the
		// null listener means date changes are not watched.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);

		new AlertDialog.Builder(context).setTitle(title).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// set leaves milliseconds alone, so the Date keeps the milliseconds of the
						// moment OK was tapped, e.g. 09:30:00.417.
						Calendar picked = Calendar.getInstance();
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						listener.onDateTimePick(picked.getTime());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
