/*
 * Shows a device's heat-map picture and lets the user save it to storage. onCreate needs a
 * DeviceInfo extra. When the device is online, it shows a progress dialog and sends
 * GetHeatPictureUrlRequest. The reply comes back through MsgService, not through the request's own
 * callback. The activity binds to that service in onResume, registers mainCallback, and unbinds in
 * onPause. The callback posts messages to handler, which runs on the main thread and closes the
 * dialog, loads the picture URL into chartImage, or shows tips. A long press opens a confirmation
 * dialog that downloads imageUrl to a .bmp file.
 */
package com.tg.chainstore.activity.play;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.utils.DownLoadUtil;
import com.tg.chainstore.utils.FileUtils;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.dialog.DialogWhiteBGinCenter;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.GetHeatPictureUrlRequest;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import org.json.JSONObject;

public class ThermodynamicChartActivity extends BaseActivity implements View.OnClickListener{

	private DeviceInfo deviceInfo;

	private ImageView chartImage;
	
	/**
	 * These are the message codes that mainCallback sends to handler.
	 */
	public static final int EVENT_LOAD_IMAGE =0;
	public static final int EVENT_DISMISS_DIALOG =1;
	public static final int EVENT_SHOW_TOAST =2;
	DialogWhiteBGinCenter tipDialog;
	private MsgService msgService;
	/**
	 * This holds the last URL received, which the download button uses later.
	 */
	String imageUrl;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EVENT_LOAD_IMAGE:
				// A null obj is ignored, while an empty string shows the return_data_empty tip and
				// skips loading the image.
				if(msg.obj!=null){
					imageUrl = (String) msg.obj;
					if(TextUtils.isEmpty(imageUrl)){
						ToolUtils.showTip(ThermodynamicChartActivity.this, R.string.return_data_empty);
						return;
					}
					imageLoader.displayImage(imageUrl, chartImage, options);
				}
				break;
			case EVENT_DISMISS_DIALOG:
				closeProgressDialog();
				break;
			case EVENT_SHOW_TOAST:
				if(msg.obj!=null){
					String tip = (String) msg.obj;
					ToolUtils.showTip(getActivity(), tip, true);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thermodynamic_chart);

		deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("device_info");
		// Everything below reads deviceInfo, so without the extra the screen closes at once.
		if (deviceInfo == null) {
			finish();
			return;
		}

		ImageView backButton = (ImageView) this.findViewById(R.id.iv_inner_title_left);
		backButton.setOnClickListener(this);

		TextView title = (TextView) this.findViewById(R.id.tv_inner_title_center);
		title.setText(deviceInfo.getDeviceName());

		chartImage = (ImageView) this.findViewById(R.id.iv_chart);
		chartImage.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// tipDialog is assigned below, before any long press can happen; returning false
				// leaves the event unconsumed.
				tipDialog.showDialog();
				return false;
			}
		});
		tipDialog = new DialogWhiteBGinCenter(getActivity());
		tipDialog.setContentText(R.string.download_tip);
		tipDialog.setTitle(R.string.tip);
		tipDialog.setButtom1Text(R.string.sure, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
				showProgressDialog();
				// Each confirmation builds a new file name from ToolUtils.getImageName(), saved
				// under the user path with a .bmp extension.
				final String savePath = FileUtils.getUserPath(getActivity(), false) + "/" + ToolUtils.getImageName() +".bmp";
				DownLoadUtil.download(imageUrl, savePath, new DownLoadUtil.DownloadCallback() {
					@Override
					public void onDownloadStart(int totalLength) {
					}

					@Override
					public void onDownloadProgress(int progress) {
					}

					@Override
					public void onDownloadEnd(int state) {
						closeProgressDialog();
						// -1 and 0 are the two failure states; any other value means the file was
						// written to savePath.
						if (state==-1){
							ToolUtils.showTip(getActivity(), R.string.create_event_tip_4);
						} else if (state==0){
							ToolUtils.showTip(getActivity(), R.string.create_event_tip_3);
						} else {
							ToolUtils.showTip(getActivity(),getString(R.string.image_save_to) + savePath, true);
						}
					}
				});
			}
		});
		tipDialog.setButtom2Text(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});
		// Only the exact string "yes" counts as online; any other value, null included, shows the
		// offline tip and sends no request.
		if (!"yes".equals(deviceInfo.getOnline())) {
			ToolUtils.showTip(getActivity(), R.string.camera_offline_1);
		} else {
			showProgressDialog(false,"",15*1000);
			GetHeatPictureUrlRequest request =new GetHeatPictureUrlRequest();
			request.setCid(deviceInfo.getCid());
			request.setNodeId(deviceInfo.getNid());
			request.setType(0);
			// This callback only calls super; the URL arrives in mainCallback.onGetHeatPictureUrl.
			request.setRequestCallback(new RequestCallback() {
				@Override
				public void onPostExecute(int flags) {
					super.onPostExecute(flags);
				}
			});
			PersonManager.getPersonManager().doGetHeatPicUrl(request);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent serviceIntent = new Intent(this, MsgService.class);
		// Binding here and unbinding in onPause keep mainCallback registered only while the screen
		// is in the foreground; the two calls must stay paired.
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unbindService(serviceConnection);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_inner_title_left:
				finish();
				break;
		}

	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this only when the service connection is lost, not on unbindService.
			msgService.removeCallback(mainCallback);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			msgService = ((MsgService.MyBinder) service).getService();
			msgService.setCallback(mainCallback);
		}
	};

	MainCallbackImp mainCallback =new MainCallbackImp(){

		@Override
		public void onError(int errorcode) {
			// The user only sees the generic request_error tip, not the error code.
			handler.sendMessage(handler.obtainMessage(EVENT_SHOW_TOAST, getString(R.string.request_error)));
			handler.sendEmptyMessage(EVENT_DISMISS_DIALOG);
		}

		@Override
		public void onGetHeatPictureUrl(JSONObject jsonObject) {
			super.onGetHeatPictureUrl(jsonObject);
			try {
				// The dismiss message is queued before the load message, so the handler closes the
				// dialog first.
				handler.sendEmptyMessage(EVENT_DISMISS_DIALOG);
				// optString returns "" when "path" is missing, which the handler turns into the
				// return_data_empty tip.
				String path = jsonObject.optString("path");
				handler.sendMessage(handler.obtainMessage(EVENT_LOAD_IMAGE,path));
			}catch (Exception e){
				handler.sendMessage(handler.obtainMessage(EVENT_SHOW_TOAST,getString(R.string.data_exception)));
				handler.sendEmptyMessage(EVENT_DISMISS_DIALOG);
			}
		}

		@Override
		public void onGetDeviceList(JSONObject jsonObject) {
			super.onGetDeviceList(jsonObject);

		}
	};
}
