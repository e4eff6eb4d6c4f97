/*
 * Hosts two event lists as tabs and starts the flow for reporting a new visit event. The two
 * EventListFragment instances are created lazily by switchTab and shown or hidden rather than
 * replaced, so each keeps its own state; the selected tab is saved and restored across recreation.
 * The title button opens a picker in which camera or album fills a shared temp file, which is
 * cropped; then a store is chosen and CreateVisitEventActivity is opened with the file's path and
 * the store. Each step starts the next from onActivityResult. A RESULT_OK from creating or
 * handling an event refreshes both lists.
 */
package com.tg.chainstore.activity.find;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.activity.ChooseEntranceStore;
import com.tg.chainstore.activity.LoginActivity;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.utils.FileUtils;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.dialog.DialogWhiteBGinBottom;

import java.io.File;

@SuppressWarnings("deprecation")
public class EventCenterActivity extends BaseActivity implements View.OnClickListener{
	private TextView unDealButton,myEventButton;
	DialogWhiteBGinBottom pickerDialog;
	Uri tempImageUri;
	/**
	 * 0 selects the un-dealt tab; any other value selects the my-events tab.
	 */
	private int currentTab = 0;
	public static final int REQUEST_REFRESH_LIST = 1003;
	/**
	 * Handled alongside REQUEST_REFRESH_LIST in onActivityResult, but only REQUEST_REFRESH_LIST
	 * also switches tab.
	 */
	public static final int REQUEST_DEAL_EVENT = 1004;
	/**
	 * One fixed file in the user cache, overwritten by every new photo and reused through crop and
	 * event creation.
	 */
	private String tempImagePath;
	/**
	 * unDealFragment is built with argument 1 and tag "1", myEventFragment with argument 0 and tag
	 * "0"; onCreate relies on these tags to find them again.
	 */
	private EventListFragment unDealFragment,myEventFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_senter);
		initViews();
		// After recreation the fragment manager has restored both lists under their tags; they are
		// reused rather than added again.
		unDealFragment = (EventListFragment) getFragmentManager().findFragmentByTag("1");
		myEventFragment = (EventListFragment) getFragmentManager().findFragmentByTag("0");
		// On first creation currentTab is 0, so the un-dealt list is created and shown.
		switchTab(currentTab);
		tempImagePath = FileUtils.getUserCachePath(this) + "/temp.jpg";
		tempImageUri = Uri.fromFile(new File(tempImagePath));
	}

	private void initViews() {
		// A single dialog is reused; its buttons are rebound every time it is opened.
		pickerDialog = new DialogWhiteBGinBottom(this);
		findViewById(R.id.iv_inner_title_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.event_center);
		ImageView rightButton = (ImageView) findViewById(R.id.iv_set_title_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);

		unDealButton = (TextView) findViewById(R.id.btn_un_deal);
		unDealButton.setOnClickListener(this);
		myEventButton = (TextView) findViewById(R.id.btn_my_event);
		myEventButton.setOnClickListener(this);
	}
	/**
	 * Restyles both buttons, hides the other fragment if it exists, and adds the requested
	 * fragment on first use or shows it otherwise.
	 */
	private void switchTab(int position) {
		currentTab = position;
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (position) {
		case 0:
			unDealButton.setBackground(getResources().getDrawable(R.drawable.left_press));
			myEventButton.setBackground(getResources().getDrawable(R.drawable.right_normal));
			unDealButton.setTextColor(getResources().getColor(R.color.white));
			myEventButton.setTextColor(getResources().getColor(R.color.gray_3));

			if(myEventFragment != null){
				transaction.hide(myEventFragment);
			}
			if(unDealFragment == null){
				unDealFragment = new EventListFragment(1);
				transaction.add(R.id.f_content, unDealFragment, "1");
			}else{
				transaction.show(unDealFragment);
			}
			break;
		default:
			unDealButton.setBackground(getResources().getDrawable(R.drawable.left_normal));
			myEventButton.setBackground(getResources().getDrawable(R.drawable.right_press));
			unDealButton.setTextColor(getResources().getColor(R.color.gray_3));
			myEventButton.setTextColor(getResources().getColor(R.color.white));

			if(unDealFragment != null){
				transaction.hide(unDealFragment);
			}
			if(myEventFragment == null){
				myEventFragment = new EventListFragment(0);
				transaction.add(R.id.f_content, myEventFragment, "0");
			}else{
				transaction.show(myEventFragment);
			}
			break;
		}
		// Allowing state loss keeps a tab switch that happens after state is saved, such as one
		// triggered from onActivityResult, from throwing.
		transaction.commitAllowingStateLoss();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_un_deal:
			switchTab(0);
			break;
		case R.id.btn_my_event:
			switchTab(1);
			break;
		case R.id.iv_inner_title_left:
			finish();
			break;
		case R.id.iv_set_title_right:
			pickerDialog.setPositiveButton1(R.string.take_photo,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pickerDialog.dismiss();
							// The camera writes its photo straight to the temp file, which the
							// REQUEST_CAMERA branch then checks for.
							FileUtils.openCamera(EventCenterActivity.this,
									tempImageUri);
						}
					});
			pickerDialog.setPositiveButton2(R.string.open_album,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pickerDialog.dismiss();
							FileUtils.openGallery(EventCenterActivity.this);
						}
					});
			pickerDialog.setCancelButton(R.string.cancel,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pickerDialog.dismiss();
						}
					});
			pickerDialog.show();
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result from any step ends the flow without a tip.
		if (resultCode != RESULT_CANCELED) {
			File file = new File(tempImagePath);
			// Camera or album, then crop, then the store chosen
			if (requestCode == FileUtils.REQUEST_CAMERA) {
				if (!file.exists()) {
					ToolUtils.showTip(EventCenterActivity.this, R.string.get_photo_fail);
					return;
				}
				// The cropped output goes back to the same temp file, which the crop step checks for.
				FileUtils.openCROP(this, tempImageUri, 1600,900);
			}
				// The chosen album image is copied into the temp file so that cropping and later
				// steps always work on that one path.
				if (requestCode == FileUtils.REQUEST_GALLERY) {
					if (data != null) {
						String path = FileUtils.getPathFromCursor(getActivity(), data);
						if (!FileUtils.copyFile(path, tempImagePath)) {
							ToolUtils.showTip(EventCenterActivity.this, R.string.get_photo_fail);
							return;
						}
						FileUtils.openCROP(this, tempImageUri, 1600,900);
					}
				}
			if(requestCode == FileUtils.REQUEST_CROP){
				if (!file.exists()) {
					ToolUtils.showTip(EventCenterActivity.this, R.string.get_photo_fail);
					return;
				}
				Intent intent = new Intent();
				intent.setClass(this, ChooseEntranceStore.class);
				startActivityForResult(intent, ChooseEntranceStore.REQUEST_CODE_SELECT_STORE);
			}
			// The store picker returns id and name as extras; a missing id becomes 0.
			if(requestCode == ChooseEntranceStore.REQUEST_CODE_SELECT_STORE && data != null){
				OrganizeInfo2 shop = new OrganizeInfo2();
				shop.setId(data.getIntExtra("orgnId", 0));
				shop.setOrgnName(data.getStringExtra("entrance_store"));
				Intent eventIntent = new Intent();
				eventIntent.setClass(EventCenterActivity.this, CreateVisitEventActivity.class);
				eventIntent.putExtra(CreateVisitEventActivity.EXTRA_VISIT_SHOP_IMAGE_PATH, tempImagePath);
				eventIntent.putExtra(CreateVisitEventActivity.EXTRA_VISIT_SHOP, shop);
				// Started with REQUEST_REFRESH_LIST so a successful creation lands in the refresh
				// branch below.
				startActivityForResult(eventIntent, REQUEST_REFRESH_LIST);
			}
			if(requestCode == REQUEST_REFRESH_LIST || requestCode == REQUEST_DEAL_EVENT){
				if(resultCode == RESULT_OK){
					if(unDealFragment != null){
						unDealFragment.refreshListShowDialog();
					}
					if(myEventFragment != null){
						myEventFragment.refreshListShowDialog();
					}
					if(requestCode == REQUEST_REFRESH_LIST){
						// After a new event is created, the my-events tab is brought forward.
						switchTab(1);
					}
				}
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same "position" key in onRestoreInstanceState.
		outState.putInt("position", currentTab);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Tabs are rebuilt from the saved index; switchTab shows the restored fragments that
		// onCreate looked up.
		currentTab = savedInstanceState.getInt("position");
		initViews();
		switchTab(currentTab);
		LoginActivity.isLoginSuccess = true;
		super.onRestoreInstanceState(savedInstanceState);
	}
}
