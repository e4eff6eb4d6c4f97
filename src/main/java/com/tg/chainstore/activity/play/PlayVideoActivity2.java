/*
 * Plays a device's live or recorded video in a PlayerFragment and controls it with a 24-hour time
 * ruler, a horizontal strip of dates, a record-type spinner and a gallery of record, snapshot and
 * sound icons. onCreate reads the DeviceInfo and an optional start time, builds the views and
 * inserts a fragment, which gets its stream settings from getPlayParams and reports back through
 * the PlayCallback methods. Actions that change what is played call stopPlayback with a stop_type
 * first, and stopPlayResult uses that type to replay by date, by ruler position or at live time.
 * Ruler positions are fractions of a day from 0 to 1. playVideo turns a position into startTime,
 * endTime and timeOffset, replaces the fragment and starts it after a delay, and TimeThread then
 * moves the ruler every 30 seconds.
 */
package com.tg.chainstore.activity.play;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.utils.DateUtil;
import com.tg.chainstore.utils.PreferencesHelper;
import com.tg.chainstore.utils.TimeFormat;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.TimeRulesView;
import com.tg.chainstore.view.loopview.ImageGalleryAdapter;
import com.tg.chainstore.view.loopview.LoopRotarySwitchView;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 视频回放播放页面
 *
 */
public class PlayVideoActivity2 extends BaseActivity implements View.OnClickListener, PlayerFragment.PlayCallback {
	/**
	 * Intent key for an optional start time in yyyy-MM-dd HH:mm:ss form; when present, the page
	 * opens in playback mode for that day instead of live.
	 */
	public static final String EXTRA_PLAY_START_TIME = "EXTRA_PLAY_START_TIME";
	/**
	 * Values kept in stop_type so that stopPlayResult knows which action caused the stop: a date
	 * click, the live button, a ruler release, or none (TYPE_PAUSE).
	 */
	public static final int TYPE_CLICK_CAL = 1;
	public static final int TYPE_CLICK_REAL = 2;
	public static final int TYPE_CLICK_RULE = 3;
	public static final int TYPE_PAUSE = 0;
	/**
	 * Static formatter for the yyyy-MM-dd HH:mm:ss strings held in startTime and endTime;
	 * GridViewAdapter.getView shadows it with its own MM/dd formatter.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
	PlayerFragment playerFragment;
	LoopRotarySwitchView loopSwitchView;
	protected int cid;
	protected PreferencesHelper helper;
	protected String name;
	protected long nid;
	/**
	 * Reason for the last stop; stopPlayback sets it and stopPlayResult reads it and then resets
	 * it to TYPE_PAUSE.
	 */
	protected int stop_type = TYPE_PAUSE;
	/**
	 * 0 builds live StreamParams and 1 builds playback StreamParams in getPlayParams; newFragment
	 * also passes it to each new fragment.
	 */
	protected int play_type = 0;// 直播还是回放
	protected int progress = 0;
	protected int target = 0;
	/**
	 * former and target hold the previous progress and the dragged position of the last seek
	 * request.
	 */
	protected int former = 0;
	int statusBarHeight = 0;
	/**
	 * Day being viewed; isToday treats null as today. playVideo only copies it and sets the time
	 * on the copies, so its own time fields are not changed there.
	 */
	Date selectedDate;
	private LinearLayout surfaceContainer;
	private RelativeLayout titleLayout;
	private DeviceInfo deviceInfo;
	private HorizontalScrollView dateScrollView;
	TimeRulesView timeRulesView;
	private GridView dateGridView;
	GridViewAdapter dateAdapter;
	TextView timeText;
	List<Date> dateList = new ArrayList<>();
	/**
	 * Ruler position as a fraction of a day: 0 is midnight, 0.5 is 12:00, 1 is the end of the day.
	 */
	float currentPosition = 0;
	/**
	 * Milliseconds between the moment playVideo ran and the playback start time, so now minus this
	 * value follows the recorded time being shown; 0 for live.
	 */
	private long timeOffset = 0;
	/**
	 * Playback range in sdf format; getPlayParams shows a tip instead of a valid playback status
	 * while either one is empty.
	 */
	private String startTime = "";
	private String endTime = "";
	/**
	 * Record type sent with playback params; VideoTypeSpinnerListener updates it through
	 * recordTypeOf.
	 */
	int recordType = 1;
	ImageGalleryAdapter iconGalleryAdapter;
	/**
	 * Gallery drawables in the order record, snapshot, sound; callbacks swap entries to show
	 * state, and imageItemClick reads entry 2 to decide which way to toggle the sound.
	 */
	private int[] iconResIds = {R.drawable.selector_cbx_is_recording, R.drawable.take_photo_normal, R.drawable.sound_on};
	/**
	 * Index of the icon the gallery is centred on; clicks act only when they hit this index.
	 */
	int selectedIconIndex = 0;

	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new PlaybackHandler(this);
	/**
	 * Written by the start and stop callbacks and by onPause, and read by TimeThread's loop on its
	 * own thread, hence volatile.
	 */
	private volatile boolean playing;
	private TimeThread timeThread;
	/**
	 * 是否准备好了
	 */
	boolean ready;
	/**
	 * 首次获得焦点时开始播放
	 */
	private boolean pendingAutoPlay = true;
	/**
	 * Width at creation only; orientationChange reads a fresh width in a local of the same name.
	 */
	private int screenWidth;
	/**
	 * Fixed in onCreate and used as "today" by isToday, scrollToDate and stopPlayResult instead of
	 * the live clock.
	 */
	private Date currentDate;

