package com.tg.chainstore.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.chainstore.R;

/**
 * Edit-mode bars for the local picture and video lists: a top bar (cancel, checked count, select
 * all) over the title and a bottom bar with delete. The activity given must implement
 * OnPopupModeActionListeners.
 */
public class ActionModePopupBar implements View.OnClickListener {

	private Activity activity;
	private OnPopupModeActionListeners listener;
	private PopupWindow topWindow;
	private PopupWindow bottomWindow;
	private TextView titleText;
	private CheckBox selectAllBox;

	public ActionModePopupBar(Activity activity) {
		this.activity = activity;
		// Throws ClassCastException here if the activity does not implement
		// OnPopupModeActionListeners.
		this.listener = (OnPopupModeActionListeners) activity;
		LayoutInflater inflater = LayoutInflater.from(activity);

		View top = inflater.inflate(R.layout.pop_edit_top, null);
		top.findViewById(R.id.pop_top_tv_cancel).setOnClickListener(this);
		titleText = (TextView) top.findViewById(R.id.pop_top_tv_title);
		selectAllBox = (CheckBox) top.findViewById(R.id.pop_top_cbx_select_all);
		selectAllBox.setOnClickListener(this);
		topWindow = createWindow(top);

		View bottom = inflater.inflate(R.layout.pop_edit_bottom, null);
		bottom.findViewById(R.id.pop_bottom_tv_delete).setOnClickListener(this);
		bottomWindow = createWindow(bottom);
		// Starts at "Selected 0" with select all cleared.
		changeChecked(0);
	}

	/**
	 * Not focusable, so Back still reaches the activity, which then calls dismiss.
	 */
	private PopupWindow createWindow(View content) {
		PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Transparent background (color 0). With no animation style, the bars appear and vanish at
		// once.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setAnimationStyle(0);
		return window;
	}

	/**
	 * Each bar is shown only if it is not already showing, so calling show again adds nothing.
	 */
	public void show() {
		View root = activity.getWindow().getDecorView();
		if (!topWindow.isShowing()) {
			topWindow.showAtLocation(root, Gravity.TOP, 0, 0);
		}
		if (!bottomWindow.isShowing()) {
			bottomWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Closes both bars and tells the activity to leave edit mode.
	 */
	public void dismiss() {
		topWindow.dismiss();
		bottomWindow.dismiss();
		// Runs on every call, even when the bars were already hidden.
		listener.doCancel();
	}

	/**
	 * Shows how many items are checked; with none checked, select all is cleared.
	 */
	public void changeChecked(int count) {
		titleText.setText("Selected " + count);
		// A nonzero count leaves select all as it is.
		if (count == 0) {
			selectAllBox.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_top_tv_cancel:
			dismiss();
			break;
		case R.id.pop_top_cbx_select_all:
			// The box has already toggled when onClick runs, so its new state picks select all or
			// none.
			if (selectAllBox.isChecked()) {
				listener.doSelectAll();
			} else {
				listener.doSelectNone();
			}
			break;
		case R.id.pop_bottom_tv_delete:
			listener.doDelete();
			break;
		default:
			break;
		}
	}

	public interface OnPopupModeActionListeners {
		void doCancel();

		void doDelete();

		void doSelectAll();

		void doSelectNone();
	}
}
