/*
 * Settings page for one camera channel: it shows the channel's name and alarm switch state and
 * offers rename, storage switches and device deletion. onCreate reads the device from the Intent,
 * wires the rows to onClick and attaches listeners to the check boxes. The cloud-storage box sends
 * a switch request through PersonManager on each change, while the camera-storage box only records
 * its state in a field. Deletion goes through a confirmation dialog that sends a delete request
 * and closes the page.
 */
package com.tg.chainstore.activity.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.adapter.CameraInfo;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.utils.PreferencesHelper;
import com.tg.chainstore.view.dialog.ConfirmDialog;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.req.CloudSwitchRequest;
import com.zentalix.yuanjian.family.Utils.req.DelDeviceRequest;

public class PhotoSettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleText;
	private RelativeLayout cameraLayout;
	private RelativeLayout cloudStorageLayout;
	private RelativeLayout alarmLayout;
	private Button deleteButton;
	private TextView cameraNameText;
	private TextView alarmSwitchText;
	private PreferencesHelper preferences;
	Long nodeId;
	private DeviceInfo deviceInfo;
	private CheckBox cameraStorageCheckBox;
	private CheckBox cloudStorageCheckBox;
	// Both storage switches start off; nothing hands this page a camera's own switches.
	CameraInfo cameraInfo = new CameraInfo();
	private ConfirmDialog confirmDialog; // 删除设备确认对话框
	int channelId;
	private String deviceName;
	boolean cameraStorageOpen;
	boolean cloudStorageFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = new PreferencesHelper(this);
		setContentView(R.layout.activity_setting_photo_activity);
		final Intent intent = getIntent();
		deviceName = intent.getStringExtra("name");

		// node_id defaults to 0 when the extra is absent.
		nodeId = intent.getLongExtra("node_id", 0);
		channelId = intent.getIntExtra("channel_id", 1);
		deviceInfo = (DeviceInfo) intent.getSerializableExtra("device_info");
		// The channel_id extra is read first but then replaced by the channel from device_info.
		// The device_info extra must therefore be present, or getCid is called on null.
		channelId = deviceInfo.getCid();
		// 标题栏返回按钮
		backButton = (ImageView) findViewById(R.id.iv_inner_title_left);
		titleText = (TextView) findViewById(R.id.tv_inner_title_center);
		titleText.setText(getResources().getString(R.string._set));
		cameraLayout = (RelativeLayout) findViewById(R.id.change_camera_layout);
		alarmLayout = (RelativeLayout) findViewById(R.id.alarmrelativelayout);
		deleteButton = (Button) findViewById(R.id.confirm_delete);
		cameraNameText = (TextView) findViewById(R.id.camname);
		cameraNameText.setText(deviceName);
		alarmSwitchText = (TextView) findViewById(R.id.alarmswitch);
		// The alarm state comes from the stored "alarmactivityswitch" preference and shows as off
		// when it was never stored. This row only displays it.
		Boolean alarmSwitchFlag = preferences.getBoolean("alarmactivityswitch", false);
		alarmSwitchText.setText(alarmSwitchFlag?"开启":"关闭");
		
		cameraStorageCheckBox = (CheckBox) findViewById(R.id.cbx_camera_storage);
		cameraStorageOpen = cameraInfo.isOpen();
		// The box is checked before its listener is attached, so the starting state is not
		// reported as a change.
		cameraStorageCheckBox.setChecked(cameraStorageOpen);
		cameraStorageCheckBox.setOnCheckedChangeListener(new CameraStorageCheckListener(this));
		// 设置云存储开关复选框
		cloudStorageCheckBox = (CheckBox) findViewById(R.id.cbx_cloud_storage);
		// Also set before its listener is attached below, so opening the page sends no cloud
		// switch request.
		cloudStorageCheckBox.setChecked(cameraInfo.isCloudStorageOpen());
		// 添加云存储开关复选框的选择监听器
		cloudStorageCheckBox.setOnCheckedChangeListener(new CloudStorageCheckListener(this));

		backButton.setOnClickListener(this);
		alarmLayout.setOnClickListener(this);
		cameraLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cloudStorageLayout = (RelativeLayout) findViewById(R.id.cloud_storage);
		cloudStorageLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only rename, delete and back have cases. Clicks on the alarm and cloud rows reach
		// default and do nothing.
		switch (v.getId()) {
		case R.id.change_camera_layout:
			// Passes the node, channel and name on to the rename page; the channel is the one
			// taken from device_info.
			Intent intent = new Intent(PhotoSettingActivity.this, ReNameActivity.class);
			intent.putExtra("node_id", nodeId);
			intent.putExtra("channel_id", channelId);
			intent.putExtra("name", deviceName);
			startActivity(intent);
			break;
		case R.id.confirm_delete:
			// Created on first use and reused on later taps.
			if (confirmDialog == null) {
				confirmDialog = new DeleteConfirmDialog(this, this, getString(R.string.tip),
						getString(R.string.whether_delete_device));
			}
			confirmDialog.show();
			break;
		case R.id.iv_inner_title_left:
			finish();
			break;
		default:
			break;
		}

	}


	/** 摄像机存储开关 */
	static class CameraStorageCheckListener implements CompoundButton.OnCheckedChangeListener {
		final PhotoSettingActivity activity;

		CameraStorageCheckListener(PhotoSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only stored here; no request is sent for the camera storage switch.
			activity.cameraStorageOpen = isChecked;
		}
	}

	/** 云存储开关 */
	static class CloudStorageCheckListener implements CompoundButton.OnCheckedChangeListener {
		final PhotoSettingActivity activity;

		CloudStorageCheckListener(PhotoSettingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.cloudStorageFlag = isChecked;
			// Each toggle sends a request at once for this node and channel, mapping checked to ON
			// and unchecked to OFF.
			CloudSwitchRequest request = new CloudSwitchRequest();
			request.setIpcId(activity.nodeId);
			request.setChnId(activity.channelId);
			request.setSwitcher(isChecked ? TGClientSDK.CloudSwitcher.ON : TGClientSDK.CloudSwitcher.OFF);
			PersonManager.getPersonManager().doSetCloud(request);
		}
	}

	/** 确认后删除设备并关闭页面 */
	static class DeleteConfirmDialog extends ConfirmDialog {
		final PhotoSettingActivity activity;

		/**
		 * The activity is kept for its node and channel and so the dialog can close it; the
		 * context is what the dialog is built with.
		 */
		DeleteConfirmDialog(PhotoSettingActivity activity, Context context, String title, String content) {
			super(context, title, content);
			this.activity = activity;
		}

		@Override
		public void confirmYes() {
			super.confirmYes();
			DelDeviceRequest request = new DelDeviceRequest();
			request.setNodeId(activity.nodeId);
			request.setChnId(activity.channelId);
			// The page closes right after the delete request is handed to PersonManager.
			PersonManager.getPersonManager().doDelUserDevice(request);
			activity.finish();
		}
	}
}
