/*
 * Binds five NumberPickers found in the given view to year 1970–2100, month 1–12, day, hour and
 * minute ranges, and shows either the three date pickers or the two time pickers depending on the
 * type. Changes to year or month recompute the day maximum through updateDays. setPicker takes a
 * zero-based month, as Calendar uses, and shows it one-based; getTime joins all five values
 * unpadded, hidden ones included.
 */
package com.tg.chainstore.view.pickview;

import android.view.View;
import android.widget.NumberPicker;

import com.tg.chainstore.R;
import com.tg.chainstore.view.TimePopupWindow;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 年、月、日、时、分五个滚轮；按类型只显示其中一部分，getTime() 总是给出全部五项
 */
public class WheelTime {

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private NumberPicker wvYear, wvMonth, wvDay, wvHours, wvMins;

    public WheelTime(View view, TimePopupWindow.Type type) {
        wvYear = picker(view, R.id.year, 1970, 2100);
        wvMonth = picker(view, R.id.month, 1, 12);
        wvDay = picker(view, R.id.day, 1, 31);
        wvHours = picker(view, R.id.hour, 0, 23);
        wvMins = picker(view, R.id.min, 0, 59);
        // One listener serves both year and month, because either can change the length of the
        // month.
        NumberPicker.OnValueChangeListener dayUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        wvYear.setOnValueChangedListener(dayUpdater);
        wvMonth.setOnValueChangedListener(dayUpdater);
        // Any type other than YEAR_MONTH_DAY shows only hours and minutes.
        boolean showDate = type == TimePopupWindow.Type.YEAR_MONTH_DAY;
        wvYear.setVisibility(showDate ? View.VISIBLE : View.GONE);
        wvMonth.setVisibility(showDate ? View.VISIBLE : View.GONE);
        wvDay.setVisibility(showDate ? View.VISIBLE : View.GONE);
        wvHours.setVisibility(showDate ? View.GONE : View.VISIBLE);
        wvMins.setVisibility(showDate ? View.GONE : View.VISIBLE);
    }

    private static NumberPicker picker(View view, int id, int min, int max) {
        // Each id must name a NumberPicker inside view; if findViewById returns null, the
        // setMinValue call below throws.
        NumberPicker picker = (NumberPicker) view.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Blocking descendant focus keeps the picker's inner text field from taking focus.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /**
     * 日的上限随年、月变化（如 2 月只有 28 或 29 天）
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only year, month and day 1 are set; day 1 is
        // valid in every month.
        calendar.clear();
        calendar.set(wvYear.getValue(), wvMonth.getValue() - 1, 1);
        // Example: year 2016 and month picker 2 give Calendar month 1, whose maximum is 29;
        // NumberPicker lowers a current day above the new maximum to it.
        wvDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setPicker(int year, int month, int day, int hour, int minute) {
        wvYear.setValue(year);
        // month is zero-based: 0 shows as 1.
        wvMonth.setValue(month + 1);
        // setValue does not fire the change listener, so the day range is refreshed here before
        // the day is set; this lets day 29 stay for February 2016 and caps it for February 2015.
        updateDays();
        wvDay.setValue(day);
        wvHours.setValue(hour);
        wvMins.setValue(minute);
    }

    public void setCyclic(boolean cyclic) {
        // When true, scrolling past the maximum wraps round to the minimum and back.
        wvYear.setWrapSelectorWheel(cyclic);
        wvMonth.setWrapSelectorWheel(cyclic);
        wvDay.setWrapSelectorWheel(cyclic);
        wvHours.setWrapSelectorWheel(cyclic);
        wvMins.setWrapSelectorWheel(cyclic);
    }

    /**
     * 形如 "2016-3-8 9:5"，可由 dateFormat 解析
     */
    public String getTime() {
        // Values are joined without zero padding.
        return wvYear.getValue() + "-" + wvMonth.getValue() + "-" + wvDay.getValue() + " "
                + wvHours.getValue() + ":" + wvMins.getValue();
    }
}
