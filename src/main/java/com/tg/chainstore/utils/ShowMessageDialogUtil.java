/*
 * Builds a two-button prompt dialog from a title, a message and listeners that callers set before
 * showDialog. The dialog shown last is kept in a static field, so the static dismiss can close it
 * from a click listener; only the most recent prompt can be reached that way.
 */
package com.tg.chainstore.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tg.chainstore.R;

public class ShowMessageDialogUtil {
	Context context;
	String title;
	String message;
	OnClickListener confirmListener;
	OnClickListener cancelListener;

	public static Dialog dialog;

	public ShowMessageDialogUtil(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setConfirmButtonListener(OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void setCancelButtonListener(OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/**
	 * Closes the dialog that showDialog created last, so at least one showDialog call must come
	 * first.
	 */
	public static void dismiss() {
		dialog.dismiss();
	}

	public void showDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_prompt, null);
		TextView title = (TextView) view
				.findViewById(R.id.dialog_tv_prompt_title);
		TextView content = (TextView) view
				.findViewById(R.id.dialog_tv_prompt_content);
		Button ensure = (Button) view.findViewById(R.id.dialog_btn_prompt_ensure);
		Button cancel = (Button) view.findViewById(R.id.dialog_btn_prompt_cancel);

		title.setText(this.title);
		content.setText(this.message);
		// The buttons do not close the dialog themselves; their listeners must call dismiss.
		ensure.setOnClickListener(confirmListener);
		cancel.setOnClickListener(cancelListener);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		dialog.show();
	}
}
