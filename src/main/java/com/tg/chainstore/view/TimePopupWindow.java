/*
 * Shows a wheel date-time picker in a popup at the bottom of the activity window. The constructor
 * inflates the layout, wires both buttons to onClick and fills the wheels with the current time;
 * setTime resets the wheels and shows the popup. On confirm, a commit listener, if set, takes over
 * entirely and the popup stays open. Otherwise the wheel text is parsed with the picker's date
 * format and passed to the time listener before the popup is dismissed.
 */
package com.tg.chainstore.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tg.chainstore.R;
import com.tg.chainstore.view.pickview.WheelTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 底部弹出的时间选择窗口。setTime 设定初值并弹出；确定时回调 OnTimeSelectListener 后关闭，
 * 若设置了 setCommitListener，则确定键交给它处理（由它决定何时关闭）。
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

    public enum Type {
        YEAR_MONTH_DAY, HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private Context context;
    public WheelTime wheelTime;
    private OnTimeSelectListener timeSelectListener;
    private View.OnClickListener commitListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.pw_time, null);
        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        wheelTime = new WheelTime(rootView.findViewById(R.id.timepicker), type);
        // Fills the wheels with the current time without showing the popup.
        setTime(null, false);
    }

    /**
     * 设定初始时间（null 为当前时间）并在窗口底部弹出
     */
    public void setTime(Date date) {
        setTime(date, true);
    }

    private void setTime(Date date, boolean show) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // The month is passed as Calendar's zero-based value, e.g. March is 2.
        wheelTime.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
        // Shows only for an Activity context, anchored to its decor view; if the popup is already
        // showing, only the wheels change.
        if (show && !isShowing() && context instanceof Activity) {
            showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void setCyclic(boolean cyclic) {
        wheelTime.setCyclic(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        timeSelectListener = listener;
    }

    public void setCommitListener(View.OnClickListener listener) {
        commitListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCancel) {
            dismiss();
        } else if (commitListener != null) {
            commitListener.onClick(v);
        } else {
            if (timeSelectListener != null) {
                try {
                    // On a parse failure the listener is skipped, but the popup still closes.
                    timeSelectListener.onTimeSelect(WheelTime.dateFormat.parse(wheelTime.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            dismiss();
        }
    }
}
