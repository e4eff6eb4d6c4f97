/*
 * Builds a bottom-anchored action sheet with a title, content, three option rows, a sure row and a
 * cancel row. initView finds every part once and hides it, and each setter then reveals one part.
 * A setter makes its row visible, sets its text and attaches the caller's listener. The int
 * overloads resolve strings and drawables through the stored Activity. The isBack flag decides
 * whether back presses, search presses and outside touches can close the sheet, and any row whose
 * setter is never called stays hidden.
 */
package com.tg.chainstore.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tg.chainstore.R;

public class DialogWhiteBGinBottom extends Dialog {

	  
	private TextView titleText,contentText,button1Text,button2Text,button3Text,sureText,cancelText;
	private View button1Layout,button2Layout,button3Layout,sureLayout,cancelLayout;
	private Activity activity;
	
	public DialogWhiteBGinBottom(Context context) {
		super(context, R.style.MMTheme_DataSheet);
		// The cast requires an Activity context; any other Context throws ClassCastException here,
		// and the Activity is later used to resolve string and drawable resources.
		activity = (Activity) context;
		// Defaults to a sheet that back presses and outside touches can close.
		initView(context,true);
	}
	
	public DialogWhiteBGinBottom(Context context,boolean isBack){
		super(context, R.style.MMTheme_DataSheet);
		activity = (Activity) context;
		initView(context,isBack);
	}

	private void initView(Context context,boolean isBack) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout =inflater.inflate(R.layout.dialog_white_bg_in_bottom, null);
		titleText = (TextView) layout.findViewById(R.id.tv_dialog_title);
		contentText = (TextView) layout.findViewById(R.id.tv_dialog_content);
		
		button1Layout = layout.findViewById(R.id.ll_butoom_1);
		button1Text = (TextView) layout.findViewById(R.id.tv_butoom_1);
		
		button2Layout = layout.findViewById(R.id.ll_butoom_2);
		button2Text = (TextView) layout.findViewById(R.id.tv_butoom_2);
		
		button3Layout = layout.findViewById(R.id.ll_butoom_3);
		button3Text = (TextView) layout.findViewById(R.id.tv_butoom_3);
		
		sureLayout = layout.findViewById(R.id.ll_dialog_sure);
		sureText = (TextView) layout.findViewById(R.id.tv_dialog_sure);
		
		cancelLayout = layout.findViewById(R.id.ll_dialog_cancel);
		cancelText = (TextView) layout.findViewById(R.id.tv_dialog_cancel);
		
		layout.setMinimumWidth(10000);
		setContentView(layout);
		// Everything starts hidden, so the sheet shows only the parts the caller configures
		// through the setters.
		titleText.setVisibility(View.GONE);
		contentText.setVisibility(View.GONE);
		
