/*
 * Collects a title, content and up to two button labels with listeners, then builds and shows a
 * fresh Dialog only when showDialog is called. Setters called after that do not affect a dialog
 * already on screen. The dialog is kept in a static field, so dismiss closes whichever dialog any
 * instance showed last. dismiss also requires a prior showDialog, since the field is assigned only
 * there.
 */
package com.tg.chainstore.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.tg.chainstore.R;

public class DialogWhiteBGinCenter {

	private Context context;
	private String titleText;
	private String contentText;
	
	private String button1Text;
	private String button2Text;
	
	private OnClickListener button1Listener;
	private OnClickListener button2Listener;
	
	/** 应用范围必须在同一Activity，否則只能在最上层那个Activity才能dismiss() */
	public static Dialog dialog;

	public DialogWhiteBGinCenter(Context context) {
		super();
		this.context = context;
	}
	
	public void setTitle(int id){
		setTitle(context.getResources().getString(id));
	}
	
	public void setTitle(String title){
		titleText = title;
	}
	
	public void setContentText(int id){
		setContentText(context.getResources().getString(id));
	}
	
	public void setContentText(String content){
		contentText = content;
	}
	
	/**
	 * @param textId	按钮上显示的text
	 * @param listener 点击事件
	 */
	public void setButtom1Text(int textId,OnClickListener listener){
		setButtom1Text(context.getResources().getString(textId), listener);
	}
	
	public void setButtom1Text(String text,OnClickListener listener){
		button1Text = text;
		button1Listener = listener;
		
	}
	
	
	public void setButtom2Text(int textId,OnClickListener listener){
		setButtom2Text(context.getResources().getString(textId), listener);
	}
	public void setButtom2Text(String text,OnClickListener listener){
		button2Text = text;
		button2Listener = listener;
	
	}
	
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	

	public void showDialog() {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.dialog_white_bg_in_center, null);
		TextView titleTv = (TextView) view.findViewById(R.id.tv_dialog_title);
		TextView contentTv= (TextView) view.findViewById(R.id.tv_dialog_content);
		
		TextView button1Tv= (TextView) view.findViewById(R.id.tv_dialog_buttom1);
		TextView button2Tv= (TextView) view.findViewById(R.id.tv_dialog_buttom2);
		
		View lineView = view.findViewById(R.id.line_dialog_control);
		
		titleTv.setText(titleText);
		contentTv.setText(contentText);
		
		// A null or empty label hides the button; the divider's final state is decided by the
		// second block, since it runs last.
		if(TextUtils.isEmpty(button1Text)){
			lineView.setVisibility(View.GONE);
			 button1Tv.setVisibility(View.GONE);	 
		}else{
			lineView.setVisibility(View.VISIBLE);
			button1Tv.setVisibility(View.VISIBLE);
			button1Tv.setOnClickListener(button1Listener);
			button1Tv.setText(button1Text);
		}
		
		// Example: with button1Text set and button2Text empty, the first block shows the divider
		// and this block hides it again; the divider stays visible only when button2Text is
		// non-empty.
		if(TextUtils.isEmpty(button2Text)){
			 lineView.setVisibility(View.GONE);
			 button2Tv.setVisibility(View.GONE);
		}else{
			lineView.setVisibility(View.VISIBLE);
			button2Tv.setVisibility(View.VISIBLE); 
			button2Tv.setText(button2Text);
			button2Tv.setOnClickListener(button2Listener);
		}
		
		// Each call inflates a new view and creates a new Dialog, overwriting the static reference
		// to any earlier one.
		dialog = new Dialog(context,R.style.myDialog2);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
	}

	

}
