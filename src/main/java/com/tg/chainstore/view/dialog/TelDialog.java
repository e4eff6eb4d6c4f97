/*
 * Shows a non-cancelable dialog with a title and a telephone number, using the same two-button
 * routing as the prompt dialog. Ensure calls configmYes and cancel calls dismiss, and both only
 * close the dialog unless configmYes is overridden. showCancel hides the cancel button, leaving
 * ensure as the only way to close the dialog.
 */
package com.tg.chainstore.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tg.chainstore.R;

public class TelDialog extends Dialog{

	private LayoutInflater inflater;
	private final int layoutResId = R.layout.dialog_tel;
	private String titleText ="";
	private String telNumber = "";

	 public TelDialog(Context context,int resId ,String title,String telnumber,boolean showCancel) {
		super(context,resId);
		titleText =  title;
		telNumber = telnumber;
		inflater = LayoutInflater.from(context);
		// Back presses and outside touches are ignored, so the buttons are the only way to close
		// it.
		setCancelable(false);
		View _view = inflater.inflate(layoutResId,null);
		TextView tv_title = (TextView) _view.findViewById(R.id.dialog_tv_prompt_title);
		tv_title.setText(titleText);
		
		TextView tv_telnumber = (TextView) _view.findViewById(R.id.tv_tel_number);
		tv_telnumber.setVisibility(View.VISIBLE);
		tv_telnumber.setText(telNumber);
		
		// Unlike ConfirmDialog, there is no divider to hide with the cancel button.
		Button btn_cancel = (Button) _view.findViewById(R.id.dialog_btn_prompt_cancel);
		Button btn_ensure = (Button) _view.findViewById(R.id.dialog_btn_prompt_ensure);
		
		// clickListener is a field initializer that has already run after super(), so it is
		// non-null here.
		btn_ensure.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(clickListener);
		
		if(showCancel){
			btn_cancel.setVisibility(View.VISIBLE);
		}else{
			btn_cancel.setVisibility(View.GONE);
		}
		
		setContentView(_view);
	}
	 
	 
	 public TelDialog(Context context,String title,String telnumber,boolean showCancel) {
			this(context,R.style.myDialog2,title,telnumber,showCancel);
			}
	 
	 public TelDialog(Context context,String title,String telnumber) {
		 this(context,R.style.myDialog2,title,telnumber,true);
		 }
	
	
	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_btn_prompt_ensure:
				configmYes();
				break;
			case   R.id.dialog_btn_prompt_cancel:
				dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Public and non-final, so a subclass can override it to change what the ensure button does.
	 */
	public void configmYes(){
		this.dismiss();
		
	}
	
	public void onCancel(){
		this.dismiss();
	}

}
