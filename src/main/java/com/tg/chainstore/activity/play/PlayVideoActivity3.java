/*
 * Plays one camera's live stream or its recordings through a PlayerFragment, steered by a date
 * strip and a seven-day time ruler. A ruler position is a fraction of 604800 seconds, which
 * getRulerPosition builds from a dateList index plus the time of day. Changes of what plays are
 * requested through stopPlay, which records a stop_type; the fragment then calls stopPlayResult,
 * which picks how to restart. Each start asks getPlayParams, where playType chooses live, AS
 * recordings or cloud recordings and finds the record under the ruler. Recording lists arrive
 * through the MsgService callback, bound in onResume and unbound in onPause; its handlers post
 * onto mHandler, which also runs a repeating tick that moves the ruler with playback.
 */
package com.tg.chainstore.activity.play;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import com.tg.chainstore.db.BlockRatio;
import com.tg.chainstore.entity.ASVideoInfo;
import com.tg.chainstore.entity.CloudVideoInfo;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.utils.DateUtil;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.PreferencesHelper;
import com.tg.chainstore.utils.TimeFormat;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.TimeRulesView;
import com.tg.chainstore.view.loopview.ImageGalleryAdapter;
import com.tg.chainstore.view.loopview.LoopRotarySwitchView;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.req.CloudStorageRequest;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.SendVideoListRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As the fragment's PlayCallback this activity answers getPlayParams before each start and
 * receives the start, stop, finish, file-length, record, photo and sound callbacks that drive the
 * state below.
 */
public class PlayVideoActivity3 extends BaseActivity implements View.OnClickListener, PlayerFragment.PlayCallback {
    TextView timeTextView;
    TimeRulesView timeRulesView;
    /**
     * Ruler position as a fraction of the seven-day strip: 0.5 is 302400 seconds, which is day
     * index 3 at 12:00:00.
     */
    float currentProgress = 0;
    /**
     * Set true by a successful startPlayResult and false by stopPlayResult, a failed start or
     * onPause.
     */
    private boolean playing;
    /**
     * Read in onCreate as a "yyyy-MM-dd HH:mm:ss" string, passed through TimeFormat.getOffsetTime
     * with -150 and then parsed with sdf.
     */
    public static final String EXTRA_PLAY_START_TIME = "EXTRA_PLAY_START_TIME";
    HorizontalScrollView dateScrollView;
    /**
     * Captured once in onCreate and not reassigned anywhere in this class; isToday, scrollDateTo
     * and reloadToday compare against it.
     */
    private Date todayDate;
    GridView dateGridView;
    GridViewAdapter dateAdapter;
    Date selectedDate;
    /**
     * Index i is day i of the ruler. The ruler arithmetic divides by seven days of seconds and
     * clamps to index 6, so positions line up with the dates only when the list holds seven
     * entries.
     */
    List<Date> dateList = new ArrayList<>();
    /**
     * Formatted "yyyy-MM-dd HH:mm:ss" bounds of what is to be played: the intent time and end of
     * that day at first, later the range of the record chosen by the find methods.
     */
    private String startTime = "", endTime = "";
    PlayerFragment playerFragment;
    protected String name;
    protected long nid;
    protected int cid;
    /**
     * The three gallery icons, in the order imageItemClick handles them: record, photo, sound.
     * switchRecord, cutPicture and switchSound swap the entries and push the array back to the
     * adapter.
     */
    private int[] iconResIds = new int[]{R.drawable.selector_cbx_is_recording, R.drawable.take_photo_normal,
            R.drawable.sound_on};
    LoopRotarySwitchView rotarySwitchView;
    ImageGalleryAdapter galleryAdapter;
    /**
     * Index of the gallery item currently centred; a tap acts only on this item.
     */
    int galleryIndex = 0;
    /**
     * 是否是点击实时
     */
    public static final int TYPE_CLICK_REAL = 2;
    /**
     * 是否是点击历史事件
     */
    public static final int TYPE_CLICK_RULE = 3;
    /**
     * 是否是点击日历
     */
    public static final int TYPE_CLICK_CAL = 1;
    /**
     * 默认停止
     */
    public static final int TYPE_PAUSE = 0;
    /**
     * 点击历史事件选择项
     */
    public static final int TYPE_CHOOSE_HISTORY = 6;
    /**
     * 自动播放下一个云录像
     */
    public static final int TYPE_PLAY_NEXT_CLOUD = 4;
    /**
     * 自动播放下一个AS录像
     */
    public static final int TYPE_PLAY_NEXT_AS = 5;
    /**
     * Reason for the pending stop. stopPlay sets it before asking the fragment to stop, and
     * stopPlayResult reads it to decide how to restart, then resets it to TYPE_PAUSE.
     */
    protected int stop_type = TYPE_PAUSE;
    // 默认播放类型是实时
    protected int play_type = TYPE_PAUSE;
    protected int progress = 0;
    /**
     * target keeps the last seek position given to onSeekBarDrag(int, int), and former the value
     * progress had at that moment.
     */
    protected int target = 0;
    protected int former = 0;
    private RelativeLayout titleLayout;
    private LinearLayout surfaceContainer;
    /**
     * Lets the first window focus start playback exactly once.
     */
    private boolean firstFocus = true;
    private DeviceInfo deviceInfo;
	/**
	 * Top of the visible window frame, refreshed each time the window gains focus.
	 */
	int statusBarTop = 0;
	MsgService msgService;
	MsgService.MyBinder msgBinder;
    protected PreferencesHelper helper;
    /**
     * Replaced wholesale by each cloud query result and sorted by start time before use.
     */
    List<CloudVideoInfo> cloudVideos = new ArrayList<CloudVideoInfo>(); // 云录像
    /**
     * Shared formatter for the full timestamp strings used in onCreate and the block builders.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    /**
     * 录像类型，默认智能录像
     */
    private int recordType = 1;
    /**
     * Replaced by each AS query result and kept in the order received; the search methods return
     * the first match in this order.
     */
    List<ASVideoInfo> asVideos = new ArrayList<ASVideoInfo>(); // AS录像
    /**
     * 录像来源：1=云录像，2=AS录像
     */
    private int historyType = 1;
    /**
     * Cloud file to play when play_type is 2; set by findCloudRecordAt or findNextCloudRecord.
     */
    private int fileId = -1;
    /**
     * True when the chosen ruler time, or the next-record search, hit a known record.
     * getPlayParams reports status 4 when it is false and a list exists.
     */
    boolean inTime = false;
    /**
     * Milliseconds from the start of the chosen cloud record to the ruler time;
     * onSeekBarDrag(long) turns it into a percentage seek after playback starts.
     */
    private long seekOffset = -1;
    /**
     * Wall-clock time the cloud playback corresponds to at its start; the ruler tick adds the
     * fragment's playTime to it.
     */
    private String cutTime = "";

    /** 录像总时长 */
    private int fileTotalTime = 0;
    /** 标志位，用于确定播放完成之后是否播放下一个视频 */
    boolean playingNext = false, firstVideoList = true, resSuccess = false;
    /**
     * 0 requests intelligent recordings, 1 cloud storage, 2 remote recordings, as mapped in
     * requestVideoList.
     */
    int spinnerType = 0;
	/** 是否在进度条拖动 */
	boolean wheelDragging;
	/**
	 * Set when a seek request is sent, which makes the ruler tick run every second and use
	 * startTime as its base; cleared when a start needs no seek.
	 */
	private boolean seeking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate, so the window is created with the
        // full-sensor setting.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_test2);

        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
        // Physical width in pixels at creation, before any rotation.
        screenWidth = outMetrics.widthPixels;

