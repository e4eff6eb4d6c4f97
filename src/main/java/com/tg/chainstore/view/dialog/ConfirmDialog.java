/*
 * Builds a non-cancelable prompt dialog from one layout. The constructors fill in the title and
 * content text, and can hide the cancel button together with its divider. Both buttons go through
 * one click listener: ensure calls confirmYes and cancel calls dismiss. Confirm behavior changes
 * only by overriding confirmYes, and by default both buttons just close the dialog.
 */
package com.tg.chainstore.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tg.chainstore.R;

/**
 * 確认对话框
 *
 */
public class ConfirmDialog extends Dialog{

	private LayoutInflater inflater;
	private final int layoutResId = R.layout.dialog_prompt;
	private String titleText ="";
	private String contentText ="";

	/**
	 * 
	 * @param context
	 * @param resId 对话框样式
	 * @param title
	 * @param content
	 * @param showCancel
	 */
	 public ConfirmDialog(Context context,int resId ,String title,String content,boolean showCancel) {
		// resId is the theme applied to the dialog window; the shorter constructors pass
		// R.style.myDialog2.
		super(context,resId);
		titleText =  title;
		contentText = content;
		inflater = LayoutInflater.from(context);
		// With cancel disabled, back presses and outside touches do nothing, so the buttons are
		// the only way out; when showCancel is false only ensure remains.
		setCancelable(false);
		View _view = inflater.inflate(layoutResId,null);
		TextView tv_title = (TextView) _view.findViewById(R.id.dialog_tv_prompt_title);
		tv_title.setText(titleText);
		
		TextView tv_content = (TextView) _view.findViewById(R.id.dialog_tv_prompt_content);
		tv_content.setVisibility(View.VISIBLE);
		tv_content.setText(contentText);
		
		Button btn_cancel = (Button) _view.findViewById(R.id.dialog_btn_prompt_cancel);
		Button btn_ensure = (Button) _view.findViewById(R.id.dialog_btn_prompt_ensure);
		View view_line = 	_view.findViewById(R.id.view_line);
		
		// clickListener is a field initializer, which Java runs right after super() returns, so it
		// is already set when this line executes.
		btn_ensure.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(clickListener);
		
		if(showCancel){
			btn_cancel.setVisibility(View.VISIBLE);
		}else{
			btn_cancel.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
		}
		
		setContentView(_view);
	}
	 
/**
 *  可设置是否显示对话框的取消按钮
 * @param context
 * @param title
 * @param content
 * @param showCancel
 */
	 public ConfirmDialog(Context context,String title,String content,boolean showCancel) {
			this(context,R.style.myDialog2,title,content,showCancel);
			}
/**
 * 	 默认显示“取消按钮”，使用默认样式
 * @param context
 * @param title
 * @param content 确认信息
 */
	 
	 public ConfirmDialog(Context context,String title,String content) {
		 this(context,R.style.myDialog2,title,content,true);
		 }
	 
	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_btn_prompt_ensure:
				confirmYes();
				break;
			case   R.id.dialog_btn_prompt_cancel:
				dismiss();
				break;

			default:
				break;
			}
		}
	};
	
	public void confirmYes(){
		this.dismiss();
		
	}
	
	public void onCancel(){
		this.dismiss();
	}
}
