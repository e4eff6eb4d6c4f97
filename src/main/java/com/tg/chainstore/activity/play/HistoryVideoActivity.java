/*
 * Lets the user pick a time range and record type for one device channel and play back that
 * recording through a PlayerFragment. The fragment drives playback and calls back through
 * PlayCallback. getPlayParams pulls the device, channel, record type and time range from this
 * activity, and startPlayResult or stopPlayResult update the play button. The time buttons open
 * date-time pickers whose listeners write startTime, endTime and the button text.
 * orientationChange resizes the video area and toggles full screen and the title bar when the
 * configuration or window focus changes.
 */
package com.tg.chainstore.activity.play;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.utils.DatePickerUtils;
import com.tg.chainstore.utils.PreferencesHelper;
import com.tg.chainstore.utils.TimeFormat;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.TimePopupWindow;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

import java.util.Date;

@SuppressLint("NewApi")
public class HistoryVideoActivity extends BaseActivity implements PlayerFragment.PlayCallback {
	/**
	 * Key of an optional Intent extra holding a time string. When present, it sets both ends of
	 * the initial query window.
	 */
	public static final String EXTRA_TIME = "EXTRA_TIME";
	private long nodeId; // 设备ID
	// 设备通道ID
	private int channelId;
	private String deviceName; // 设备名称
	String startTime = ""; // 录像查询开始时间
	String endTime = ""; // 录像查询结束时间
	PreferencesHelper preferences; // SharedPreferences读写类
	Button startTimeButton; // 开始时间选择按钮
	Button endTimeButton; // 结束时间选择按钮
	private LinearLayout surfaceContainer; // 添加视频窗口容器布局
	private RelativeLayout titleLayout; // 标题栏布局
	TimePopupWindow startTimePopup; // 查询开始时间选择窗口
	TimePopupWindow endTimePopup; // 查询结束时间选择窗口
	Date startDate; // 日期选择器的开始日期
	Date endDate; // 日期选择器的结束日期

	PlayerFragment playerFragment; // 视频播放控制Fragment
	private Spinner videoTypeSpinner; // 录像文件类型选择下拉框
	private ArrayAdapter<String> videoTypeAdapter; // 录像文件类型选择适配器
	private int screenWidth = 0; // 屏幕宽度
	private int screenHeight = 0; // 屏幕高度
	/**
	 * Passed both to the PlayerFragment constructor and to every StreamParams built, so the two
	 * stay in step.
	 */
	private int playType = 1;

	protected long currentSpeed = 0;
	/**
	 * Starts at 1 but is replaced by the spinner's mapping once its first item is reported as
	 * selected.
	 */
	int recordType = 1; // 回看录像文件类型

	// 开始或停止播放按钮
	private TextView playButton;
	private Handler handler = new Handler(new PlaybackHandlerCallback(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Full-sensor orientation lets the screen rotate freely, and each rotation drives
		// orientationChange.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		setContentView(R.layout.activity_history);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		preferences = new PreferencesHelper(this);
		Intent intent = getIntent();
		nodeId = intent.getLongExtra("node_id", 1);
		channelId = intent.getIntExtra("channel_id", 1);
		deviceName = intent.getStringExtra("name");
		startTime = intent.getStringExtra(EXTRA_TIME);
		if (!TextUtils.isEmpty(startTime)) {
			// The original value is kept in st because startTime is overwritten first. Both ends
			// are offset from the same input through TimeFormat.getOffsetTime: -150 for the start
			// and +150 for the end.
			String st = startTime;
			startTime = TimeFormat.getOffsetTime(st, -150);
			endTime = TimeFormat.getOffsetTime(st, 150);
		}

		titleLayout = (RelativeLayout) findViewById(R.id.include_play_video_title);
		TextView title = (TextView) findViewById(R.id.tv_inner_title_center);
		title.setText(deviceName);
		ImageView backButton = (ImageView) findViewById(R.id.iv_inner_title_left);
		backButton.setOnClickListener(new HistoryBackListener(this));
		// 实例化添加视频窗口的LinearLayout容器
		surfaceContainer = (LinearLayout) findViewById(R.id.ll_replace_surface);
		// 创建视频播放Fragment
		playerFragment = new PlayerFragment(playType);
		// The fragment must be in place before orientationChange calls into it from the focus or
		// configuration callbacks.
		getFragmentManager().beginTransaction().replace(R.id.ll_replace_surface, playerFragment).commit();

		startTimeButton = (Button) findViewById(R.id.btn_vod_query_start_time);
		endTimeButton = (Button) findViewById(R.id.btn_vod_query_end_time);
		// 添加开始时间选择监听器
		startTimeButton.setOnClickListener(new TimeQueryClickListener());
		// 添加结束时间选择监听器
		endTimeButton.setOnClickListener(new TimeQueryClickListener());
		// The buttons keep their layout text unless both ends of the window were filled from the
		// Intent.
		if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
			startTimeButton.setText(startTime);
			endTimeButton.setText(endTime);
		}

		playButton = (TextView) findViewById(R.id.tv_play);
		// 设置播放按钮名称
		playButton.setText(getString(R.string.start_play));
		playButton.setOnClickListener(new PlayClickListener(this));
		// 实例化录像类型选择Spinner
		videoTypeSpinner = (Spinner) findViewById(R.id.sp_video_type);
		// 实例化录像类型选择列表
		String[] videoType = getResources().getStringArray(R.array.video_type);
		// 创建录像类型选择适配器
		videoTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, videoType);
		// 设置录像类型选择框下拉项视图
		videoTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 设置录像类型选择框适配器
		videoTypeSpinner.setAdapter(videoTypeAdapter);
		// 设置录像类型选择监听器
		videoTypeSpinner.setOnItemSelectedListener(new VideoTypeSelectListener(this));