        Intent intent = getIntent();
        // The caller must supply a serialized DeviceInfo under "device_info"; name, nid and cid
        // are taken from it, and it is reused for status checks and the chart screen.
        deviceInfo = (DeviceInfo) intent.getSerializableExtra("device_info");
        name = deviceInfo.getDeviceName();
        nid = deviceInfo.getNid();
        cid = deviceInfo.getCid();
        /** 保存和加载文件存储 */
        helper = new PreferencesHelper(this);
        // 使屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        startTime = intent.getStringExtra(EXTRA_PLAY_START_TIME);
        if (!TextUtils.isEmpty(startTime)) {
            startTimeGiven = true;
            // startTimeGiven tells scrollDateTo to keep this time on the ruler instead of
            // resetting it to now or to midnight.
            startTime = TimeFormat.getOffsetTime(startTime, -150);

            Date date = null;
            try {
                date = sdf.parse(startTime);
                // Only this first parsed Date is moved to 23:59:59 to form endTime; selectedDate
                // is parsed again below so it keeps the requested time of day.
                date.setHours(23);
                date.setMinutes(59);
                date.setSeconds(59);
                endTime = sdf.format(date);
                selectedDate = sdf.parse(startTime);
                // 跳转选择的位置
                play_type = 1;
                // 生成日期
                dateList = DateUtil.getDateList(selectedDate, false);
            } catch (ParseException e) {
                // If parsing fails, play_type, endTime, selectedDate and dateList keep their
                // initial values, so the date list stays empty.
                e.printStackTrace();
            }
        } else {
            // 生成日期
            dateList = DateUtil.getDateList(new Date(System.currentTimeMillis()), true);
        }
        // 保存今天日期
        todayDate = new Date();
        // initTitle and initView must run before the listeners below, because they assign
        // titleLayout, surfaceContainer and timeTextView.
        initTitle();
        initView();
        dateScrollView = (HorizontalScrollView) findViewById(R.id.hs_date);