		button1Layout.setVisibility(View.GONE);
		button2Layout.setVisibility(View.GONE);
		button3Layout.setVisibility(View.GONE);
		sureLayout.setVisibility(View.GONE);
		cancelLayout.setVisibility(View.GONE);

		
		// This listener sits on the cancel text. setCancelButton puts a given listener on both the
		// text and the surrounding cancelLayout.
		cancelText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// Both flags follow isBack, so a sheet created with false ignores outside touches and
		// cannot be canceled.
		setCanceledOnTouchOutside(isBack);
		setCancelable(isBack);
		if(!isBack){
			
			// Returning true from onKey consumes the event, so back and search presses never reach
			// the dialog's default handling; every other key returns false and is processed
			// normally.
			OnKeyListener keyListener = new OnKeyListener()   
	        {     
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)   
	            {     
	                      if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	                    	  return true;
	                      } else if (keyCode == KeyEvent.KEYCODE_BACK) {
	                    	  return true;
	          			}
	                    return false;  
	            }
	        };  
	        
	      //显示的适合把监听设置进来(这样就可以屏蔽back 事件了)     
	      setOnKeyListener(keyListener);  
		}
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = -1000; // 新位置Y坐标
		// Bottom gravity pins the window to the bottom edge of the screen, and the changed
		// attributes are applied through onWindowAttributesChanged.
		lp.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(lp);
	}


	@Override
	public void show() {
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Resource-id overloads look up the string through the Activity and delegate to the String
	 * version, which also reveals the row.
	 */
	public void setTitleText(int resId){
		setTitleText(activity.getResources().getString(resId));
	}
	
	public void setTitleText(String title){
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(title);
	}
	
	public void setContentText(int resId){
		setContentText(activity.getResources().getString(resId));
	}
	
	public void setContentText(String content){
		contentText.setVisibility(View.VISIBLE);
		contentText.setText(content);
	}
	
	
	public void setPositiveButton1(String text, 
			View.OnClickListener listener) {
		button1Layout.setVisibility(View.VISIBLE);
		button1Text.setText(text);
		// The listener goes on the whole row layout, not on the text view.
		button1Layout.setOnClickListener(listener);
		
	}
	
	/**
	 * Bounds must be set before setCompoundDrawables, which draws the drawable with whatever
	 * bounds it already has; here they are the drawable's minimum size, and it is placed at the
	 * left of the text.
	 */
	public void setPositiveButton1(int textId,int drawableId, 
			View.OnClickListener listener) {
		button1Layout.setVisibility(View.VISIBLE);
		button1Text.setText(activity.getString(textId));
		button1Layout.setOnClickListener(listener);
		Drawable editDrawable = activity.getResources().getDrawable(drawableId);
		editDrawable.setBounds(0, 0, editDrawable.getMinimumWidth(), editDrawable.getMinimumHeight());
		button1Text.setCompoundDrawables(editDrawable, null, null, null); 
	}
	
	public void setPositiveButton1(int textId,
			View.OnClickListener listener) {
		setPositiveButton1(activity.getString(textId), listener);
	}
	

	
	public void setPositiveButton2(String text,
			View.OnClickListener listener) {
		button2Layout.setVisibility(View.VISIBLE);
		button2Text.setText(text);
		button2Layout.setOnClickListener(listener);
	}
	
	/**
	 * Same as the first row's drawable overload, applied to the second row.
	 */
	public void setPositiveButton2(int textId,int drawableId, 
			View.OnClickListener listener) {
		button2Layout.setVisibility(View.VISIBLE);
		button2Text.setText(activity.getString(textId));
		button2Layout.setOnClickListener(listener);
		Drawable editDrawable = activity.getResources().getDrawable(drawableId);
		editDrawable.setBounds(0, 0, editDrawable.getMinimumWidth(), editDrawable.getMinimumHeight());
		button2Text.setCompoundDrawables(editDrawable, null, null, null); 
	}
	
	public void setPositiveButton2(int textId,
			View.OnClickListener listener) {
		setPositiveButton2(activity.getString(textId), listener);
	}
	
	public void setPositiveButton3(String text,
			View.OnClickListener listener) {
		button3Layout.setVisibility(View.VISIBLE);
		button3Text.setText(text);
		button3Layout.setOnClickListener(listener);
	}
	
	public void setPositiveButton3(int textId,int drawableId, 
			View.OnClickListener listener) {
		button3Layout.setVisibility(View.VISIBLE);
		button3Text.setText(activity.getString(textId));
		button3Layout.setOnClickListener(listener);
		Drawable editDrawable = activity.getResources().getDrawable(drawableId);
		editDrawable.setBounds(0, 0, editDrawable.getMinimumWidth(), editDrawable.getMinimumHeight());
		button3Text.setCompoundDrawables(editDrawable, null, null, null); 
	}
	
	public void setPositiveButton3(int textId,
			View.OnClickListener listener) {
		setPositiveButton3(activity.getString(textId), listener);
	}
	
	
	/**
	 * With a null listener, the row gets a dismiss listener and the text keeps the dismiss
	 * listener from initView, so either part closes the sheet. A non-null listener replaces both,
	 * and the sheet then closes only if that listener dismisses it.
	 */
	public void setCancelButton(String cancelText,
			View.OnClickListener listener) {
		cancelLayout.setVisibility(View.VISIBLE);
		this.cancelText.setText(cancelText);
		if(listener!=null){
			cancelLayout.setOnClickListener(listener);
			this.cancelText.setOnClickListener(listener);
		}else{
			cancelLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	public void setCancelButton(int cancelText, 
			View.OnClickListener listener) {
		setCancelButton(activity.getString(cancelText), listener);
	}
	
	
	/**
	 * The sure row works like the option rows: it is shown, labeled, and clicked through its
	 * layout.
	 */
	public void setSurelButton(String sureButtonText,
			View.OnClickListener listener) {
		sureLayout.setVisibility(View.VISIBLE);
		sureText.setText(sureButtonText);
		sureLayout.setOnClickListener(listener);
	}
	
	public void setSurelButton(int sureButtonText, 
			View.OnClickListener listener) {
		setSurelButton(activity.getString(sureButtonText), listener);
	}
}