	/**
	 * The device_info extra must be present, because deviceInfo is read straight away. name,
	 * deviceInfo and startTime must be set before initTitle and initDateViews read them, and the
	 * views must exist before the gallery setup and newFragment use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//------------设置横屏切换------------
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_play_test2);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;// 屏幕宽

		Intent intent = getIntent();
		deviceInfo = (DeviceInfo) intent.getSerializableExtra("device_info");
		name = deviceInfo.getDeviceName();
		nid = deviceInfo.getNid();
		cid = deviceInfo.getCid();
		helper = new PreferencesHelper(this);

		//------------增加屏幕常亮------------
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//------------初始化时间区间------------
		startTime = getIntent().getStringExtra(EXTRA_PLAY_START_TIME);
		// With a start time, TimeFormat.getOffsetTime moves it earlier, endTime becomes 23:59:59
		// of that day and play_type switches to playback; if parsing fails, play_type stays live
		// even though startTime stays set.
		if (!TextUtils.isEmpty(startTime)) {
			//推早一段时间
			startTime = TimeFormat.getOffsetTime(startTime,-150);
			try {
				Date endSelectedDate = sdf.parse(startTime);
				endSelectedDate.setHours(23);
				endSelectedDate.setMinutes(59);
				endSelectedDate.setSeconds(59);
				endTime = sdf.format(endSelectedDate);

				selectedDate = sdf.parse(startTime);
				play_type = 1;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		currentDate = new Date();
		initTitle();//初始化标题栏
		initView();//初始化视图
		//------------初始化日历视图------------
		initDateViews();
		timeText.setVisibility(View.GONE);

		//底部滑动操作图标（显示如录像，截图，声音按钮）
		Gallery bottomGallery = (Gallery) findViewById(R.id.bottomGallery);
		iconGalleryAdapter = new ImageGalleryAdapter(this);
		assert bottomGallery != null;
		bottomGallery.setAdapter(iconGalleryAdapter);
		bottomGallery.setSpacing(50);
		bottomGallery.setOnItemSelectedListener(new GalleryItemSelectListener(this));
		bottomGallery.setOnItemClickListener(new GalleryItemClickListener(PlayVideoActivity2.this));
		//设置中间显示的图片item
		selectedIconIndex = iconResIds.length % 2 != 0 ? iconResIds.length / 2 : (iconResIds.length / 2 - 1);
		bottomGallery.setSelection(selectedIconIndex);
		// Animation is on for the first display; later state updates turn it off before calling
		// setRes.
		iconGalleryAdapter.setNeedAnim(true);
		iconGalleryAdapter.setRes(iconResIds);

		//------------初始化并替换到新的fragment------------
		newFragment(play_type);

		//播放区间视频
		if (!TextUtils.isEmpty(startTime)) {
			// The delay lets layout run first, because scrollToDate scrolls by the grid's measured
			// width.
			mHandler.postDelayed(new AutoPlayRunnable(this), 1000);
		}
	}

	/**
	 * The index follows the iconResIds order. Snapshot first shows the selected drawable without
	 * animation, and cutPicture(boolean) puts the normal one back when the fragment reports. Sound
	 * passes the opposite of the current icon, so sound_on asks for off; the switchSound callback
	 * then changes the icon.
	 */
	public void imageItemClick(int index) {
		switch (index) {
			case 0:
				playerFragment.recordVideo();
				break;
			case 1:
				/**截图*/
				iconResIds[1] = R.drawable.take_photo_selected;
				iconGalleryAdapter.setNeedAnim(false);
				iconGalleryAdapter.setRes(iconResIds);/**截图动画*/

				playerFragment.cutPicture();
				break;
			case 2:
				playerFragment.switchSound(iconResIds[2] == R.drawable.sound_on ? false : true);
				break;
		}

	}