		// 实例化开始时间选择窗口
		startTimePopup = new TimePopupWindow(HistoryVideoActivity.this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		startTimePopup.setOnTimeSelectListener(new StartTimeSelectListener(this));

		// 实例化结束时间选择窗口
		endTimePopup = new TimePopupWindow(HistoryVideoActivity.this, TimePopupWindow.Type.YEAR_MONTH_DAY);
		endTimePopup.setOnTimeSelectListener(new EndTimeSelectListener(this));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, so the layout matches the current orientation after the first
		// show and after dialogs close. onCreate itself never sizes the video area.
		if (hasFocus) {
			int orientation = getResources().getConfiguration().orientation;
			orientationChange(orientation);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		orientationChange(newConfig.orientation);
	}

	public void orientationChange(int orientation) {

		// Screen size is read on every call because width and height swap on rotation.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏显示
			playerFragment.orientationChanged(false);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) surfaceContainer.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			surfaceContainer.setLayoutParams(layoutParams);
			titleLayout.setVisibility(View.GONE);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 取消全屏设置
			playerFragment.orientationChanged(true);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) surfaceContainer.getLayoutParams();
			layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Keeps a 16:9 area across the full screen width. For example, a 1080-pixel width
			// gives 1080 * 9 / 16 = 607 in integer division.
			layoutParams.height = screenWidth * 9 / 16;
			surfaceContainer.setLayoutParams(layoutParams);
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Playback stops whenever the activity is paused.
		playerFragment.stopPlay();
	}

	// 监听录像文件查询时间的点击监听器类
	private final class TimeQueryClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// 判断点击按钮的ID
			switch (v.getId()) {
			// One listener serves both buttons, and the matching pick listener writes back the
			// chosen date. startDate or endDate, null until the first pick, is passed to the
			// picker as its starting value.
			case R.id.btn_vod_query_start_time: // 选择开始查询时间的按钮

				DatePickerUtils.getInstance(HistoryVideoActivity.this).datetimePicker(startDate,
						getString(R.string.query_start_time), new StartTimePickListener(HistoryVideoActivity.this));
				break;
			case R.id.btn_vod_query_end_time: // 选择结束查询时间的按钮
				DatePickerUtils.getInstance(HistoryVideoActivity.this).datetimePicker(endDate,
						getString(R.string.query_end_time), new EndTimePickListener(HistoryVideoActivity.this));
				break;
			}
		}
	}

	@Override
	public void playFinishedCallBack() {

	}

	@Override
	public void onSeekBarDrag(int progress, int max) {

	}

	@Override
	public StreamParams getPlayParams() {

		// The fields are filled before the checks, so the fragment gets a complete request even
		// when the status marks it unusable.
		StreamParams params = new StreamParams();
		params.setNid(nodeId);
		params.setCid(channelId);
		params.setName(deviceName);
		params.setRecordType(recordType);
		params.setStarttime(startTime);
		params.setEndtime(endTime);
		params.setPlayType(playType);
		// Returns status 4 with a tip when either end of the range is empty, status 1 when there
		// is no network, and status 0 otherwise.
		if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
			ToolUtils.showTip(HistoryVideoActivity.this, R.string.tip_select_period);
			params.setStatus(4);
			return params;
		}
		if (ToolUtils.isNetworkAvailable(this)) {
			params.setStatus(0);
			// The button is locked while playback starts. startPlayResult makes it clickable again
			// and sets its text from the outcome.
			playButton.setText(getString(R.string.stop_play));
			playButton.setClickable(false);

		} else {
			params.setStatus(1);
		}
		return params;
	}

	@Override
	public void fileTotalTime(int totalTime) {

	}

	@Override
	public void startPlayResult(boolean startPlay) {

		// Re-enables the button locked in getPlayParams, whether or not the start succeeded.
		playButton.setClickable(true);
		if (startPlay) {
			playButton.setText(getString(R.string.stop_play));
		} else {
			playButton.setText(getString(R.string.start_play));
		}
	}

	@Override
	public void stopPlayResult() {

		playButton.setText(getString(R.string.start_play));
	}

	@Override
	public void playBackStop() {

	}

	@Override
	public void showPTZ() {

	}

	@Override
	public void switchRecord(boolean open) {

	}

	@Override
	public void cutPicture(boolean hasPermission) {

	}

	@Override
	public void switchSound(boolean isOpen) {

	}


	/** 没有消息发到这个Handler */
	static class PlaybackHandlerCallback implements Handler.Callback {
		final HistoryVideoActivity activity;

		PlaybackHandlerCallback(HistoryVideoActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean handleMessage(Message msg) {
			// Returning false leaves each message to the Handler's own handleMessage.
			return false;
		}
	}

	static class HistoryBackListener implements View.OnClickListener {
		final HistoryVideoActivity activity;

		HistoryBackListener(HistoryVideoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 开始或停止播放 */
	static class PlayClickListener implements View.OnClickListener {
		final HistoryVideoActivity activity;

		PlayClickListener(HistoryVideoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The fragment decides whether this click starts or stops playback. When it starts, it
			// fetches its settings through getPlayParams.
			activity.playerFragment.doplay();
		}
	}

	static class VideoTypeSelectListener implements AdapterView.OnItemSelectedListener {
		final HistoryVideoActivity activity;

		VideoTypeSelectListener(HistoryVideoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// PlayVideoActivity2.recordTypeOf turns the spinner position into a record type, so
			// the order of the video_type array must match that mapping.
			activity.recordType = PlayVideoActivity2.recordTypeOf(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** 选定查询开始时间 */
	static class StartTimePickListener implements DatePickerUtils.OnDateTimePickListener,
			TimePopupWindow.OnTimeSelectListener {
		final HistoryVideoActivity activity;

		StartTimePickListener(HistoryVideoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDateTimePick(Date date) {
			// Both interfaces end in the same update, so this listener works for DatePickerUtils
			// and TimePopupWindow alike.
			onTimeSelect(date);
		}

		@Override
		public void onTimeSelect(Date date) {
			activity.startDate = date;
			// The same "yyyy-MM-dd HH:mm:ss" string goes on the button and into StreamParams at
			// the next play.
			activity.startTime = TimeFormat.formatDate("yyyy-MM-dd HH:mm:ss", date);
			activity.startTimeButton.setText(activity.startTime);
		}
	}

	/** 选定查询结束时间 */
	static class EndTimePickListener implements DatePickerUtils.OnDateTimePickListener,
			TimePopupWindow.OnTimeSelectListener {
		final HistoryVideoActivity activity;

		EndTimePickListener(HistoryVideoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDateTimePick(Date date) {
			onTimeSelect(date);
		}

		@Override
		public void onTimeSelect(Date date) {
			// Mirrors the start-time listener. It stores the Date for the next picker opening and
			// the formatted string for the query.
			activity.endDate = date;
			activity.endTime = TimeFormat.formatDate("yyyy-MM-dd HH:mm:ss", date);
			activity.endTimeButton.setText(activity.endTime);
		}
	}

	/**
	 * Adds nothing to its parent; it is the listener given to startTimePopup.
	 */
	static class StartTimeSelectListener extends StartTimePickListener {
		StartTimeSelectListener(HistoryVideoActivity activity) {
			super(activity);
		}
	}

	static class EndTimeSelectListener extends EndTimePickListener {
		EndTimeSelectListener(HistoryVideoActivity activity) {
			super(activity);
		}
	}
}