        dateAdapter = new GridViewAdapter(this);
        dateGridView = (GridView) findViewById(R.id.gridView);
        dateGridView.setAdapter(dateAdapter);
        dateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A date tap only marks the date and stops playback; stopPlayResult sees
                // TYPE_CLICK_CAL and calls initCurrentDay, which moves the ruler and starts
                // playing.
                dateAdapter.setSelectedPosition(position);
                // 设置选择日期
                selectedDate = dateList.get(position);
                resSuccess = false;
                stopPlay(TYPE_CLICK_CAL);
            }
        });

        timeRulesView = (TimeRulesView) findViewById(R.id.wheelview);
        DisplayMetrics outMetric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetric);

        int displayWidth = outMetric.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) timeRulesView.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The ruler is 5/16 of the display width tall: 1080 px wide gives 5400 / 16 = 337 px.
        lp.height = (displayWidth * 5) / 16;
        timeRulesView.setLayoutParams(lp);

        timeRulesView.setOnWheelItemSelectedListener(new TimeRulesView.OnWheelItemSelectedListener() {

            @Override
            public void onWheelItemSelected(TimeRulesView view, float position) {
            	// Called when a drag ends: hides the floating time label and clears the drag and
            	// auto-next flags so the next start searches from the new ruler position.
            	timeTextView.setVisibility(View.GONE);
            	wheelDragging = false;
                inTime = false;
                playingNext = false;

                // 单纯拖动时间轴
                // 播放实时界面停留位置不能超过当前时间
                if (isToday(selectedDate) && position > getRulerPosition(null) && play_type == TYPE_PAUSE) {
                    timeRulesView.selectIndex(getRulerPosition(null));
                } else {
                    currentProgress = position;
                    // Other releases store the position and stop; stopPlayResult waits two
                    // seconds, then plays at currentProgress.
                    stopPlay(TYPE_CLICK_RULE);
                }
            }

			@SuppressLint("SetTextI18n")
			@Override
            public void onWheelItemChanged(TimeRulesView view, float position) {
            	// While dragging, wheelDragging makes the ruler tick skip its updates so it does
            	// not fight the finger.
            	wheelDragging = true;
            	timeTextView.setVisibility(View.VISIBLE);

                // Converts the fraction to seconds into the week: 0.5 gives 302400 s, day 3, and
                // 43200 s into that day, shown as 12:00:00.
                float weekSeconds = 7.0F * (position * 86400.0F);
                int dayPosition = (int) (weekSeconds / 86400.0F);
                int dayTimeSecondPosition = (int) (weekSeconds % 86400.0F);

                // 当到24:00时，此时是第二天的0点，而不是第一天的24点
                if (dayPosition > 6) {
                    dayPosition = 6;
                    dayTimeSecondPosition = 24 * 60 * 60;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateList.get(dayPosition));

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int days = calendar.get(Calendar.DAY_OF_MONTH);

                // Calendar months start at 0, so one is added for the label.
                month += 1;

                int hour = dayTimeSecondPosition / (60 * 60);

                int minute = dayTimeSecondPosition % (60 * 60) / 60;

                int second = dayTimeSecondPosition % 60;

                timeTextView.setText(year + "年" + month + "月" + days + "号" + " - "
                        + (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":"
                        + (minute < 10 ? "0" + minute : String.valueOf(minute)) + ":"
                        + (second < 10 ? "0" + second : String.valueOf(second)));

                if (selectedDate.getMonth() != month
                        || selectedDate.getDate() != days) {
                    selectedDate = dateList.get(dayPosition);

                    // 日期移动
                    int itemWidth = dateGridView.getMeasuredWidth();
                    dateAdapter.setSelectedPosition(dayPosition);
                    selectedDate = dateList.get(dayPosition);
                    int scrollX = itemWidth / 7 * dayPosition;
                    dateScrollView.scrollTo(scrollX, 0);

                }
            }
        });

        // One label per hour for each date plus a closing "24:00", so seven dates give 169 ticks.
        timeRulesView.setItems(buildTimeItems());
        // 定位当前时间
		if (TextUtils.isEmpty(startTime)) {
			// With no given start time the ruler opens on the current moment; otherwise on the
			// given date and time, which getRulerPosition then matches against dateList by month and day.
			currentProgress = getRulerPosition(null);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(selectedDate);
			calendar.set(Calendar.HOUR_OF_DAY, selectedDate.getHours());
			calendar.set(Calendar.MINUTE, selectedDate.getMinutes());
			calendar.set(Calendar.SECOND, selectedDate.getSeconds());
			currentProgress = getRulerPosition(calendar);
		}
        // Moves the ruler to the chosen position without triggering a stop.
        timeRulesView.selectIndex(currentProgress);

        if (TextUtils.isEmpty(startTime)) {
            if (dateList.size() > 0) {
                // With no start time the last date of the list is selected, which is where the
                // ruler was placed by getRulerPosition(null).
                selectedDate = dateList.get(dateList.size() - 1);
            }
            updateDateGrid();
            dateAdapter.setData(dateList);
        } else {
            updateDateGrid();
            dateAdapter.setData(dateList);
        }

        TextView tvRealTime = (TextView) findViewById(R.id.tv_real_time);
        ImageView tvAllTime = (ImageView) findViewById(R.id.tv_all_time);
        tvRealTime.setOnClickListener(this);
        tvAllTime.setOnClickListener(this);

        final Spinner spinner = (Spinner) findViewById(R.id.sp_video_type);
        // Device type 1 hides the type spinner, shows a cloud-storage button and queries cloud
        // recordings at once, without a loading dialog.
        if (deviceInfo.getDeviceType() == 1) {
            spinner.setVisibility(View.GONE);
            TextView cloudStorage = (TextView) findViewById(R.id.tv_cloud_storage);
            cloudStorage.setVisibility(View.VISIBLE);
            cloudStorage.setOnClickListener(this);
            spinnerType = 1;
            requestVideoList(true);
        }
        String[] mItems = getResources().getStringArray(R.array.video_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.stytle_spinner, mItems);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        // The spinner's first selection comes from its own initial layout; the listener below
        // handles that case apart from later user choices.
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerType = position;
                // The first selection requests the list after one second with no loading dialog.
                // Later choices stop playback with TYPE_CHOOSE_HISTORY, which stopPlayResult does
                // not restart; the query result restarts it through message 6.
                if (firstVideoList) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            requestVideoList(firstVideoList);
                            firstVideoList = false;
                        }
                    }, 1000);
                } else {
                    stopPlay(TYPE_CHOOSE_HISTORY);
                    requestVideoList(firstVideoList);
                    firstVideoList = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        timeTextView.setVisibility(View.GONE);

        Gallery gallery = (Gallery) findViewById(R.id.bottomGallery);
        galleryAdapter = new ImageGalleryAdapter(PlayVideoActivity3.this);
        assert gallery != null;
        gallery.setAdapter(galleryAdapter);
        gallery.setSpacing(50);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Tracks which icon is centred and animates the selection highlight onto it.
                galleryIndex = position;
                galleryAdapter.setNeedAnim(true);
                galleryAdapter.setSelectItem(galleryIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a side item only centres it; a second tap on the centred item runs the
                // action.
                if (galleryIndex == position) {
                    imageItemClick(position);
                }
            }
        });
        // Picks the middle icon: three icons give index 1, four would also give 1.
        galleryIndex = iconResIds.length % 2 != 0 ? iconResIds.length / 2 : iconResIds.length / 2 - 1;
        gallery.setSelection(galleryIndex);
        galleryAdapter.setNeedAnim(true);
        galleryAdapter.setRes(iconResIds);
        // The fragment is created with play_type, which is 1 when a start time was given and
        // parsed and 0 otherwise.
        playerFragment = new PlayerFragment(play_type);

        getFragmentManager().beginTransaction().replace(R.id.ll_replace_surface, playerFragment).commit();

        if (!TextUtils.isEmpty(startTime)) {
            // 刷新日期
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollDateTo(selectedDate);
                }
            }, 1000);
        }
		// Posting to the surface container runs after its layout, when the fragment is attached,
		// and starts playback muted.
		surfaceContainer.post(new Runnable() {
			@Override
			public void run() {
				if (playerFragment != null) {
					playerFragment.switchSoundWithCheckBox(false);
				}
			}
		});
	}

    /**
     * Consumed once by scrollDateTo, which then resets it, so only the first scroll keeps the
     * intent's time.
     */
    private boolean startTimeGiven;

	/**
	 * 根据Type类型获取录像列表
	 */
    private void requestVideoListOfType(boolean init, int type) {
        // Queries the whole range of the strip, from the first date at 00:00:00 to the last at
        // 23:59:59; dateList must not be empty, since get(0) is called unconditionally.
        SendVideoListRequest request = new SendVideoListRequest();
        request.setDeviceid(nid);
        request.setCid(cid);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
        request.setStarttime(sdf.format(dateList.get(0)) + " 00:00:00");
        request.setEndtime(sdf.format(dateList.get(dateList.size() - 1)) + " 23:59:59");
        // Only user-driven requests (init false) show the loading dialog; the result returns
        // asynchronously through the service callback.
        if (!init) {
            request.setLoadingDialog(LoadingDialog.getInstance(
                    this, getString(R.string.querying)));
        }
        request.setType(type);
        PersonManager.getPersonManager().doSendVideoListReq(request);
    }

	/**
	 * 根据下拉框选择的类型获取录像列表
	 */
    private void requestVideoList(boolean init) {
        // Spinner values other than 0, 1 and 2 send no request.
        if (spinnerType == 0) {
            requestVideoListOfType(init, TGClientSDK.VideoType.VIDEO_TYPE_INTELLIGENCE.getType());
        } else if (spinnerType == 1) {
            CloudStorageRequest request = new CloudStorageRequest();
            request.setIpcId(nid);
            request.setCameraId(cid);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
            request.setBeginTime(sdf.format(dateList.get(0)) + " 00:00:00");
            request.setEndTime(sdf.format(dateList.get(dateList.size() - 1)) + " 23:59:59");
            // Cloud queries use fixed record type 1 and type 0; the same day range as
            // requestVideoListOfType is sent.
            request.setRecordType(1);
            request.setType(0);
            if (!init) {
                request.setLoadingDialog(LoadingDialog.getInstance(this, getString(R.string.querying)));
            }
            PersonManager.getPersonManager().doCloudStorageQuery(request);
        } else if (spinnerType == 2) {
            requestVideoListOfType(init, TGClientSDK.VideoType.VIDEO_TYPE_RMOTE.getType());
        }
    }

    public void imageItemClick(int position) {
        switch (position) {
            case 0:
                // record
                playerFragment.recordVideo();
                break;
            case 1:
                // camera
                iconResIds[1] = R.drawable.take_photo_selected;
                // Disables the gallery animation so swapping an icon does not replay the selection
                // effect.
                galleryAdapter.setNeedAnim(false);
                galleryAdapter.setRes(iconResIds);
                playerFragment.cutPicture();
                break;
            case 2:
                // Requests the opposite of the current icon: if it is not sound_on, sound is
                // turned on. The icon itself changes only when the fragment answers through
                // switchSound.
                playerFragment.switchSoundWithCheckBox(iconResIds[2] != R.drawable.sound_on);
                break;
            default:
                break;
        }
    }

    /**
     * Lays the dates out as one row whose total width is 84 dp per date while each column is 80
     * dp: seven dates at density 3 give a 1764 px wide grid of 240 px columns.
     */
    private void updateDateGrid() {
        int itemViewWidth = 84;
        int columnWidth = 80;
        int horizontalSpace = 0;
        int numColumns = dateList.size();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float density = dm.density;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (numColumns * itemViewWidth * density),
                LinearLayout.LayoutParams.MATCH_PARENT);
        dateGridView.setLayoutParams(params);
        dateGridView.setColumnWidth((int) (columnWidth * density));
        dateGridView.setHorizontalSpacing(horizontalSpace);
        dateGridView.setStretchMode(GridView.NO_STRETCH);
        dateGridView.setNumColumns(numColumns);
    }

    /**
     * Labels are repeated for each date in dateList; the loop variable only counts iterations.
     */
    private List<String> buildTimeItems() {
        List<String> dayLabels = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            String time = String.valueOf(i) + "：00";
            if (i < 10) {
                time = "0" + time;
            }
            dayLabels.add(time);
        }
        List<String> result = new ArrayList<String>();
        for (Object date : dateList) {
            result.addAll(dayLabels);
        }
        // The final tick marks the end of the last day, so the label count is one more than 24 per
        // date.
        result.add("24:00");
        return result;
    }

    /**
     * Does nothing without a fragment. stop_type must be set before stopPlay, because the
     * fragment's stopPlayResult callback dispatches on it.
     */
    private void stopPlay(int type) {
        if (playerFragment != null) {
            stop_type = type;
            playerFragment.stopPlay();
        }
    }

    public void initCurrentDay(boolean isListener) {
        // Today plays from the current moment, and playType then selects live and snaps the ruler.
        // Another day plays from selectedDate's own time of day, with the ruler moved there first.
        if (isToday(selectedDate)) {
            currentProgress = getRulerPosition(null);
            playVideo(currentProgress);
        } else {
            Calendar cl = Calendar.getInstance();
            cl.setTime(selectedDate);
            currentProgress = getRulerPosition(cl);
            timeRulesView.selectIndex(currentProgress);
            playVideo(currentProgress);
        }
    }

    /**
     * Clamps progress on today so the ruler does not pass the current moment, unless isListener
     * forces it to now. The fraction is of the seven-day strip, as from getRulerPosition.
     */
    public void clampProgressToNow(boolean isListener) {
        if (isToday(selectedDate)) {
            Calendar cl = Calendar.getInstance();
            // With the ruler at 0.9 and now at 0.8, the non-listener path lowers progress to 0.8;
            // a position before now is left as it is.
            float rate = getRulerPosition(cl);
            if (isListener) {
                currentProgress = rate;
            } else {
                currentProgress = Math.min(currentProgress, rate);
            }
        }
    }

    public void playVideo(float position) {
        // The stopped state is taken as idle; playback only starts from that state.
        if (playerFragment != null && playerFragment.playStatus == PlayerFragment.PLAYSTATUS_STOP) {
            try {
                // playType fills play_type and the record fields before the fragment's type is set
                // and it starts; the fragment's later getPlayParams call runs playType again from
                // currentProgress.
                playType(position, false);
                switchPlayType(play_type);
                playerFragment.startPlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断播放的是录像还是实时
     * @param position 时间轴位置
     * @param isNext 为true时不进行inTime赋值
     * @return 播放类型：0=实时，1=AS录像，2=云录像
     */
    public int playType(float position, boolean isNext) {
        try {
            if (isToday(selectedDate)) {
                // On today a position at or past now means live, and the ruler is pulled back to
                // now.
                if (position >= getRulerPosition(null)) {
                    play_type = 0;
                    timeRulesView.selectIndex(getRulerPosition(null));
                } else {
                    play_type = 1;
                }
            } else {
                play_type = 1;
            }
            if (play_type == 1) {
                // Same seconds conversion as the drag label: 0.75 gives 453600 s, and 453600 %
                // 86400 = 21600, so 06:00:00.
                float weekSeconds = position * 86400.0F * 7.0F;
                int dayTimeSecondPosition = (int) (weekSeconds % 86400.0F);
                // 当到24:00时，此时是第二天的0点，而不是第一天的24点
                if ((int) (weekSeconds / 86400.0F) > 6) {
                    dayTimeSecondPosition = 24 * 60 * 60;
                }
                int hour = dayTimeSecondPosition / (60 * 60);
                int minute = dayTimeSecondPosition % (60 * 60) / 60;
                int second = dayTimeSecondPosition % 60;
                // Time of day from the ruler applied to selectedDate, not to the ruler's day
                // index.
                Date date = new Date(selectedDate.getTime());
                date.setHours(hour);
                date.setMinutes(minute);
                date.setSeconds(second);
                // historyType reflects the last list received: 1 cloud (the default), 2 AS. With
                // isNext true, the record already picked by playNextVideo is kept and inTime is
                // not recomputed.
                if (historyType == 1) {
                    play_type = 2;
                    if (!isNext) {
                    	// 会寻找onSeekBar的准确位置
                        inTime = findCloudRecordAt(date);
                    }
                } else if (historyType == 2) {
                    play_type = 1;
                    if (!isNext) {
                        inTime = findAsRecordAt(date);
                    }
                }
            }
        } catch (Exception e) {
            // On an exception play_type keeps whatever value was reached before it and is still
            // returned.
            e.printStackTrace();
        }
        return play_type;
    }

    /**
     * 在AS录像中寻找录像时间段
     * @param date
     * @return
     */
    private boolean findAsRecordAt(Date date) {
        // Half-open match, start inclusive and end exclusive. AS playback starts at the requested
        // moment itself: a record 10:00:00–10:30:00 and a date at 10:15:00 give startTime 10:15:00
        // and that record's end. Entries that fail to parse are skipped.
        boolean result = false;
        long time = date.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0; i < asVideos.size(); i++) {
            try {
                long start = sdf.parse(asVideos.get(i).getStartTime()).getTime();
                long end = sdf.parse(asVideos.get(i).getEndTime()).getTime();
                if (time >= start && time < end) {
                    startTime = sdf.format(date);
                    endTime = asVideos.get(i).getEndTime();
                    recordType = asVideos.get(i).getRecordType();
                    result = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Cloud playback starts at the file beginning, so the requested moment is kept as an offset: a
     * record 10:00:00–10:30:00 and a date at 10:15:00 give seekOffset 900000 ms and cutTime
     * 10:15:00, applied after the stream starts.
     */
    private boolean findCloudRecordAt(Date date) {
        boolean result = false;
        long time = date.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0; i < cloudVideos.size(); i++) {
            try {
                long start = sdf.parse(cloudVideos.get(i).getStartTime()).getTime();
                long end = sdf.parse(cloudVideos.get(i).getEndTime()).getTime();
                if (time >= start && time < end) {
                    startTime = cloudVideos.get(i).getStartTime();
                    endTime = cloudVideos.get(i).getEndTime();
                    fileId = cloudVideos.get(i).getId();
                    seekOffset = time - start;
                    cutTime = sdf.format(date);
                    result = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A null date counts as today. Compares year, month and day in local time against todayDate
     * captured at creation.
     */
    public boolean isToday(Date date) {
        return date == null || date.getYear() == todayDate.getYear() && date.getMonth() == todayDate.getMonth()
                && date.getDate() == todayDate.getDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_real_time:
                // Only acts when not already live; stopPlayResult then runs reloadToday.
                if (play_type != TYPE_PAUSE) {
                    stopPlay(TYPE_CLICK_REAL);
                }
                break;
            case R.id.tv_all_time:
                // Stops and opens the calendar picker; a result code of 6 for request 0 is handled
                // in onActivityResult.
                stopPlay(TYPE_PAUSE);
                Intent intent = new Intent(this, CaldroidSampleActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_cloud_storage:
                // Stops with TYPE_CHOOSE_HISTORY, which is not restarted on its own; the new
                // list's callback restarts playback.
                stopPlay(TYPE_CHOOSE_HISTORY);
                requestVideoList(false);
                break;
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_inner_title_right:
                // Makes onResume reload today when the user returns from the chart. The case falls
                // through into default, which only breaks.
                openingChart = true;
                intent = new Intent(this, ThermodynamicChartActivity.class);
                intent.putExtra("device_info", deviceInfo);
                startActivity(intent);
            default:
                break;
        }
    }

    /**
     * Finds the dateList entry with the same month and day, ignoring the year, and adds the time
     * of day. Index 2 at 13:30:15 gives (172800 + 48615) / 604800 ≈ 0.3661. A null calendar means
     * now.
     */
    public float getRulerPosition(Calendar calendar) {
        try {
            int dayStartSeconds = 0;
            int hourMinutes = 0;
            int minuteSeconds = 0;
            int secondOfDay = 0;

            int startIndex = -1;
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            for (int i = 0; i < dateList.size(); i++) {
                Calendar c = Calendar.getInstance();
                c.setTime(dateList.get(i));
                if (c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                        && c.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                    startIndex = i;
                    break;
                }
            }
            // With no matching date the index stays -1, so the result drops below zero: noon gives
            // (-86400 + 43200) / 604800 ≈ -0.071.
            dayStartSeconds = 24 * 60 * 60 * startIndex;
            hourMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60;
            minuteSeconds = (hourMinutes + calendar.get(Calendar.MINUTE)) * 60;
            secondOfDay = calendar.get(Calendar.SECOND) + minuteSeconds;
            // 一周共 604800 秒
            return (float) (dayStartSeconds + secondOfDay) / 604800.0F;
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the ruler is reset to its start as well as returning 0.
            timeRulesView.selectIndex(0);
            return 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 6) {
            // The picker must return a non-null Intent with a "DATE" extra when it answers with
            // result 6.
            Date date = (Date) data.getExtras().getSerializable("DATE");
            // 生成日期
            dateList.clear();
            dateList = DateUtil.getDateList(date, false);

            // The new date list may differ in size, so the grid columns are recomputed before the
            // adapter gets the data.
            updateDateGrid();

            dateAdapter.setData(dateList);

            if (date != null && !dateList.isEmpty()) {
                // 刷新进度
                scrollDateTo(date);
                // The recordings are requested for the new range with a loading dialog;
                // scrollDateTo above has already placed the ruler.
                resSuccess = true;
                // 选择日期后需要重新获取该时间段的录像
                requestVideoList(false);
            }
        }
    }

    /**
     * Maps a date to a strip position counted from the end of dateList, so the list must hold at
     * least four dates. Each scroll offset is a multiple of one seventh of the grid's measured
     * width.
     */
    private void scrollDateTo(Date date) {
        int itemWidth = dateGridView.getMeasuredWidth();
        Calendar calendar = Calendar.getInstance();
        // A date after todayDate selects the last entry.
        if (date.getTime() > todayDate.getTime()) {
            dateAdapter.setSelectedPosition(dateList.size() - 1);
            selectedDate = dateList.get(dateList.size() - 1);
            int scrollX = itemWidth / 7 * 7;
            dateScrollView.scrollTo(scrollX, 0);
        } else {
            if (date.getYear() == todayDate.getYear() && date.getMonth() == todayDate.getMonth()) {
                // Within the same month, the day difference chooses the entry: today on the 15th
                // and a date on the 13th give 2, so the third-from-last entry.
                int daysBack = todayDate.getDate() - date.getDate();
                switch (daysBack) {
                    case 0:// 当天时间
                        dateAdapter.setSelectedPosition(dateList.size() - 1);
                        selectedDate = dateList.get(dateList.size() - 1);
                        int scrollX = itemWidth / 7 * 7;
                        dateScrollView.scrollTo(scrollX, 0);
                        // Today resets the ruler to now unless the intent's start time must be
                        // kept.
                        if (!startTimeGiven) currentProgress = getRulerPosition(null);
                        break;
                    case 1:// 昨天的时间
                        dateAdapter.setSelectedPosition(dateList.size() - 2);
                        selectedDate = dateList.get(dateList.size() - 2);
                        scrollX = itemWidth / 7 * 5;
                        dateScrollView.scrollTo(scrollX, 0);

                        break;
                    case 2:// 前天时间
                        dateAdapter.setSelectedPosition(dateList.size() - 3);
                        selectedDate = dateList.get(dateList.size() - 3);
                        scrollX = itemWidth / 7 * 4;
                        dateScrollView.scrollTo(scrollX, 0);
                        break;
                    default:
                        dateAdapter.setSelectedPosition(dateList.size() - 4);
                        selectedDate = dateList.get(dateList.size() - 4);
                        scrollX = itemWidth / 7 * 3;
                        dateScrollView.scrollTo(scrollX, 0);

                        break;
                }
            } else {
                // A date in another month or year selects index 3.
                dateAdapter.setSelectedPosition(3);
                selectedDate = dateList.get(3);
                int scrollX = itemWidth / 7 * 3;
                dateScrollView.scrollTo(scrollX, 0);
            }
        }

        // Without a given start time, a past day opens at its midnight and today or later opens at
        // now, switching to live and starting playback if the fragment is stopped. A given start
        // time is kept this once and the flag is cleared.
        if (!startTimeGiven) {
            if (date.getTime() <= todayDate.getTime() && !isToday(date)) {
                calendar.setTime(date);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                currentProgress = getRulerPosition(calendar);
            } else {
                currentProgress = getRulerPosition(null);
                play_type = TYPE_PAUSE;
                playVideo(currentProgress);
            }
        } else {
            startTimeGiven = false;
        }
        timeRulesView.selectIndex(currentProgress);
    }

    /**
     * Turns each AS record into a ruler span. Starts before the first date clamp to 0 and ends
     * after the last date clamp to 1; a record from day 2 23:00 to day 3 01:00 gives about 0.4226
     * to 0.4345. Records that fail to parse add no span, and the whole set replaces the ruler's
     * spans.
     */
    private void buildAsBlocks() {
        List<BlockRatio> blockList = new ArrayList<BlockRatio>();
        for (int i = 0; i < asVideos.size(); i++) {
            try {
                BlockRatio br = new BlockRatio();
                Date startDate = sdf.parse(asVideos.get(i).getStartTime());
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                int startDay = cal.get(Calendar.DAY_OF_MONTH);
                int startMonth = cal.get(Calendar.MONTH) + 1;

                cal.setTime(dateList.get(0));
                int firstMonth = cal.get(Calendar.MONTH) + 1;
                int firstDay = cal.get(Calendar.DAY_OF_MONTH);
                // Month and day are compared without the year.
                if (startMonth < firstMonth) {
                    br.setBlockStart(0);
                } else if (startMonth == firstMonth && startDay < firstDay) {
                    br.setBlockStart(0);
                } else {
                    cal.setTime(startDate);
                    br.setBlockStart(getRulerPosition(cal));
                }

                cal.setTime(dateList.get(dateList.size() - 1));
                int lastMonth = cal.get(Calendar.MONTH) + 1;
                int lastDay = cal.get(Calendar.DAY_OF_MONTH);
                cal.setTime(sdf.parse(asVideos.get(i).getEndTime()));
                int endDay = cal.get(Calendar.DAY_OF_MONTH);
                int endMonth = cal.get(Calendar.MONTH) + 1;
                if (endMonth > lastMonth) {
                    br.setBlockEnd(1);
                } else if (endMonth == lastMonth && endDay > lastDay) {
                    br.setBlockEnd(1);
                } else {
                    br.setBlockEnd(getRulerPosition(cal));
                }
                blockList.add(br);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        timeRulesView.setBetweenPositionS(blockList);
    }

    /**
     * Same span building and clamping as buildAsBlocks, applied to the cloud list.
     */
    private void buildCloudBlocks() {
        List<BlockRatio> blockList = new ArrayList<BlockRatio>();
        for (int i = 0; i < cloudVideos.size(); i++) {
            try {
                BlockRatio br = new BlockRatio();
                Date startDate = sdf.parse(cloudVideos.get(i).getStartTime());
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                int startDay = cal.get(Calendar.DAY_OF_MONTH);
                int startMonth = cal.get(Calendar.MONTH) + 1;

                cal.setTime(dateList.get(0));
                int firstMonth = cal.get(Calendar.MONTH) + 1;
                int firstDay = cal.get(Calendar.DAY_OF_MONTH);
                if (startMonth < firstMonth) {
                    br.setBlockStart(0);
                } else if (startMonth == firstMonth && startDay < firstDay) {
                    br.setBlockStart(0);
                } else {
                    cal.setTime(startDate);
                    br.setBlockStart(getRulerPosition(cal));
                }

                cal.setTime(dateList.get(dateList.size() - 1));
                int lastMonth = cal.get(Calendar.MONTH) + 1;
                int lastDay = cal.get(Calendar.DAY_OF_MONTH);
                cal.setTime(sdf.parse(cloudVideos.get(i).getEndTime()));
                int endDay = cal.get(Calendar.DAY_OF_MONTH);
                int endMonth = cal.get(Calendar.MONTH) + 1;
                if (endMonth > lastMonth) {
                    br.setBlockEnd(1);
                } else if (endMonth == lastMonth && endDay > lastDay) {
                    br.setBlockEnd(1);
                } else {
                    br.setBlockEnd(getRulerPosition(cal));
                }
                blockList.add(br);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        timeRulesView.setBetweenPositionS(blockList);
    }


    /**
     * Bubble sort by the start-time string, which gives chronological order for fixed-width
     * "yyyy-MM-dd HH:mm:ss" values. It stops after a pass with no swap, keeps equal entries in
     * their order, and does nothing for lists of zero or one entry.
     */
    private static void sortCloudVideos(List<CloudVideoInfo> cvi) {
        int i;
        int j;
        CloudVideoInfo temp;
        boolean exchanged = true;
        for (i = 1; i < cvi.size() && exchanged; i++) {
            exchanged = false;
            // After pass i the last i entries are in place, so each pass compares one pair fewer.
            for (j = 1; j <= cvi.size() - i; j++) {
                if (cvi.get(j).getStartTime().compareTo(
                        cvi.get(j - 1).getStartTime()) < 0) {
                    temp = cvi.get(j);
                    cvi.set(j, cvi.get(j - 1));
                    cvi.set(j - 1, temp);
                    exchanged = true;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and the service binding together; onResume binds again, so the two stay
        // paired.
        stopPlay(TYPE_PAUSE);
        playing = false;
        unbindService(serviceConnection);
    }

    private boolean openingChart;
    @Override
    protected void onResume() {
        super.onResume();
        bindService(new Intent(this, MsgService.class), serviceConnection, BIND_AUTO_CREATE);
        // Returning from the chart screen reloads today's strip and restarts playback from now.
        if (openingChart && playerFragment != null) {
            playingNext = false;
            reloadToday();
        }
        openingChart = false;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the surface and the title for the new orientation.
        orientationChange(newConfig.orientation);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // 将状态栏高度取出
            Rect frame = new Rect();
            // The visible frame's top edge is the status bar height.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarTop = frame.top;
            orientationChange(getResources().getConfiguration().orientation);
            if (firstFocus) {
                firstFocus = false;
                // The first focus starts the fragment created in onCreate.
                playerFragment.startPlay();
            }
            // When no start time was given the strip is scrolled to its last date once the window
            // has focus; with a start time the delayed scroll from onCreate handles it.
            if (!initialScrolled && dateList.size() > 0) {
                if (TextUtils.isEmpty(startTime)) {
                    initialScrolled = true;
                    selectedDate = dateList.get(dateList.size() - 1);
                    dateAdapter.setSelectedPosition(dateList.size() - 1);
                    scrollDateTo(dateList.get(dateList.size() - 1));
                }
            }
        }
    }

    /**
     * Filled in onCreate from the display metrics.
     */
    private int screenWidth;
	/** 控件是否初始化后自动滑动 */
    private boolean initialScrolled;

    public void initTitle() {
        titleLayout = (RelativeLayout) findViewById(R.id.include_play_video_title);

        ImageView backView = (ImageView) findViewById(R.id.iv_inner_title_left);
        backView.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.tv_inner_title_center);
        titleView.setText(name);

        TextView rightView = (TextView) findViewById(R.id.tv_inner_title_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText(R.string.thermodynamic_chart);
        rightView.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    public void initView() {
        surfaceContainer = (LinearLayout) findViewById(R.id.ll_replace_surface);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        timeTextView.setVisibility(View.GONE);
    }

    /**
     * 切换播放类型
     * @param type
     */
    public void switchPlayType(int type) {
        // Only forwards the type; the fragment uses it on its next start.
        playerFragment.setPlayType(type);
    }

    public void orientationChange(int orientation) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape: full screen, the surface fills the window and the title bar is hidden.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            playerFragment.orientationChanged(false);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            surfaceContainer.setLayoutParams(params);
            titleLayout.setVisibility(View.GONE);
            if (rotarySwitchView != null) {
                rotarySwitchView.setVisibility(View.GONE);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            playerFragment.orientationChanged(true);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Portrait: the surface is 16:9 for the current width, so 1080 px wide gives 607 px
            // tall.
            params.height = width * 9 / 16;
            surfaceContainer.setLayoutParams(params);
            titleLayout.setVisibility(View.VISIBLE);
            if (rotarySwitchView != null) {
                rotarySwitchView.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onSeekBarDrag(seekOffset);
                    break;
                case 2://自动播放下一个录像
                    playNextVideo();
                    break;
                case 3:
					if (playerFragment.getPlayStatus() == PlayerFragment.PLAYSTATUS_PLAYING) {
						if (!wheelDragging) {
							Calendar calendar = null;
							// The tick counts from cutTime for cloud playback that is not seeking,
							// otherwise from startTime.
							String circleTime = historyType == 1 && !seeking ? cutTime : startTime;
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
							if (circleTime != null && !circleTime.equals("")) {
								Date offsetDate = null;
								try {
									offsetDate = sdf.parse(circleTime);
								} catch (ParseException e) {
									e.printStackTrace();
									// An unparseable base time falls back to selectedDate.
									offsetDate = selectedDate;
								}
								calendar = Calendar.getInstance();
								calendar.setTime(offsetDate);
								int seconds = 0;
								if (historyType == 1) {
									seconds = playerFragment.playTime;
								} else if (historyType == 2) {
									seconds = playerFragment.playBackTime;
								}
								// Playback seconds come from the fragment's playTime for cloud and
								// playBackTime for AS: base 10:15:00 plus 30 s puts the ruler at
								// 10:15:30.
								calendar.add(Calendar.SECOND, seconds);
							}
							if (isToday(selectedDate) && play_type == TYPE_PAUSE) {
								// Live playback on today follows the clock; with an empty base
								// time the calendar is null, which also means now.
								currentProgress = getRulerPosition(null);
							} else if (isToday(selectedDate)) {
								currentProgress = getRulerPosition(calendar);
							} else {
								currentProgress = getRulerPosition(calendar);
							}
							timeRulesView.selectIndex(currentProgress);
						}
					}
					// The tick reschedules itself whatever the play status: every second while
					// seeking, otherwise every five. startPlayResult and stopPlayResult remove
					// pending ticks.
					if (seeking) {
						mHandler.sendEmptyMessageDelayed(3, 1000);
					} else {
						mHandler.sendEmptyMessageDelayed(3, 5000);
					}
					break;
                case 4:
                    playVideo(currentProgress);
                    break;
                case 5:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    break;
                case 6:
                    // Case 6 falls through into default, which only breaks.
                    playerFragment.startPlay();
                default:
                    break;
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgService.removeCallback(mainCallback);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The bound service delivers query results and errors to mainCallback once it is
            // registered here.
            msgBinder = (MsgService.MyBinder) service;
            msgService = ((MsgService.MyBinder) service).getService();
            msgService.setCallback(mainCallback);
        }
    };

    private MainCallbackImp mainCallback = new MainCallbackImp() {

        @Override
        public void onError(final int errno) {
            // Every callback body is posted to mHandler, so list fields and views are touched only
            // on the main thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    ToolUtils.getErrorInfo(PlayVideoActivity3.this, errno);
                }
            });
        }

        @Override
        public void onCloudStorageQuery(final JSONObject data) {

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // historyType switches to cloud even when the query returned nothing.
                    historyType = 1;
                    /** 获取云录像列表 */
                    if (data == null) {
                        ToolUtils.showTip(PlayVideoActivity3.this, R.string.get_cloud_exception);
                    } else {
                        // The list is replaced before parsing. getInt and getString throw on a
                        // missing field, which ends parsing and leaves the entries read so far,
                        // unsorted and without rebuilt spans.
                        cloudVideos = new ArrayList<CloudVideoInfo>();
                        JSONObject jsonObject;
                        try {
                            JSONArray jsonArray;
                            jsonArray = data.getJSONArray("fileList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                CloudVideoInfo cloudVideo = new CloudVideoInfo();
                                cloudVideo.setId(jsonObject.getInt("fileid"));
                                cloudVideo.setSize(jsonObject.getInt("filesize"));
                                cloudVideo.setType(jsonObject.getInt("recordtype"));
                                cloudVideo.setStartTime(jsonObject
                                        .getString("starttime"));
                                cloudVideo
                                        .setEndTime(jsonObject.getString("endtime"));
                                cloudVideos.add(cloudVideo);
                            }
                            sortCloudVideos(cloudVideos);

                            // Keeps the ruler from passing now on today before redrawing the
                            // spans.
                            clampProgressToNow(false);
                            buildCloudBlocks();
                            if (play_type != TYPE_PAUSE) {
                                // Unless live, playback restarts through message 6; a pending 6 is
                                // removed first so only one start is queued.
                                mHandler.removeMessages(6);
                                mHandler.sendEmptyMessage(6);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onGetASQuery(final JSONObject data) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    historyType = 2;
                    /** 获取AS录像列表 */
                    if (data == null) {
                        ToolUtils.showTip(PlayVideoActivity3.this, R.string.get_as_exception);
                    } else {
                        asVideos = new ArrayList<ASVideoInfo>();
                        JSONObject jsonObject;
                        JSONArray jsonArray;
                        try {
                            // optString and optInt turn missing fields into empty strings or 0
                            // instead of failing; the list is not sorted.
                            jsonArray = data.getJSONArray("fileList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                ASVideoInfo cloudVideo = new ASVideoInfo();
                                cloudVideo.setFileName(jsonObject.optString("filename"));
                                cloudVideo.setFileSize(jsonObject.optInt("filesize"));
                                cloudVideo.setRecordType(jsonObject.optInt("recordtype"));
                                cloudVideo.setStartTime(jsonObject.optString("starttime"));
                                cloudVideo.setEndTime(jsonObject.optString("endtime"));
                                asVideos.add(cloudVideo);
                            }
                            clampProgressToNow(false);
                            buildAsBlocks();
                            if (play_type != TYPE_PAUSE) {
                                mHandler.removeMessages(6);
                                mHandler.sendEmptyMessage(6);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onSeekBarDrag(int progress, int fileTotalTime) {
        if (playerFragment.getPlayStatus() == PlayerFragment.PLAYSTATUS_PLAYING) {
            former = this.progress;
            this.target = progress;

            SeekVodRequest req = new SeekVodRequest();
            if (fileTotalTime != 0) {
                // Integer percentage of the file: target 45 of 300 gives 15.
                req.setFilePercent(this.target * 100 / fileTotalTime);
            } else {
                req.setFilePercent(0);
            }
            req.setSeekTime("");
            PersonManager.getPersonManager().doSeekVod(req);
        }
    }

    /**
     * 拖动进度条
     * @param seekTime 拖动时间
     */
    public void onSeekBarDrag(long seekTime) {
        // seekTime is in milliseconds: 900000 ms becomes 900 s, and a 1800 s file gives a 50
        // percent seek. Nothing is sent while the fragment's fileTime is still zero.
        int seek = (int) (seekTime / 1000);
        fileTotalTime = playerFragment.fileTime;
        if (playerFragment.getPlayStatus() == PlayerFragment.PLAYSTATUS_PLAYING && fileTotalTime > 0) {
        	seeking = true;
            SeekVodRequest req = new SeekVodRequest();
            if (fileTotalTime != 0) {
                req.setFilePercent(seek * 100 / fileTotalTime);
            } else {
                req.setFilePercent(0);
            }
            req.setSeekTime("");
            PersonManager.getPersonManager().doSeekVod(req);
        }
    }

    @Override
    public void startPlayResult(boolean isSuccess) {
        // Drops any pending tick before deciding the next one.
        mHandler.removeMessages(3);
        if (isSuccess) {
            playing = true;
            // Cloud playback started inside a record, and not by auto-next, seeks to the chosen
            // moment; any other start clears seeking.
            if (historyType == 1 && inTime && !playingNext) {
                onSeekBarDrag(seekOffset);
            } else {
                seeking = false;
            }
            mHandler.sendEmptyMessageDelayed(3, 1000);
        } else {
            playing = false;
        }
    }

    @Override
    public void fileTotalTime(int fileTime) {
        // If the first seek was skipped because the file length was unknown, message 1 repeats it
        // now that the fragment has reported the length.
        if (historyType == 1 && inTime && !playingNext) {
            if (fileTotalTime <= 0) {
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void playBackStop() {
        // Both end-of-playback callbacks queue message 2, so playNextVideo runs on the main
        // thread.
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Picks the first AS record in list order that starts at or after the given time, and plays it
     * from its own start.
     */
    private boolean findNextAsRecord(Date date) {
        boolean result = false;
        long time = date.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0; i < asVideos.size(); i++) {
            try {
                long start = sdf.parse(asVideos.get(i).getStartTime()).getTime();
                long end = sdf.parse(asVideos.get(i).getEndTime()).getTime();
                if (time <= start && time < end) {
                    startTime = asVideos.get(i).getStartTime();
                    endTime = asVideos.get(i).getEndTime();
                    recordType = asVideos.get(i).getRecordType();
                    result = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void playFinishedCallBack() {
        mHandler.sendEmptyMessage(2);
    }

    public void playNextVideo() {
        // playingNext makes getPlayParams keep the record chosen here and startPlayResult skip the
        // seek.
        playingNext = true;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // The next record is searched from the end time of the one that just finished; live
            // playback is left alone.
            Date date = sdf.parse(endTime);
            if (play_type != TYPE_PAUSE) {
                if (historyType == 1) {
                    play_type = 2;
                    inTime = findNextCloudRecord(date);
                    if (inTime) {
                        // Only a found record causes a stop and restart; otherwise playback stays
                        // where it ended.
                        stopPlay(TYPE_PLAY_NEXT_CLOUD);
                    }
                } else if (historyType == 2) {
                    play_type = 1;
                    inTime = findNextAsRecord(date);
                    if (inTime) {
                        stopPlay(TYPE_PLAY_NEXT_AS);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the first cloud record in list order that starts at or after the given time; since the
     * list is sorted, that is the earliest. cutTime becomes its start so the ruler tick counts
     * from there.
     */
    private boolean findNextCloudRecord(Date date) {
        boolean result = false;
        long time = date.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (int i = 0; i < cloudVideos.size(); i++) {
            try {
                long start = sdf.parse(cloudVideos.get(i).getStartTime()).getTime();
                long end = sdf.parse(cloudVideos.get(i).getEndTime()).getTime();
                if (time <= start && time < end) {
                    startTime = cloudVideos.get(i).getStartTime();
                    endTime = cloudVideos.get(i).getEndTime();
                    fileId = cloudVideos.get(i).getId();
                    cutTime = cloudVideos.get(i).getStartTime();
                    result = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public void stopPlayResult() {
        playing = false;
        mHandler.removeMessages(3);
        // TYPE_PAUSE and TYPE_CHOOSE_HISTORY have no case and leave playback stopped.
        switch (stop_type) {
            case TYPE_CLICK_CAL:
                initCurrentDay(false);
                break;
            case TYPE_CLICK_REAL:
                reloadToday();
                break;
            case TYPE_CLICK_RULE:
                // Each ruler release replaces the pending message 4, so several releases within
                // two seconds lead to one play at the last position.
                mHandler.removeMessages(4);
                playerFragment.showLoading();
                mHandler.sendEmptyMessageDelayed(4, 2000);
                break;
            case TYPE_PLAY_NEXT_CLOUD:
                /** 重新开始播放 */
                try {
                    // The fragment's type is updated before it restarts half a second later.
                    switchPlayType(play_type);
                    timeRulesView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            playerFragment.startPlay();
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_PLAY_NEXT_AS:
                /** 重新开始播放 */
                try {
                    switchPlayType(play_type);
                    timeRulesView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            playerFragment.startPlay();
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Resetting here keeps a later stop from the fragment from repeating this restart.
        stop_type = TYPE_PAUSE;
    }

    /**
     * Rebuilds the strip from the current date and selects the entry matching todayDate.
     */
    private void reloadToday() {
        // 生成日期
        dateList = DateUtil.getDateList(new Date(System.currentTimeMillis()), true);
        // 选定今天(寻找索引)
        for (int i = 0; i < dateList.size(); i++) {
            Date d = dateList.get(i);
            if (todayDate.getYear() == d.getYear() && todayDate.getMonth() == d.getMonth()
                    && todayDate.getDate() == d.getDate()) {
                dateAdapter.setSelectedPosition(i);
                selectedDate = d;
                break;
            }
        }
        dateAdapter.setData(dateList);
        if (todayDate != null && !dateList.isEmpty()) {
            // 刷新进度
            scrollDateTo(todayDate);
            initCurrentDay(true);
            // 选择日期后需要重新获取该时间段的录像
            requestVideoList(true);
        }
    }

    @Override
    public void switchRecord(boolean recording) {
        // Called by the fragment when recording starts or stops.
        iconResIds[0] = recording ? R.drawable.video_selected : R.drawable.video_normal;
        galleryAdapter.setNeedAnim(false);
        galleryAdapter.setRes(iconResIds);
    }

    @Override
    public void cutPicture(boolean success) {
        // Restores the photo icon whether or not the capture succeeded.
        iconResIds[1] = R.drawable.take_photo_normal;
        galleryAdapter.setNeedAnim(false);
        galleryAdapter.setRes(iconResIds);
    }

    @Override
    public void switchSound(boolean soundOn) {
        // Keeps the icon in step with the fragment's real sound state, which imageItemClick reads
        // to decide the next toggle.
        iconResIds[2] = soundOn ? R.drawable.sound_on : R.drawable.sound_off;
        galleryAdapter.setNeedAnim(false);
        galleryAdapter.setRes(iconResIds);
    }

    @Override
    public void showPTZ() {
    }

    @Override
    public StreamParams getPlayParams() {
        // The fragment calls this before each start; play_type and the record fields are
        // recomputed from currentProgress, keeping an auto-next record when playingNext is set.
        playType(currentProgress, playingNext);
        StreamParams streamParams;
        if (play_type == 0) {
            streamParams = new StreamParams();
            streamParams.setNid(nid);
            streamParams.setCid(cid);
            streamParams.setName(name);
            streamParams.setPlayType(0);
            // Live status: 0 ready, 1 no network, 2 device not reported "yes" online, 3 device
            // status not "on".
            if (ToolUtils.isNetworkAvailable(this)) {
                if ("yes".equals(deviceInfo.getOnline())) {
                    if ("on".equals(deviceInfo.getDeviceStatus())) {
                        streamParams.setStatus(0);
                    } else {
                        streamParams.setStatus(3);
                    }
                } else {
                    streamParams.setStatus(2);
                }
            } else {
                streamParams.setStatus(1);
            }
        } else if (play_type == 1) {
            streamParams = new StreamParams();
            streamParams.setNid(nid);
            streamParams.setCid(cid);
            streamParams.setName(name);
            streamParams.setRecordType(recordType);
            streamParams.setStarttime(startTime);
            streamParams.setEndtime(endTime);
            streamParams.setPlayType(play_type);

            // AS status: 0 with network, 1 without, 4 with a tip when no period is chosen. The
            // checks below override these: 5 when the AS list is empty, 4 when the ruler time is
            // outside any record.
            if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                if (ToolUtils.isNetworkAvailable(this)) {
                    streamParams.setStatus(0);
                } else {
                    streamParams.setStatus(1);
                }
            } else {
                ToolUtils.showTip(this, R.string.tip_select_period);
                streamParams.setStatus(4);
            }
            if (asVideos.size() == 0) { // 无录像
                streamParams.setStatus(5);
            } else if (!inTime) {
                streamParams.setStatus(4);
            }
        } else if (play_type == 2) {
            streamParams = new StreamParams();
            streamParams.setNid(nid);
            streamParams.setCid(cid);
            streamParams.setName(name);
            // Cloud playback is addressed by fileId, so the time range is sent empty; status
            // follows the same network, empty-list and out-of-record rules as AS.
            streamParams.setStarttime("");
            streamParams.setEndtime("");
            streamParams.setFileId(fileId);
            streamParams.setPlayType(2);
            if (ToolUtils.isNetworkAvailable(this)) {
                streamParams.setStatus(0);
            } else {
                streamParams.setStatus(1);
            }
            if (cloudVideos.size() == 0) { // 无录像
                streamParams.setStatus(5);
            } else if (!inTime) {
                streamParams.setStatus(4);
            }
        } else {
            // Any other play_type gets default parameters.
            streamParams = new StreamParams();
        }
        return streamParams;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            int orientation = getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    // Back in landscape forces portrait instead of leaving, and message 5 returns
                    // to sensor orientation after three seconds so the phone can rotate again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mHandler.sendEmptyMessageDelayed(5, 3000);
                    return true;
                case Configuration.ORIENTATION_PORTRAIT:
                    // Back in portrait closes the screen; other orientations fall through to the
                    // default handling.
                    finish();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    public class GridViewAdapter extends BaseAdapter {

        Context context;

        GridViewAdapter(Context context) {
            this.context = context;
        }

        List<Date> dates = new ArrayList<Date>();
        /**
         * -1 means no date is highlighted.
         */
        int selectedPosition = -1;

        final void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        public void setData(List<Date> dates) {
            // Keeps the given list itself, so dateList and the adapter share one list object until
            // either is reassigned.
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

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are reused through the ViewHolder stored in the view's tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.item_date_gridview,
                        null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Date date = dates.get(position);
            SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd",
                    Locale.CHINESE);
            // Dates are shown as "MM/dd"; the selected one is red and the others grey.
            holder.dateLabel.setText(dateformat.format(date));

            if (selectedPosition == position) {
                holder.dateLabel.setTextColor(context.getResources().getColor(
                        R.color.red_ff2400));
            } else {
                holder.dateLabel.setTextColor(context.getResources().getColor(
                        R.color.gray_6));
            }
            return convertView;
        }

        public class ViewHolder {
            TextView dateLabel;

            public ViewHolder(View view) {
                dateLabel = (TextView) view.findViewById(R.id.textView);
            }
        }
    }
}