	/**
	 * Puts every date in one row inside the horizontal scroller, with 80dp columns and 84dp
	 * reserved per date; for example, 7 dates at density 2 give a 1176px wide grid with 160px
	 * columns.
	 */
	private void updateGridLayout() {
		int count = dateList.size();
		//把dp值转换为单位值
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		int allWidth = (int) (84 * count * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		dateGridView.setLayoutParams(params);

		int itemWidth = (int) (80 * density);
		dateGridView.setColumnWidth(itemWidth);
		dateGridView.setHorizontalSpacing(0);
		dateGridView.setStretchMode(GridView.NO_STRETCH);
		dateGridView.setNumColumns(count);
	}

	/**
	 * Builds the hour ruler (25 labels, 00:00 to 24:00), the date strip, the live and calendar
	 * buttons and the record-type spinner. Without a start time, the playable range ends now and
	 * the ruler sits at now. With one, the ruler sits at selectedDate's time and the range is the
	 * whole day, unless that day is today.
	 */
	private void initDateViews() {
		dateScrollView = (HorizontalScrollView) findViewById(R.id.hs_date);
		dateAdapter = new GridViewAdapter(this);
		dateGridView = (GridView) findViewById(R.id.gridView);
		dateGridView.setAdapter(dateAdapter);
		dateGridView.setOnItemClickListener(new GridItemClickListener(this));
		timeRulesView = (TimeRulesView) findViewById(R.id.wheelview);
		timeRulesView.setOnWheelItemSelectedListener(new TimeRulesSelectListener(this));
		List<String> timeList = new ArrayList<>();
		for (int i = 0; i <= 24; i++) {
			if (i < 10) {
				timeList.add("0" + String.valueOf(i) + ":00");
			} else {
				timeList.add(String.valueOf(i) + ":00");
			}
		}
		timeRulesView.setItems(timeList);
		if (TextUtils.isEmpty(startTime)) {
			currentPosition = getRulerPosition(null);
			timeRulesView.setBetweenPosition(0.0f, currentPosition);
		} else {
			// Only the time of selectedDate is copied; getRulerPosition then drops the seconds, so
			// 14:30:45 gives 870 / 1440 ≈ 0.604.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, selectedDate.getHours());
			calendar.set(Calendar.MINUTE, selectedDate.getMinutes());
			calendar.set(Calendar.SECOND, selectedDate.getSeconds());
			currentPosition = getRulerPosition(calendar);
			if (isToday(selectedDate)) {
				timeRulesView.setBetweenPosition(0.0f, getRulerPosition(null));
			} else {
				timeRulesView.setBetweenPosition(0.0f, 1f);
			}
		}
		timeRulesView.selectIndex(currentPosition);

		//------------初始化最近的几天视图------------
		if (TextUtils.isEmpty(startTime)) {
			dateList = DateUtil.getDateList(new Date(System.currentTimeMillis()), true);
			selectedDate = dateList.get(0);
			updateGridLayout();
			dateAdapter.setCurrentPosition(0);
			dateAdapter.setData(dateList);
		} else {
			dateList = DateUtil.getDateList(selectedDate, false);
			updateGridLayout();
			dateAdapter.setData(dateList);
		}

		TextView realtimeText = (TextView) findViewById(R.id.tv_real_time);
		ImageView allTimeText = (ImageView) findViewById(R.id.tv_all_time);
		realtimeText.setOnClickListener(this);
		allTimeText.setOnClickListener(this);

		//视频录制类型
		Spinner spinner = (Spinner) findViewById(R.id.sp_video_type);
		//初始化数据源
		String[] recordTypes = getResources().getStringArray(R.array.video_type);
		//初始化适配器
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.stytle_spinner, recordTypes);
		adapter.setDropDownViewResource(R.layout.item_spinner);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new VideoTypeSpinnerListener(this));
	}

	/**
	 * 停止回放
	 *
	 * @param type 停止回放的类型
	 */
	private void stopPlayback(int type) {
		if (playerFragment != null) {
			stop_type = type;
			playerFragment.stopPlay();
		}
	}

	/**
	 * 初始化当天
	 */
	public void initCurrentDay(boolean isToday) {
		// The parameter only shadows the method as a variable, so isToday(selectedDate) still
		// calls the method. For today, the range ends at the current minute; true jumps to now and
		// false keeps the stored position, capped at now. For example, at 09:00 current is 540 /
		// 1440 = 0.375, so a stored 0.6 becomes 0.375.
		if (isToday(selectedDate)) {
			//如果为今天,直播状态
			Calendar calendar = Calendar.getInstance();
			int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60;
			minute += calendar.get(Calendar.MINUTE);
			float current = (float) minute / (float) (24 * 60);
			timeRulesView.setBetweenPosition(0.0f, current);
			if (isToday) {
				currentPosition = current;
			} else {
				currentPosition = Math.min(currentPosition, current);
			}
			//当前时间轴位置处开始播放
			playVideo(currentPosition);
		} else {
			//默认按照全天播放
			timeRulesView.setBetweenPosition(0.0f, 1.0f);
			//当前时间轴位置处开始播放
			playVideo(currentPosition);
		}
	}

	/**
	 * 播放视频
	 *
	 * @param p 视频播放所在全天的位置,播放的时间可以计算出来
	 */
	public void playVideo(float p) {
		//回放
		try {
			//判断是否为今天
			if (isToday(selectedDate)) {
				// On today, a position at or past now chooses live and snaps the ruler to now; an
				// earlier position plays back up to the present moment.
				if (p >= getRulerPosition(null)) {
					//直播
					play_type = 0;
					timeRulesView.selectIndex(getRulerPosition(null));
				} else {
					//回放
					play_type = 1;
					endTime = TimeFormat.formatDate("yyyy-MM-dd HH:mm:ss", new Date());
				}
			} else {
				//回放
				play_type = 1;
				// Other days play back to 23:59:59, set on a copy of selectedDate.
				Date endSelectedDate = new Date(selectedDate.getTime());
				endSelectedDate.setHours(23);
				endSelectedDate.setMinutes(59);
				endSelectedDate.setSeconds(59);
				endTime = sdf.format(endSelectedDate);
			}

			// Worked example: p = 0.604 gives e = 52185 seconds, so h = 14, m = 29 and s = 45; p =
			// 0.5 gives 12:00:00.
			if (play_type == 1) {
				//当前时间轴偏移量 e = p*24*60*60
				int e = (int) (24 * p * 60 * 60);
				//获取小时数
				int h = e / 60 / 60;
				//获取分钟数
				int m = e % 3600 / 60;
				//获取秒数
				int s = e % 60;

				//计算开始时间,拷贝一份selectedDate,时间直接更换到刚刚计算的时间
				Date startSelectedDate = new Date(selectedDate.getTime());

				startSelectedDate.setHours(h);
				startSelectedDate.setMinutes(m);
				startSelectedDate.setSeconds(s);
				startTime = sdf.format(startSelectedDate);

				//计算差值
				timeOffset = System.currentTimeMillis() - sdf.parse(startTime).getTime();
			} else {
				timeOffset = 0;
			}
			// 回放
			newFragment(play_type);
			timeRulesView.postDelayed(new PlayDelayRunnable(this), 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares year, month and day with currentDate; null counts as today.
	 */
	public boolean isToday(Date date) {
		if (date == null)//date为空,为直播状态
			return true;
		if (date.getYear() == currentDate.getYear() && date.getMonth() == currentDate.getMonth() && date.getDate() == currentDate.getDate()) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_real_time:
				if (play_type != 0)
					stopPlayback(TYPE_CLICK_REAL);
				break;
			case R.id.tv_all_time:
				stopPlayback(TYPE_PAUSE);
				startActivityForResult(new Intent(this, CaldroidSampleActivity.class), 0);
				break;
		}
	}

	/**
	 * 获取当前TimeRulesView的位置
	 *
	 * @param calendar calendar 默认是当前时间
	 */
	public float getRulerPosition(Calendar calendar) {
		try {
			if (calendar == null) {
				calendar = Calendar.getInstance();
			}
			int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60;
			minute += calendar.get(Calendar.MINUTE);
			return (float) minute / (float) (24 * 60);
		} catch (Exception e) {
			e.printStackTrace();
			timeRulesView.selectIndex(0.0f);
		}
		return 0f;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				switch (resultCode) {
					case 6:
						Date date = (Date) data.getExtras().getSerializable("DATE");
						dateList.clear();
						dateList = DateUtil.getDateList(date, false);
						updateGridLayout();
						dateAdapter.setData(dateList);
						if (date != null && !dateList.isEmpty()) {
							// 选中时间自动播放并显示
							scrollToDate(date);
							initCurrentDay(false);
						}
						break;
				}
				break;
		}
	}

	/**
	 * 日期视图滚动
	 *
	 * @param date 滚动到指定视图
	 */
	private void scrollToDate(Date date) {
		int width = dateGridView.getMeasuredWidth();
		if (date.getTime() > currentDate.getTime()) {
			//未来默认不会超过当天
			dateAdapter.setCurrentPosition(0);
			selectedDate = dateList.get(0);
			dateScrollView.scrollTo(0, 0);
		} else if (date.getYear() == currentDate.getYear() && date.getMonth() == currentDate.getMonth()) {
			//相同月份
			int day = currentDate.getDate() - date.getDate();
			switch (day) {

				case 0:
					//当天
					dateAdapter.setCurrentPosition(0);
					selectedDate = dateList.get(0);
					dateScrollView.scrollTo(0, 0);
					break;
				case 1:

					dateAdapter.setCurrentPosition(1);

					selectedDate = dateList.get(1);
					dateScrollView.scrollTo(width / 7, 0);
					break;
				case 2:
					dateAdapter.setCurrentPosition(2);
					selectedDate = dateList.get(2);
					dateScrollView.scrollTo(width / 7 * 2, 0);
					break;
				default:
					//平均滚动7个位置
					dateAdapter.setCurrentPosition(3);
					selectedDate = dateList.get(3);
					dateScrollView.scrollTo(width / 7 * 3, 0);
					break;

			}
		} else {
			dateAdapter.setCurrentPosition(3);
			selectedDate = dateList.get(3);
			// In another month, the offset is half the width plus 200 pixels instead of sevenths.
			dateScrollView.scrollTo(width / 2 + 200, 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPlayback(TYPE_PAUSE);
		playing = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientationChange(newConfig.orientation); // 获取屏幕方向
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			statusBarHeight = rect.top;
			orientationChange(getResources().getConfiguration().orientation);
			if (pendingAutoPlay) {
				pendingAutoPlay = false;
				playerFragment.startPlay();
			}
		}
	}

	/**
	 * 初始化标题栏
	 */
	public void initTitle() {
		titleLayout = (RelativeLayout) findViewById(R.id.include_play_video_title);

		ImageView backImg = (ImageView) findViewById(R.id.iv_inner_title_left);
		backImg.setOnClickListener(new BackClickListener(this));

		TextView titleTv = (TextView) findViewById(R.id.tv_inner_title_center);
		titleTv.setText(name);
	}

	/**
	 * 初始化视图
	 */
	@SuppressLint("NewApi")
	public void initView() {
		surfaceContainer = (LinearLayout) findViewById(R.id.ll_replace_surface);
		timeText = (TextView) findViewById(R.id.tv_time);
		timeText.setVisibility(View.GONE);
	}

	/**
	 * playerFragment points at the new fragment at once, before the transaction takes effect, so
	 * later calls go to the new one.
	 */
	public void newFragment(int type) {
		playerFragment = new PlayerFragment(type);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.ll_replace_surface, playerFragment);
		ft.commit();
	}

	/**
	 * 屏幕方向发生变化
	 */
	public void orientationChange(int orientation) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// "landscape"
			playerFragment.orientationChanged(false);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceContainer
					.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
			surfaceContainer.setLayoutParams(params);
			titleLayout.setVisibility(View.GONE);

			if (loopSwitchView != null) {
				loopSwitchView.setVisibility(View.GONE);
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// "portrait"
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			playerFragment.orientationChanged(true);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceContainer
					.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.height = screenWidth * 9 / 16;
			surfaceContainer.setLayoutParams(params);
			titleLayout.setVisibility(View.VISIBLE);
			if (loopSwitchView != null) {
				loopSwitchView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onSeekBarDrag(int dragProgress, int duration) {
		// A seek is only sent while the fragment reports it is playing. The percentage uses integer
		// arithmetic and guards against a zero duration; for example, dragProgress = 30 and
		// duration = 120 give 25.
		if (playerFragment.getPlayStatus() == PlayerFragment.PLAYSTATUS_PLAYING) {
			former = progress;
			target = dragProgress;
			SeekVodRequest request = new SeekVodRequest();
			if (duration != 0) {
				request.setFilePercent(target * 100 / duration);
			} else {
				request.setFilePercent(0);
			}
			// The seek is by percentage, so the time string is left empty.
			request.setSeekTime("");
			PersonManager.getPersonManager().doSeekVod(request);
		}
	}

	@Override
	public void startPlayResult(boolean success) {
		if (success) {
			playing = true;
			// The tick thread of an earlier start is ended, so only one posts time updates.
			if (timeThread != null) {
				timeThread.interrupt();
			}
			timeThread = new TimeThread();
			timeThread.start();
		} else {
			playing = false;
		}
	}

	@Override
	public void stopPlayResult() {
		playing = false;
		// In the real-time case the view returns to today. If that succeeds, it breaks out and resets
		// stop_type. If the list is empty, it returns early and leaves stop_type unchanged.
		switch (stop_type) {
			// A date click replays the chosen day at the current ruler position, capped at now for
			// today.
			case TYPE_CLICK_CAL:
				initCurrentDay(false);
				break;
			case TYPE_CLICK_REAL:
				// The rebuilt list is searched for currentDate's day, and that entry is
				// highlighted and selected.
				dateList = DateUtil.getDateList(new Date(System.currentTimeMillis()), true);
				for (int i = 0; i < dateList.size(); i++) {
					Date date = dateList.get(i);
					if (currentDate.getYear() == date.getYear() && currentDate.getMonth() == date.getMonth() && currentDate.getDate() == date.getDate()) {
						dateAdapter.setCurrentPosition(i);
						selectedDate = date;
						break;
					}
				}
				dateAdapter.setData(dateList);
				if (currentDate != null && !dateList.isEmpty()) {
					scrollToDate(currentDate);
					initCurrentDay(true);
					break;
				}
				return;
			case TYPE_CLICK_RULE:
				playVideo(currentPosition);
				break;
		}
		stop_type = TYPE_PAUSE;
	}

	@Override
	public void switchRecord(boolean isRecording) {
		iconResIds[0] = isRecording ? R.drawable.video_selected : R.drawable.video_normal;
		iconGalleryAdapter.setNeedAnim(false);
		iconGalleryAdapter.setRes(iconResIds);
	}

	@Override
	public void cutPicture(boolean success) {
		// Puts the normal snapshot icon back whether or not the capture worked, ending the
		// highlight set in imageItemClick.
		iconResIds[1] = R.drawable.take_photo_normal;
		iconGalleryAdapter.setNeedAnim(false);
		iconGalleryAdapter.setRes(iconResIds);
	}

	@Override
	public void switchSound(boolean soundOn) {
		iconResIds[2] = soundOn ? R.drawable.sound_on : R.drawable.sound_off;
		iconGalleryAdapter.setNeedAnim(false);
		iconGalleryAdapter.setRes(iconResIds);
	}

	@Override
	public void playFinishedCallBack() {

	}

	@Override
	public void showPTZ() {

	}

	@Override
	public StreamParams getPlayParams() {

		StreamParams params;
		if (play_type == 0) {
			//直播
			params = new StreamParams();
			params.setNid(nid);
			params.setCid(cid);
			params.setName(name);
			params.setPlayType(play_type);

			// The status is set by the first check that fails, in the order network, online
			// ("yes") and device status ("on"); it is 0 only when all three pass.
			if (ToolUtils.isNetworkAvailable(this)) {
				if ("yes".equals(deviceInfo.getOnline())) {
					if ("on".equals(deviceInfo.getDeviceStatus())) {
						params.setStatus(0);
					} else {
						params.setStatus(3);
					}
				} else {
					params.setStatus(2);
				}
			} else {
				params.setStatus(1);
			}
		} else if (play_type == 1) {
			//回放
			params = new StreamParams();
			params.setNid(nid);
			params.setCid(cid);
			params.setName(name);
			params.setRecordType(recordType);
			params.setStarttime(startTime);
			params.setEndtime(endTime);
			params.setPlayType(play_type);
			//-----------------------
			if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
				if (ToolUtils.isNetworkAvailable(this)) {
					params.setStatus(0);
				} else {
					params.setStatus(1);
				}
			} else {
				ToolUtils.showTip(this, R.string.tip_select_period);
				params.setStatus(4);
			}
		} else {
			params = new StreamParams();
		}


		return params;
	}

	@Override
	public void fileTotalTime(int totalTime) {

	}

	@Override
	public void playBackStop() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// "landscape"
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mHandler.sendEmptyMessageDelayed(5, 3000);
				return true;
			} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// "portrait"
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 搭配主线程操作界面
	 */
	public class TimeThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				while (playing) {
					Thread.sleep(1000 * 30);
					Date date = new Date(System.currentTimeMillis() - timeOffset);
					mHandler.post(new TimeTickRunnable(date));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows each date as an MM/dd label, red at currentPosition and grey elsewhere; -1 means no
	 * item is highlighted. setData stores the given list itself rather than a copy.
	 */
	public class GridViewAdapter extends BaseAdapter {
		List<Date> dates = new ArrayList<>();
		Context context;
		int currentPosition = -1;


		public GridViewAdapter(Context context) {
			super();
			this.context = context;
		}

		public void setCurrentPosition(int position) {
			currentPosition = position;
			notifyDataSetChanged();
		}


		public void setData(List<Date> dates) {
			this.dates = dates;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dates.size();
		}

		@Override
		public Object getItem(int position) {
			return dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_date_gridview, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			Date date = dates.get(position);
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.CHINESE);
			holder.dateText.setText(sdf.format(date));
			if (currentPosition == position) {
				holder.dateText.setTextColor(context.getResources().getColor(R.color.red_ff2400));
			} else {
				holder.dateText.setTextColor(context.getResources().getColor(R.color.gray_6));
			}
			return view;
		}

		public class ViewHolder {
			TextView dateText;

			public ViewHolder(View v) {
				dateText = (TextView) v.findViewById(R.id.textView);
			}

		}
	}

	/** 5: 竖屏后恢复传感器方向 */
	static class PlaybackHandler extends Handler {
		final PlayVideoActivity2 activity;

		PlaybackHandler(PlayVideoActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			}
		}
	}

	/**
	 * Records the centred icon so that clicks can check it, and has the adapter highlight it with
	 * animation.
	 */
	static class GalleryItemSelectListener implements AdapterView.OnItemSelectedListener {
		final PlayVideoActivity2 activity;

		GalleryItemSelectListener(PlayVideoActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			activity.selectedIconIndex = position;
			activity.iconGalleryAdapter.setNeedAnim(true);
			activity.iconGalleryAdapter.setSelectItem(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** 点中间的图标才执行 */
	static class GalleryItemClickListener implements AdapterView.OnItemClickListener {
		final PlayVideoActivity2 activity;

		GalleryItemClickListener(PlayVideoActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (activity.selectedIconIndex == position) {
				activity.imageItemClick(position);
			}
		}
	}

	/** 带开始时间进入时，延时选中该日期 */
	static class AutoPlayRunnable implements Runnable {
		final PlayVideoActivity2 activity;

		AutoPlayRunnable(PlayVideoActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.scrollToDate(activity.selectedDate);
		}
	}

	/** 选择日期：停止后按该日播放 */
	static class GridItemClickListener implements AdapterView.OnItemClickListener {
		final PlayVideoActivity2 activity;

		GridItemClickListener(PlayVideoActivity2 activity) {
			this.activity = activity;
		}

		/**
		 * Highlights and selects the tapped day, then stops; stopPlayResult with TYPE_CLICK_CAL
		 * replays that day.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.dateAdapter.setCurrentPosition(position);
			activity.selectedDate = activity.dateList.get(position);
			activity.stopPlayback(TYPE_CLICK_CAL);
		}
	}

	/** 时间轴：拖动时显示时间，停下后从该位置播放 */
	static class TimeRulesSelectListener implements TimeRulesView.OnWheelItemSelectedListener {
		final PlayVideoActivity2 activity;

		TimeRulesSelectListener(PlayVideoActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void onWheelItemSelected(TimeRulesView view, float position) {
			activity.timeText.setVisibility(View.GONE);
			// 今天直播时不能超过当前时间
			if (activity.isToday(activity.selectedDate) && position > activity.getRulerPosition(null)
					&& activity.play_type == 0) {
				view.selectIndex(activity.getRulerPosition(null));
			} else {
				activity.currentPosition = position;
				activity.stopPlayback(TYPE_CLICK_RULE);
			}
		}

		@Override
		public void onWheelItemChanged(TimeRulesView view, float position) {
			activity.timeText.setVisibility(View.VISIBLE);
			int seconds = Math.min((int) (position * 24 * 60 * 60), 24 * 60 * 60);
			activity.timeText.setText(String.format(Locale.CHINESE, "%02d:%02d:%02d",
					seconds / 3600, seconds % 3600 / 60, seconds % 60));
		}
	}

	/** 录像类型：0 智能，1 云存储，2 远程 */
	static class VideoTypeSpinnerListener implements AdapterView.OnItemSelectedListener {
		final PlayVideoActivity2 activity;

		VideoTypeSpinnerListener(PlayVideoActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			activity.recordType = recordTypeOf(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Spinner index 0 and index 2 use values from the SDK's VideoType enum; any other index gives
	 * 1.
	 */
	static int recordTypeOf(int position) {
		switch (position) {
			case 0:
				return TGClientSDK.VideoType.VIDEO_TYPE_INTELLIGENCE.getType();
			case 2:
				return TGClientSDK.VideoType.VIDEO_TYPE_RMOTE.getType();
			default:
				return 1;
		}
	}

	static class BackClickListener implements View.OnClickListener {
		final PlayVideoActivity2 activity;

		BackClickListener(PlayVideoActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** newFragment之后延时开始播放 */
	static class PlayDelayRunnable implements Runnable {
		final PlayVideoActivity2 activity;

		PlayDelayRunnable(PlayVideoActivity2 activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Starts whichever fragment is current when it runs, so a newer newFragment call made
			// during the delay gets started instead.
			activity.playerFragment.startPlay();
		}
	}

	/** 播放中把时间轴移到正在播放的时间 */
	class TimeTickRunnable implements Runnable {
		final Date date;

		TimeTickRunnable(Date date) {
			this.date = date;
		}

		@Override
		public void run() {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			currentPosition = getRulerPosition(calendar);
			timeRulesView.selectIndex(currentPosition);
		}
	}
}
