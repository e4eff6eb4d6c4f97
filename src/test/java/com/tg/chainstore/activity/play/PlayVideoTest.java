/*
 * Opens the player screen on cameras from the local server's camera list and checks live view,
 * recording playback, the ruler, the date strip, the calendar, snapshots, recording and sound,
 * plus two cases of the audio player's buffer ring. Replies arrive asynchronously, so most checks
 * poll with waitUntil, and private fields are read through reflection with get. drag turns a
 * wanted moment into finger moves on the ruler. Tests pick a clip from the fetched list, drag in
 * or out of it and wait for the play type that should follow: 0 live, 1 a clip from the list, 2
 * cloud.
 */
package com.tg.chainstore.activity.play;

import static com.tg.chainstore.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tg.chainstore.R;
import com.tg.chainstore.entity.ASVideoInfo;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.json.devicelist.GsonDeviceRoot;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.FileUtils;
import com.tg.chainstore.view.TimeRulesView;
import com.zentalix.yuanjian.family.Utils.AudioPlayer;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The player as opened from a camera of the tree: live view, the recordings on the ruler and the
 * date strip, snapshot, record and sound, with the SDK stand-in streaming.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {
    /**
     * Store ids from the test server's tree. 11 is also the shop id the store chooser returns in
     * LocalFilesTest, and XUJIAHUI is used as the cloud-only store.
     */
    static final int NANJING_ROAD = 11, XUJIAHUI = 12;

    @Before
    public void setUp() throws Exception {
        startServer();
        login();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    /** A store's camera as the tree gives it to the player (the web API's camera list). */
    static DeviceInfo camera(int store, int index) {
        // Parses the store's camera list JSON and returns the entry at index; index 2 of
        // NANJING_ROAD is the camera the tests expect to be offline.
        return new Gson().fromJson(HttpUtil.getCameraByOrganize(store), GsonDeviceRoot.class).getRecordList().get(index);
    }

    static <T extends Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        // The activity is returned after setup and a window-focus change to true, so each test
        // starts from a resumed, focused screen.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    static PlayVideoActivity3 play(DeviceInfo camera, String startTime) {
        Intent intent = new Intent().putExtra("device_info", camera);
        // Without a start time the player opens live.
        if (startTime != null) intent.putExtra(PlayVideoActivity3.EXTRA_PLAY_START_TIME, startTime);
        return open(PlayVideoActivity3.class, intent);
    }

    static Object get(Object o, String name) {
        try {
            // getDeclaredField finds only fields declared on the object's own class, not inherited
            // ones. Any reflection failure becomes an AssertionError carrying its cause.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitPlaying(PlayVideoActivity3 p, int playType) {
        // The status alone is not enough: the player must also be in the expected type, since it
        // can be playing live while a switch to a recording is pending.
        waitUntil(() -> p.playerFragment.getPlayStatus() == PlayerFragment.PLAYSTATUS_PLAYING && p.play_type == playType);
    }

    static String tip(PlayVideoActivity3 p) {
        return ((TextView) p.findViewById(R.id.tv_player_loadText)).getText().toString();
    }

    static Date at(int daysAgo, int hour, int minute, int second) {
        // Local time, with milliseconds zeroed, so the result equals a calendar day cell in
        // pickDate and formats to whole seconds.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static Date time(String s) throws Exception {
        // Uses the player's own format, so parsed times match the strings in its clip list and
        // play params exactly.
        return PlayVideoActivity3.sdf.parse(s);
    }

    /**
     * Drags the ruler with a finger until it points at the moment (the middle of its second, which
     * the ruler's whole seconds round down to), holds it there, then lets go.
     */
    static void drag(PlayVideoActivity3 p, Date moment) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(moment);
        // A whole ruler range of 1 spans 604800 seconds (seven days), so 0.5f / 604800 is half a
        // second. Aiming there keeps the whole second the ruler rounds down to equal to the
        // moment.
        float target = p.getRulerPosition(c) + 0.5f / 604800;
        TimeRulesView ruler = p.timeRulesView;
        Method max = TimeRulesView.class.getDeclaredMethod("getMaxOffset");
        max.setAccessible(true);
        long t = SystemClock.uptimeMillis();
        // Starts at x 5000 and first moves 60 px so that the gesture counts as a drag; the next
        // step is computed from the position the ruler reached after that move.
        float x = 5000;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        x += 60;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 50, 0));
        // Moving left advances the ruler. The gap between target and current position, times the
        // ruler's maximum offset, gives the pixels to move.
        x -= (target - (Float) get(ruler, "position")) * (Float) max.invoke(ruler);
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, 50, 0));
        // Several moves at the same x over a second leave the finger still before release, so
        // lifting it does not carry the ruler past the target.
        for (int hold = 1000; hold < 2000; hold += 250) {
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + hold, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 50, 0));
    }

    static void chooseSource(PlayVideoActivity3 p, int source) {
        ((Spinner) p.findViewById(R.id.sp_video_type)).setSelection(source);
    }

    /** The first intelligent clip of yesterday in the list the player got. */
    static ASVideoInfo clipOfYesterday(PlayVideoActivity3 p) {
        // The first ten characters of the formatted time are its date part; the first clip whose
        // start has that prefix is yesterday's.
        String day = PlayVideoActivity3.sdf.format(at(1, 0, 0, 0)).substring(0, 10);
        for (ASVideoInfo v : p.asVideos) {
            if (v.getStartTime().startsWith(day)) return v;
        }
        throw new AssertionError("no clip yesterday");
    }

    @Test
    public void liveViewShowsTheCameraFrames() {
        PlayVideoActivity3 p = play(camera(NANJING_ROAD, 0), null);
        waitPlaying(p, 0);
        // The renderer of the player's surface records whether a frame arrived and its size.
        Object renderer = p.playerFragment.sv_player.getMyRenderer();
        waitUntil(() -> (Boolean) get(renderer, "hasFrame"));
        assertEquals(320, get(renderer, "frameWidth"));
        assertEquals(180, get(renderer, "frameHeight"));
    }

    @Test
    public void offlineOrSwitchedOffCameraGivesItsTip() {
        DeviceInfo offline = camera(NANJING_ROAD, 2);
        PlayVideoActivity3 p = play(offline, null);
        waitUntil(() -> p.getString(R.string.camera_offline).equals(tip(p)));

        DeviceInfo off = camera(NANJING_ROAD, 0);
        // Changing the status on the parsed camera is enough to make the player show the
        // switched-off tip instead of connecting.
        off.setDeviceStatus("off");
        PlayVideoActivity3 q = play(off, null);
        waitUntil(() -> q.getString(R.string.camera_off).equals(tip(q)));
    }

    @Test
    public void eachRecordSourceFetchesItsListAndTheRulerShowsIt() {
        PlayVideoActivity3 p = play(camera(NANJING_ROAD, 0), null);
        // intelligent clips come first
        waitUntil(() -> !p.asVideos.isEmpty());
        // Source 0 lists clips of record type 5, and the ruler draws one block per clip.
        assertEquals(5, p.asVideos.get(0).getRecordType());
        List<?> blocks = (List<?>) get(p.timeRulesView, "blocks");
        assertEquals(p.asVideos.size(), blocks.size());

        chooseSource(p, 1);
        waitUntil(() -> !p.cloudVideos.isEmpty());
        assertEquals(p.cloudVideos.size(), ((List<?>) get(p.timeRulesView, "blocks")).size());

        chooseSource(p, 2);
        // The list still holds the earlier type-5 clips until the reply arrives, so the wait
        // checks for type 4 rather than for a non-empty list.
        waitUntil(() -> !p.asVideos.isEmpty() && p.asVideos.get(0).getRecordType() == 4);
        assertEquals(p.asVideos.size(), ((List<?>) get(p.timeRulesView, "blocks")).size());
    }

    @Test
    public void draggingTheRulerPlaysTheRecordingThereLiveAtPresentOrTheTip() throws Exception {
        PlayVideoActivity3 p = play(camera(NANJING_ROAD, 0), null);
        waitPlaying(p, 0);
        waitUntil(() -> !p.asVideos.isEmpty());
        ASVideoInfo clip = clipOfYesterday(p);
        // One minute into yesterday's first clip.
        Date moment = new Date(time(clip.getStartTime()).getTime() + 60000);
        drag(p, moment);
        waitPlaying(p, 1);
        // Because drag aims at the middle of the second, the start time sent equals the moment to
        // the second.
        assertEquals(PlayVideoActivity3.sdf.format(moment), p.getPlayParams().getStarttime());
        // A positive playBackTime shows the recording actually advancing, not only that the type
        // changed.
        waitUntil(() -> p.playerFragment.playBackTime > 0);

        drag(p, at(1, 3, 0, 0)); // no clip at night
        waitUntil(() -> p.getString(R.string.tip_select_period).equals(tip(p)));

        drag(p, at(0, 23, 59, 59)); // the present and after
        // A moment at or after the present returns the player to live view.
        waitPlaying(p, 0);
    }

    @Test
    public void cloudRecordingSeeksToTheDraggedMoment() throws Exception {
        // a cloud-only camera: its cloud list comes at once
        PlayVideoActivity3 p = play(camera(XUJIAHUI, 0), null);
        waitUntil(() -> !p.cloudVideos.isEmpty());
        drag(p, at(1, 10, 30, 0));
        waitPlaying(p, 2);
        // 1800 s is thirty minutes, so the cloud file that covers 10:30 is expected to start at
        // 10:00, and the seek must land within 100 s after the dragged moment.
        waitUntil(() -> p.playerFragment.playTime >= 1800);
        assertTrue(p.playerFragment.playTime < 1900);
    }

    @Test
    public void dateStripCalendarAndRealTime() throws Exception {
        PlayVideoActivity3 p = play(camera(NANJING_ROAD, 0), null);
        waitPlaying(p, 0);
        chooseSource(p, 2); // remote recordings run round the clock
        waitUntil(() -> !p.asVideos.isEmpty() && p.asVideos.get(0).getRecordType() == 4);

        // yesterday plays from its start
        GridView dates = p.findViewById(R.id.gridView);
        // The strip ends with today at position 6, so position 5 is yesterday, which plays from
        // midnight.
        dates.performItemClick(null, 5, 5);
        waitPlaying(p, 1);
        assertEquals(PlayVideoActivity3.sdf.format(at(1, 0, 0, 0)), p.getPlayParams().getStarttime());

        // a day picked in the calendar becomes the middle of the strip
        p.findViewById(R.id.tv_all_time).performClick();
        Intent calendarIntent = nextStarted(p);
        assertEquals(CaldroidSampleActivity.class.getName(), calendarIntent.getComponent().getClassName());
        CaldroidSampleActivity calendar = open(CaldroidSampleActivity.class, calendarIntent);
        Date picked = at(10, 0, 0, 0);
        pickDate(calendar, picked);
        assertTrue(calendar.isFinishing());
        shadowOf(p).receiveResult(calendarIntent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        // After a calendar pick the strip is rebuilt with the picked day at index 3, its middle,
        // and that day selected.
        assertEquals(sameDay(picked), sameDay(p.dateList.get(3)));
        assertEquals(sameDay(picked), sameDay(p.selectedDate));
        // 13 days ago is three days before the picked day, the strip's first day, so the new list
        // starts there.
        waitUntil(() -> !p.asVideos.isEmpty() && p.asVideos.get(0).getStartTime().startsWith(sameDay(at(13, 0, 0, 0))));

        // real time: back to today, live
        p.findViewById(R.id.tv_real_time).performClick();
        waitPlaying(p, 0);
        // Real time rebuilds the strip with today back at the last index, 6.
        assertEquals(sameDay(new Date()), sameDay(p.dateList.get(6)));
    }

    static String sameDay(Date d) {
        return PlayVideoActivity3.sdf.format(d).substring(0, 10);
    }

    static void pickDate(CaldroidSampleActivity calendar, Date day) {
        ViewGroup pager = calendar.findViewById(R.id.months_infinite_pager);
        // Searches every month grid the pager holds, clicking the first cell whose item equals the
        // day; the day must be at midnight for equals to match.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            for (int j = 0; j < grid.getCount(); j++) {
                if (grid.getAdapter().getItem(j).equals(day)) {
                    grid.performItemClick(null, j, j);
                    return;
                }
            }
        }
        throw new AssertionError("day not shown");
    }

    @Test
    public void nextRecordingPlaysAtTheEnd() throws Exception {
        PlayVideoActivity3 p = play(camera(NANJING_ROAD, 0), null);
        waitUntil(() -> !p.asVideos.isEmpty());
        ASVideoInfo clip = clipOfYesterday(p);
        // The clip after yesterday's first one in list order.
        ASVideoInfo next = p.asVideos.get(p.asVideos.indexOf(clip) + 1);
        // Starts 8 s before the clip's end, then lets 8 s of main-looper time pass so the clip
        // reaches its end and the player moves on to the next one.
        drag(p, new Date(time(clip.getEndTime()).getTime() - 8000));
        waitPlaying(p, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // the clip plays to its end
        waitUntil(() -> next.getStartTime().equals(p.getPlayParams().getStarttime())
                && p.playerFragment.getPlayStatus() == PlayerFragment.PLAYSTATUS_PLAYING);
        assertEquals(next.getEndTime(), p.getPlayParams().getEndtime());
    }

    @Test
    public void openedWithAStartTimeItPlaysTheRecordingThere() throws Exception {
        PlayVideoActivity3 p0 = play(camera(NANJING_ROAD, 0), null);
        waitUntil(() -> !p0.asVideos.isEmpty());
        // a visit picture taken five days ago inside a clip; the player starts 150 s before it
        ASVideoInfo clip = null;
        String day = sameDay(at(5, 0, 0, 0));
        for (ASVideoInfo v : p0.asVideos) {
            if (v.getStartTime().startsWith(day)) { clip = v; break; }
        }
        // 200 s into the clip. The player starts 150 s earlier, 50 s into the same clip, which the
        // assert below checks.
        Date shot = new Date(time(clip.getStartTime()).getTime() + 200000);
        PlayVideoActivity3 p = play(camera(NANJING_ROAD, 0), PlayVideoActivity3.sdf.format(shot));
        waitPlaying(p, 1);
        assertEquals(PlayVideoActivity3.sdf.format(new Date(shot.getTime() - 150000)), p.getPlayParams().getStarttime());
    }

    @Test
    public void startTimeOfTodayStaysOnTheRulerAfterTheListReply() throws Exception {
        // Formatting and parsing drop the milliseconds, so the shot is a whole second a minute
        // ago.
        Date shot = time(PlayVideoActivity3.sdf.format(new Date(System.currentTimeMillis() - 60000)));
        PlayVideoActivity3 p = play(camera(NANJING_ROAD, 0), PlayVideoActivity3.sdf.format(shot));
        waitUntil(() -> !p.asVideos.isEmpty());
        Calendar start = Calendar.getInstance();
        start.setTime(new Date(shot.getTime() - 150000));
        // The tolerance of 2e-4 of the ruler is about 121 s (2e-4 x 604800), enough to show that
        // the list reply did not move the ruler away from the start time.
        assertEquals(p.getRulerPosition(start), p.currentProgress, 2e-4f);
    }

    @Test
    public void snapshotRepliesAfterThePlayerLeft() {
        PlayVideoActivity3 p = play(camera(NANJING_ROAD, 0), null);
        waitPlaying(p, 0);
        PlayerFragment f = p.playerFragment;
        // The first snapshot runs while playing; the second is asked after stopPlay, and then the
        // fragment is removed, so both replies come when no player fragment is attached.
        f.cutPicture(); // saved
        PlayVideoUtil.getInstance().stopPlay();
        f.cutPicture(); // fails: the stream stopped first
        p.getFragmentManager().beginTransaction().remove(f).commitNow();
        boolean[] done = {false};
        SnapshotRequest last = new SnapshotRequest();
        last.setRequestCallback(new RequestCallback() {
            @Override
            public void onPostExecute(int result) {
                done[0] = true;
            }
        });
        // The request is queued after the two snapshots, so its callback arriving shows the
        // earlier replies did not stop the queue.
        PersonManager.getPersonManager().doSnapshot(last); // its reply comes after both
        waitUntil(() -> done[0]);
    }

    @Test
    public void snapshotRecordAndSound() {
        PlayVideoActivity3 p = play(camera(NANJING_ROAD, 0), null);
        waitPlaying(p, 0);
        Gallery icons = p.findViewById(R.id.bottomGallery);

        // Gallery item 1 is the snapshot. The toast holds the save path, so the file is found by
        // cutting off the image_save_to prefix.
        icons.performItemClick(null, 1, 1);
        String shot = nextToast();
        String images = FileUtils.getUserPath(p, false);
        assertTrue(shot, shot.startsWith(p.getString(R.string.image_save_to) + images));
        assertTrue(new File(shot.substring(p.getString(R.string.image_save_to).length())).length() > 0);

        // The gallery must have the item selected before a click on it acts, hence the wait on
        // galleryIndex.
        icons.setSelection(0);
        waitUntil(() -> p.galleryIndex == 0);
        icons.performItemClick(null, 0, 0);
        TextView recordTime = p.findViewById(R.id.tv_player_record_time);
        // Recording has started once the flag is set and the timer has moved off 00:00:00; the
        // second click stops it and the toast gives the file.
        waitUntil(() -> p.playerFragment.recording && !"00:00:00".equals(recordTime.getText().toString()));
        icons.performItemClick(null, 0, 0);
        String video = nextToast();
        assertTrue(video, video.startsWith(p.getString(R.string.record_save_to) + FileUtils.getUserPath(p, true)));
        assertTrue(new File(video.substring(p.getString(R.string.record_save_to).length())).length() > 0);

        assertFalse(PlayVideoUtil.getInstance().getSoundStatus()); // starts muted
        icons.setSelection(2);
        waitUntil(() -> p.galleryIndex == 2);
        // Item 2 toggles sound: the first click turns it on, the second turns it off again.
        icons.performItemClick(null, 2, 2);
        assertTrue(PlayVideoUtil.getInstance().getSoundStatus());
        icons.performItemClick(null, 2, 2);
        assertFalse(PlayVideoUtil.getInstance().getSoundStatus());
    }

    @Test
    public void fullAudioRingDropsNewSoundAndKeepsTheQueued() {
        // 11025 Hz, one channel, 16 bits.
        AudioPlayer player = AudioPlayer.getAudioPlayer(11025, 1, 16);
        player.release(); // nothing plays the ring from here on
        // After release the singleton is cleared, so nothing reads the ring any more and queued
        // buffers stay in it.
        waitUntil(() -> AudioPlayer.instance == null);
        byte[][] sound = new byte[152][];
        // 152 two-byte buffers are queued with no reader, so the ring fills and later buffers must
        // be dropped.
        for (int i = 0; i < sound.length; i++) {
            player.queueInputBuffer(sound[i] = new byte[2], 2);
        }
        // The first slot still holds the first buffer, so once the ring was full, new sound was
        // dropped rather than written over what was queued.
        assertSame(sound[0], ((byte[][]) get(player, "buffers"))[0]);
    }

    @Test
    public void soundForAReleasedTrackIsLeftAndPlayGoesOn() {
        AudioPlayer player = AudioPlayer.getAudioPlayer(22050, 1, 16);
        AudioTrack track = (AudioTrack) get(player, "audioTrack");
        // Releases the track only once it is playing, so the player's loop is already running when
        // writes start to fail.
        waitUntil(() -> track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        track.release(); // its writes now answer an error code
        // 149 buffers are queued while every write to the track returns an error code.
        for (int i = 0; i < 149; i++) {
            player.queueInputBuffer(new byte[64], 64);
        }
        // The read index reaching 149 shows each failed buffer was passed over and reading went
        // on.
        waitUntil(() -> (Integer) get(player, "readIndex") == 149);
    }
}
