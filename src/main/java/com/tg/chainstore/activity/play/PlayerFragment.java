/*
 * Plays a camera stream on a GL surface and lays a bottom menu over it with play/stop, sound,
 * snapshot, recording, PTZ, traffic speed and a seek bar. The host activity implements
 * PlayCallback. startPlay asks it for StreamParams, passes them to PlayVideoUtil with
 * playCallBack, and reports each result, progress key and menu action back to the host. One
 * Handler runs the timed UI work by message code: 1 toggles the menu, 2 and 4 show and hide a
 * snapshot thumbnail, 3 is the one-second speed/progress tick and 6 is the one-second recording
 * clock. playStatus goes from STOP to REQUESTING in startPlay, then to PLAYING or STOP in
 * startPlayResult, and back to STOP in stopPlay; snapshots and recordings start only while
 * PLAYING.
 */
package com.tg.chainstore.activity.play;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.req.StartRecordRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class PlayerFragment extends Fragment {
    /**
     * Values held in playStatus: REQUESTING between startPlay and its result, PLAYING after a
     * successful result, and STOP at start, after a failure and after stopPlay.
     */
    public static final int PLAYSTATUS_REQUESTING = 0;
    public static final int PLAYSTATUS_PLAYING = 1;
    public static final int PLAYSTATUS_STOP = -1;

    /**
     * Set in onAttach only when the activity implements PlayCallback and cleared in onDetach, so
     * code that runs after an async reply checks it for null first.
     */
    PlayCallback callback;
    /**
     * Copied into each snapshot and record request so the player layer knows which kind of stream
     * to act on.
     */
    protected int playType;
    protected LinearLayout ll_menu_progress;
    protected RelativeLayout rl_player_container;
    protected VideoGlSurfaceView sv_player;
    protected ImageView iv_loading;
    protected ImageView iv_thumbnail;
    protected TextView tv_loadText;
    protected int playStatus = PLAYSTATUS_STOP;
    private LinearLayout bottomMenuContainer;// 构建底部操作菜单
    // 底部菜单栏里的控件
    protected SeekBar sb_menu_progress;
    protected TextView tv_menu_progress_start;
    protected TextView tv_menu_progress_end;
    protected ImageButton ib_play;
    protected CheckBox cb_menu_play;
    protected CheckBox cb_menu_sound;
    protected ImageButton ib_menu_take_photo;
    protected CheckBox cb_menu_record_video;
    protected ImageView iv_menu_ptz;
    protected TextView tv_menu_traffic;
    protected ImageView iv_menu_traffic_anim;
    protected TextView tv_record_time;
    /**
     * "##0.00" always prints two decimals, so 3.14159 shows as "3.14" and 0 as "0.00".
     */
    DecimalFormat speedFormat;
    protected View menuView;
    /**
     * Total byte count read on the last tick. The value 0 means there is no baseline yet, so the
     * next tick shows a speed of 0 instead of the whole running total.
     */
    protected double flow;
    private String snapshotPath;
    private String recordPath;
    StreamParams streamParams;
    /**
     * Updated from playCallBack progress keys and reset to 0 in stopPlay; playTime and fileTime
     * feed the seek bar on each tick.
     */
    public int playTime = 0;
    public int fileTime = 0;
    public int playBackTime = 0;
    /**
     * Seek marks read by updateProgress; while both are non-zero the bar only moves once playTime
     * meets the condition checked there, and then both are cleared.
     */
    private int seekBeginTime;
    private int seekEndTime;
    /**
     * Set only after the start-record request reports 0, so it stays false while that request is
     * pending.
     */
    boolean recording;
    long recordStartTime;

    /**
     * The framework re-creates fragments through this constructor, and then playType stays 0 until
     * setPlayType is called.
     */
    public PlayerFragment() {
    }

    /**
     * The lint warning is suppressed because a framework re-creation goes through the empty
     * constructor and loses this argument.
     */
    @SuppressLint("ValidFragment")
    public PlayerFragment(int playType) {
        this.playType = playType;
    }

    /**
     * Text shown when the player layer reports failure code 0; it stays null if the host does not
     * implement PlayCallback.
     */
    String retryMessage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PlayCallback) {
            callback = (PlayCallback) activity;
            // The string is read here because getString needs the attached activity and
            // playCallBack may run later.
            retryMessage = activity.getString(R.string.re_request);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that async snapshot, record and stream callbacks that arrive after detaching
        // skip their host calls.
        callback = null;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        speedFormat = new DecimalFormat("##0.00");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are inflated without a parent; initView then places menuView inside the
        // bottom menu container of v.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_player, null);
        menuView = LayoutInflater.from(getActivity()).inflate(R.layout.menu_play_video, null);
        ll_menu_progress = (LinearLayout) menuView.findViewById(R.id.ll_menu_progress);
        tv_menu_progress_start = (TextView) menuView.findViewById(R.id.tv_menu_progress_start);
        tv_menu_progress_end = (TextView) menuView.findViewById(R.id.tv_menu_progress_end);
        sb_menu_progress = (SeekBar) menuView.findViewById(R.id.sb_menu_progress);
        sb_menu_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // A seek is reported only on release and only while the play box is checked, which
            // covers both requesting and playing.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (cb_menu_play.isChecked()) {
                    callback.onSeekBarDrag(seekBar.getProgress(), seekBar.getMax());
                }
            }
        });
        cb_menu_play = (CheckBox) menuView.findViewById(R.id.cb_menu_play);
        // Starts unchecked to match playStatus STOP; doplay reads playStatus, not this box, to
        // decide between start and stop.
        cb_menu_play.setChecked(false);
        cb_menu_play.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doplay();
            }
        });
        cb_menu_sound = (CheckBox) menuView.findViewById(R.id.cb_menu_sound);
        cb_menu_sound.setChecked(PlayVideoUtil.getInstance().getSoundStatus());
        // Calls the host without a null check, so the host must implement PlayCallback before the
        // view is created; the saved sound state is pushed to it once here.
        callback.switchSound(PlayVideoUtil.getInstance().getSoundStatus());
        cb_menu_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchSound(isChecked);
            }
        });
        ib_menu_take_photo = (ImageButton) menuView.findViewById(R.id.ib_menu_take_photo);
        ib_menu_take_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cutPicture();
            }
        });
        cb_menu_record_video = (CheckBox) menuView.findViewById(R.id.cb_menu_record_video);
        // Recording and PTZ start hidden; orientationChanged shows the record box in landscape and
        // showPTZButton controls PTZ.
        cb_menu_record_video.setVisibility(View.GONE);
        cb_menu_record_video.setChecked(false);
        cb_menu_record_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                recordVideo();
            }
        });
        iv_menu_ptz = (ImageView) menuView.findViewById(R.id.iv_menu_ptz);
        iv_menu_ptz.setVisibility(View.GONE);
        iv_menu_ptz.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                callback.showPTZ();
            }
        });
        tv_menu_traffic = (TextView) menuView.findViewById(R.id.tv_menu_traffic);
        // Starts the speed label at zero; updateNetSpeed overwrites it on each tick while playing.
        tv_menu_traffic.setText(getString(R.string.internet_speed, 0.00));

        iv_menu_traffic_anim = (ImageView) menuView.findViewById(R.id.iv_menu_traffic_anim);
        // Must come after menuView and its widgets are set up, because initView adds menuView to
        // the bottom container.
        initView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void initView(View v) {
        iv_loading = (ImageView) v.findViewById(R.id.iv_player_loading);
        tv_loadText = (TextView) v.findViewById(R.id.tv_player_loadText);
        rl_player_container = (RelativeLayout) v.findViewById(R.id.rl_player_container);
        iv_thumbnail = (ImageView) v.findViewById(R.id.iv_player_thumbnail);
        tv_record_time = (TextView) v.findViewById(R.id.tv_player_record_time);
        bottomMenuContainer = (LinearLayout) v.findViewById(R.id.ll_player_bottom_menu);

        // Removing old children first keeps exactly one menu in the container even if the view is
        // built again.
        bottomMenuContainer.removeAllViews();
        RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomMenuContainer.addView(menuView, lpParams);
        ib_play = (ImageButton) v.findViewById(R.id.ib_player_play);
        ib_play.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startPlay();
            }
        });
        sv_player = (VideoGlSurfaceView) v.findViewById(R.id.vgs_player_surface);
        // Touches go to the container, which covers the surface, so a tap both toggles the menu
        // and reaches the GL gestures.
        rl_player_container.setOnTouchListener(touchListener);
        // The seek bar row stays hidden until the host calls showProgress(true), for example for
        // recorded playback.
        showProgress(false);


    }

    android.view.View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the first finger-down of a gesture toggles the menu, so a drag does not make it
            // flicker.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessage(1);
            }
            sv_player.onGesture(event);
            // Returning true claims the whole gesture, so the MOVE and UP events keep coming to
            // this listener and to onGesture.
            return true;
        }
    };

    /**
     * 横竖屏切换
     */
    public void orientationChanged(boolean portrait) {
        // The menu is hidden on rotation and comes back on the next tap, drawn with the new
        // orientation's resources.
        bottomMenuContainer.setVisibility(View.GONE);
        if (portrait) {
            cb_menu_play.setBackgroundResource(R.drawable.selector_cb_menu_play_portrait);
            cb_menu_sound.setBackgroundResource(R.drawable.selector_cb_sound_portrait);
            iv_menu_ptz.setImageResource(R.drawable.icon_ptz_portrait);
            ib_menu_take_photo.setVisibility(View.GONE);
            cb_menu_record_video.setVisibility(View.GONE);
            iv_menu_traffic_anim.clearAnimation();
            iv_menu_traffic_anim.setVisibility(View.GONE);
        } else {
            cb_menu_play.setBackgroundResource(R.drawable.selector_cb_menu_play_landscape);
            cb_menu_sound.setBackgroundResource(R.drawable.selector_cb_sound_landscape);
            iv_menu_ptz.setImageResource(R.drawable.icon_ptz_landscape);
            ib_menu_take_photo.setVisibility(View.VISIBLE);
            cb_menu_record_video.setVisibility(View.VISIBLE);
            iv_menu_traffic_anim.setVisibility(View.VISIBLE);
            // The cast needs anim_network_status to be an animation-list drawable; the portrait
            // branch clears the animation again.
            iv_menu_traffic_anim.setImageResource(R.drawable.anim_network_status);
            ((AnimationDrawable) iv_menu_traffic_anim.getDrawable()).start();

        }
    }

    public void switchSound(boolean flag) {
        PlayVideoUtil.getInstance().switchSound(flag);
        callback.switchSound(flag);
    }

    /**
     * Setting the box fires its change listener when the state differs, which calls switchSound
     * again, so the player and the host can get the same flag twice.
     */
    public void switchSoundWithCheckBox(boolean flag) {
        PlayVideoUtil.getInstance().switchSound(flag);
        cb_menu_sound.setChecked(flag);
        callback.switchSound(flag);
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    /**
     * The default constructor binds the handler to the thread that builds the fragment, so every
     * message code runs its view work there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    // Shows the time since recordStartTime, then reschedules itself every second
                    // until stopRecordVideo or resetRecordVideo removes code 6.
                    tv_record_time.setText(ToolUtils.formatTime(System.currentTimeMillis() - recordStartTime));
                    handler.sendEmptyMessageDelayed(6, 1000);
                    break;
                case 4:
                    iv_thumbnail.setVisibility(View.GONE);
                    break;
                case 2:
                    // A snapshot that finishes after the fragment was detached has no host to show it.
                    if (callback == null) {
                        break;
                    }
                    iv_thumbnail.setVisibility(View.VISIBLE);
                    iv_thumbnail.setImageBitmap(ToolUtils.getImageThumbnail(snapshotPath, rl_player_container.getWidth(),
                            rl_player_container.getHeight()));
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_enter);
                    iv_thumbnail.startAnimation(anim);
                    // The thumbnail stays visible 300 ms while the zoom animation plays, then
                    // message 4 hides it.
                    handler.sendEmptyMessageDelayed(4, 300);
                    // Asks the media scanner to index the new image so gallery apps can find it.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + snapshotPath)));
                    ToolUtils.showTip(getActivity(), getString(R.string.image_save_to) + snapshotPath, true);
                    callback.cutPicture(true);
                    break;
                case 3:
                    if (playStatus == PLAYSTATUS_PLAYING) {
                        if (callback != null) {
                            updateNetSpeed();
                            updateProgress();
                        }
                    }
                    // The tick reschedules itself even when not playing; only startPlayResult and
                    // stopPlay remove code 3, and startPlayResult clears it before starting a new
                    // loop so no two loops run at once.
                    handler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 1:// 显隐底部菜单条
                    if (bottomMenuContainer.getVisibility() == View.VISIBLE) {
                        bottomMenuContainer.setVisibility(View.GONE);
                        // Dropping the pending auto-hide keeps a stale message from hiding a menu
                        // the user reopens later.
                        handler.removeMessages(1);

                    } else {
                        bottomMenuContainer.setVisibility(View.VISIBLE);
                        // Opening the menu schedules message 1 after 5 seconds; since the menu is
                        // visible then, that message hides it.
                        handler.sendEmptyMessageDelayed(1, 5 * 1000);

                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 网络速度统计
     */
    public void updateNetSpeed() {
        long current = ToolUtils.getTotalBytes(getActivity());
        // flow is a double, so the division keeps its fraction and gives KB per one-second tick:
        // with flow 2,048,000 and current 2,150,400 the result is 102,400 / 1024 = 100.00.
        double speed = (current - flow) / 1024;
        // When there is no baseline yet, the first tick shows 0 and only saves current as the
        // baseline.
        speed = flow != 0 ? speed : 0;
        flow = current;
        tv_menu_traffic.setText(getString(R.string.internet_speed, speedFormat.format(speed)));
    }

    public void updateProgress() {
        int fileTime = this.fileTime;
        tv_menu_progress_end.setText(ToolUtils.formatTime(fileTime));
        sb_menu_progress.setMax(fileTime);
        int playTime = this.playTime;
        // With begin 10 and end 50 (begin < end), a playTime of 40 moves the bar and clears the
        // marks, while 60 leaves the bar where it is; when begin ≥ end, the bar moves only once
        // playTime reaches begin.
        if (seekBeginTime != 0 && seekEndTime != 0) {
            if (seekBeginTime < seekEndTime) {
                if (playTime <= seekEndTime) {
                    tv_menu_progress_start.setText(ToolUtils.formatTime(playTime));
                    sb_menu_progress.setProgress(playTime);
                    seekBeginTime = 0;
                    seekEndTime = 0;
                }
            } else if (playTime >= seekBeginTime) {
                tv_menu_progress_start.setText(ToolUtils.formatTime(playTime));
                sb_menu_progress.setProgress(playTime);
                seekBeginTime = 0;
                seekEndTime = 0;
            }
        } else {
            tv_menu_progress_start.setText(ToolUtils.formatTime(playTime));
            sb_menu_progress.setProgress(playTime);
        }
    }

    /*** 开始或停止播放 */
    public void doplay() {
        // REQUESTING counts as not stopped, so pressing during a request calls stopPlay.
        if (playStatus == PLAYSTATUS_STOP) {
            startPlay();
        } else {
            stopPlay();
        }
    }

    public void startPlay() {
        // The status is set before the attachment check, so a detached call still leaves
        // playStatus at REQUESTING.
        playStatus = PLAYSTATUS_REQUESTING;
        if (getActivity() != null && isAdded()) {
            cb_menu_play.setChecked(true);
            showLoading();
            streamParams = callback.getPlayParams();
            // Status 0 is the only one that opens a stream; codes 1 to 5 each end the request at
            // once with their own message, and any other code shows the retry text.
            switch (streamParams.getStatus()) {
                case 0:
                    playVideo(streamParams);
                    break;
                case 1:
                    startPlayResult(false, getString(R.string.family_networkconnent));
                    break;
                case 2:
                    startPlayResult(false, getString(R.string.camera_offline));
                    break;
                case 3:
                    startPlayResult(false, getString(R.string.camera_off));
                    break;
                case 4:
                    startPlayResult(false, getString(R.string.tip_select_period));
                    break;
                case 5:
                    startPlayResult(false, getString(R.string.tip_no_history_time));
                    break;
                default:
                    startPlayResult(false, getString(R.string.re_request));
                    break;
            }
        }
    }


    public void playVideo(StreamParams params) {
        // The stream is rendered into sv_player, and its outcome and progress come back through
        // playCallBack.
        PlayVideoUtil.getInstance().requestStream(params, playCallBack, sv_player);
    }

    public void showLoading() {
        ib_play.setVisibility(View.GONE);
        // The play box stays disabled during the request and is enabled again in startPlayResult,
        // so a request cannot be toggled twice.
        cb_menu_play.setEnabled(false);
        tv_loadText.setVisibility(View.VISIBLE);
        tv_loadText.setText(getString(R.string.video_loading));
        Animation playAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_loading);
        iv_loading.startAnimation(playAnim);
        iv_loading.setVisibility(View.VISIBLE);
    }

    PlayVideoUtil.CallBackInterface playCallBack = new PlayVideoUtil.CallBackInterface() {

        @Override
        public void callBack(int messageCode) {
            // Only code 0 counts as failure; any other code is treated as a started stream.
            if (messageCode == 0) {
                startPlayResult(false, retryMessage);
            } else {
                startPlayResult(true, null);
            }
        }

        @Override
        public void callBackProgress(String key, int progress) {
            // Progress keys that are not listed here, or whose branch is empty, are ignored;
            // file_size, play_file_pos and play_time are accepted but not used.
            if ("file_size".equals(key)) {
                // 文件大小
            } else if ("file_time".equals(key)) {
                // 文件总时长
                fileTime = progress;
                // The total length goes to the host here; the seek bar picks it up from fileTime
                // on the next tick.
                if (callback != null) {
                    callback.fileTotalTime(fileTime);
                }

            } else if ("play_file_pos".equals(key)) {
                // 播放百分比
            } else if ("play_file_time".equals(key)) {
                // 当前点播时长
                playTime = progress;
            } else if ("play_finished".equals(key)) {
                if (callback != null) {
                    callback.playFinishedCallBack();
                }
            } else if ("play_time".equals(key)) {
                // 直播不用管
            } else if ("playback_stop".equals(key)) {
                if (callback != null) {
                    callback.playBackStop();
                }
            } else if ("playback_time".equals(key)) {

                // Kept only in the field for other code to read; the tick does not use it.
                playBackTime = progress;

            }

        }

    };

    public void startPlayResult(boolean success, String msg) {
        // Removing code 3 before a possible restart keeps a single one-second tick running.
        handler.removeMessages(3);
        cb_menu_play.setEnabled(true);
        iv_loading.clearAnimation();
        iv_loading.setVisibility(View.GONE);
        ib_play.setVisibility(View.GONE);
        if (success) {
            // Resetting the baseline makes the first speed after a new start read 0.
            flow = 0;
            playStatus = PLAYSTATUS_PLAYING;
            cb_menu_play.setChecked(true);
            tv_loadText.setVisibility(View.GONE);
            // The first tick comes one second after success, and then each second after that.
            handler.sendEmptyMessageDelayed(3, 1000);
        } else {
            playStatus = PLAYSTATUS_STOP;
            cb_menu_play.setChecked(false);
            tv_loadText.setText(msg);
            tv_loadText.setVisibility(View.VISIBLE);
        }
        if (callback != null) {
            callback.startPlayResult(success);
        }

    }

    public void stopPlay() {
        if (getActivity() != null && isAdded()) {
            // Stopping a recording only sends an async request; the stream stop below does not
            // wait for its reply.
            if (recording) {
                stopRecordVideo();
            }
            ib_play.setVisibility(View.VISIBLE);
            cb_menu_play.setChecked(false);
            iv_loading.clearAnimation();
            iv_loading.setVisibility(View.GONE);
            tv_loadText.setVisibility(View.GONE);
            // Removing codes 1 and 3 stops the menu auto-hide and the speed/progress tick; the
            // recording clock (6) is stopped by the record reply instead.
            handler.removeMessages(1);
            handler.removeMessages(3);
            // Times are zeroed after stopping, so a later progress reply could still set them
            // again.
            PlayVideoUtil.getInstance().stopPlay();
            playStatus = PLAYSTATUS_STOP;
            fileTime = 0;
            playTime = 0;
            playBackTime = 0;
            callback.stopPlayResult();
        }
    }

    public void cutPicture() {
        if (playStatus == PLAYSTATUS_PLAYING) {
            // The name ends in .bmp under the user directory from ToolUtils; this path is later
            // read by message 2 for the thumbnail and the media scan.
            snapshotPath = ToolUtils.getUserParh(getActivity(), false) + "/" + ToolUtils.getImageName() + ".bmp";
            SnapshotRequest request = new SnapshotRequest();
            request.setFullFileName(snapshotPath);
            request.setPlayType(playType);
            request.setRequestCallback(new RequestCallback() {

                @Override
                public void onPostExecute(int result) {
                    // Success goes through message 2 so the thumbnail, animation and media scan
                    // run on the handler thread; failure is reported only while a host is
                    // attached.
                    if (result == 0) {
                        handler.sendEmptyMessage(2);
                    } else if (callback != null) {
                        ToolUtils.showTip(getActivity(), R.string.snapshot_fail);
                        callback.cutPicture(false);
                    }
                }
            });
            PersonManager.getPersonManager().doSnapshot(request);
        } else {
            // Unlike the async reply branch, this branch calls the host without a null check.
            callback.cutPicture(false);
            ToolUtils.showTip(getActivity(), R.string.cannot_cut_picture);
        }
    }

    public void recordVideo() {
        if (recording) {
            stopRecordVideo();
        } else {
            if (playStatus == PLAYSTATUS_PLAYING) {
                if (!recording) {
                    // A 17-digit millisecond timestamp put before the stream name keeps each file
                    // name unique for each start.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
                    String fileName = sdf.format(new Date()) + streamParams.getName();
                    recordPath = ToolUtils.getUserParh(getActivity(), true) + "/" + fileName + ".mp4";
                    // Any existing file at this path is deleted first so the new recording does
                    // not mix with old data.
                    ToolUtils.deleteFile(new File(recordPath));
                    StartRecordRequest request = new StartRecordRequest();
                    request.setFullFileName(recordPath);
                    request.setPlayType(playType);
                    request.setRequestCallback(new RequestCallback() {

                        @Override
                        public void onPostExecute(int result) {
                            super.onPostExecute(result);
                            if (result == 0) {
                                // The clock starts only once the player confirms the start, so the
                                // shown time counts from the real start of the recording.
                                recordStartTime = System.currentTimeMillis();
                                tv_record_time.setText(ToolUtils.formatTime(0));
                                recording = true;
                                cb_menu_record_video.setChecked(recording);
                                tv_record_time.setVisibility(View.VISIBLE);
                                // Starts the one-second recording clock driven by message 6.
                                handler.sendEmptyMessage(6);
                                if (callback != null) {
                                    callback.switchRecord(true);
                                }
                            } else {
                                if (callback != null) {
                                    callback.switchRecord(false);
                                    ToolUtils.showTip(getActivity(), R.string.start_record_failed);
                                }
                            }
                        }
                    });
                    PersonManager.getPersonManager().doStartRecord(request);
                }
            } else {
                callback.switchRecord(false);
                ToolUtils.showTip(getActivity(), R.string.cannot_cut_picture);
            }
        }

    }

    public void stopRecordVideo() {
        if (recording) {
            // The stop request reuses the start-request type with the same path and playType, and
            // is sent through doStopRecord.
            StartRecordRequest request = new StartRecordRequest();
            request.setFullFileName(recordPath);
            request.setPlayType(playType);
            request.setRequestCallback(new RequestCallback() {

                @Override
                public void onPostExecute(int result) {
                    if (result == 0) {
                        recording = false;
                        // On success the clock stops and the box and label reset before the saved
                        // file is announced to the media scanner and the user.
                        handler.removeMessages(6);
                        cb_menu_record_video.setChecked(recording);
                        tv_record_time.setVisibility(View.GONE);
                        tv_record_time.setText(ToolUtils.formatTime(0L));
                        if (callback != null) {
                            callback.switchRecord(false);
                            getActivity().sendBroadcast(
                                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + recordPath)));
                            ToolUtils.showTip(getActivity(), getString(R.string.record_save_to) + recordPath, true);
                        }
                    } else {
                        // On failure only the widgets are reset; resetRecordVideo does not change
                        // the recording flag.
                        resetRecordVideo();
                        if (callback != null) {
                            callback.switchRecord(false);
                            ToolUtils.showTip(getActivity(), R.string.record_error);
                        }
                    }
                }
            });
            PersonManager.getPersonManager().doStopRecord(request);
        }
    }

    /**
     * Puts the record box, clock message and time label back to idle without sending any request
     * to the player.
     */
    public void resetRecordVideo() {
        cb_menu_record_video.setChecked(false);
        handler.removeMessages(6);
        tv_record_time.setText(ToolUtils.formatTime(0L));
        tv_record_time.setVisibility(View.GONE);
    }

    /**
     * The GL view is returned through its SurfaceView type for callers that need the surface.
     */
    public SurfaceView getSurfaceView() {
        return sv_player;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void showPTZButton(boolean flag) {
        iv_menu_ptz.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    public void showProgress(boolean flag) {
        ll_menu_progress.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Must be implemented by the host activity. It gives the stream parameters and gets every
     * play, stop, sound, snapshot, record, PTZ, seek and progress event from this fragment.
     */
    public interface PlayCallback {
        void startPlayResult(boolean result);

        void stopPlayResult();

        void switchSound(boolean flag);

        StreamParams getPlayParams();

        void cutPicture(boolean result);

        void fileTotalTime(int fileTime);

        void playFinishedCallBack();

        void showPTZ();

        void switchRecord(boolean flag);

        void playBackStop();

        void onSeekBarDrag(int progress, int max);
    }

}
