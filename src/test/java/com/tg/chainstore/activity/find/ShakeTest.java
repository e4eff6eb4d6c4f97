/*
 * Robolectric tests for the shake screen, opened as the sixth tile of the third tab, and for the
 * random inspection screen it starts. setUp starts the server and registers a shadow
 * accelerometer, and feel sends readings to every listener registered for it. openInspection taps
 * start and waits until the first batch of pictures is loaded and bound. rows turns the visible
 * rows into "name time" strings so that two batches can be compared. The row and text helpers,
 * openTile and toasted come from ShopVisitTest.
 */
package com.tg.chainstore.activity.find;

import static com.tg.chainstore.AppTestSupport.nextStarted;
import static com.tg.chainstore.AppTestSupport.waitUntil;
import static com.tg.chainstore.activity.find.ShopVisitTest.openTile;
import static com.tg.chainstore.activity.find.ShopVisitTest.row;
import static com.tg.chainstore.activity.find.ShopVisitTest.text;
import static com.tg.chainstore.activity.find.ShopVisitTest.textOrNull;
import static com.tg.chainstore.activity.find.ShopVisitTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.ListView;

import com.tg.chainstore.AppTestSupport;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.play.PlayVideoActivity3;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.entity.VisitShopImage;
import com.tg.chainstore.json.devicelist.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shake (sixth tile of the third tab) and the random inspection it opens. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    /**
     * The sensor registered in setUp. feel tags every event with this same Sensor object.
     */
    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // the phone has an accelerometer
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager lists no sensors unless one is added. Without this step the
        // shake screen would find no accelerometer.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /**
     * Builds an event with the values x, y, z and hands it straight to the listeners registered
     * with the shadow SensorManager.
     */
    private void feel(ShakeActivity shake, float x, float y, float z) {
        SensorManager sm = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
    }

    @Test
    public void shakeAboveThresholdOrStartOpensRandomInspection() {
        // openTile(5) logs in, taps the sixth tile and returns the intent it starts. The shake
        // screen is built from that intent.
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class, openTile(5)).setup().get();
        Vibrator vibrator = (Vibrator) shake.getSystemService(Context.VIBRATOR_SERVICE);

        // the phone lying still or moved gently is no shake
        feel(shake, 0, 0, 9.8f);
        // None of 12, 3 or 9.8 goes past the 17 m/s² threshold, so these two readings must not
        // trigger anything.
        feel(shake, 12, 3, 9.8f);
        // Runs two seconds of delayed main-looper work, so a delayed start would already be queued
        // before the test checks that nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(shake).getNextStartedActivity());
        assertFalse(shadowOf(vibrator).isVibrating());

        // a shake above 17 m/s² on any axis vibrates, plays the hand and then opens the inspection
        feel(shake, 0, -17.5f, 9.8f);
        // -17.5 on the y axis counts as a shake, so it is the size of the reading that is tested,
        // not its sign. The vibration lasts 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertTrue(shake.findViewById(R.id.hand).getAnimation() != null);
        // nextStarted picks up the inspection start that follows the vibration and the hand
        // animation.
        assertEquals(AutoVisitActivity.class.getName(), nextStarted(shake).getComponent().getClassName());

        // so does tapping start
        shake.findViewById(R.id.tv_start).performClick();
        // Tapping start gives the same result without any sensor event.
        assertEquals(AutoVisitActivity.class.getName(), nextStarted(shake).getComponent().getClassName());
    }

    /**
     * Row i has ended when row() returns null past the last child, or when the view has no tv_name
     * (not a picture row). Each entry joins name and time with one space.
     */
    private static List<String> rows(ListView list) {
        List<String> l = new ArrayList<>();
        for (int i = 0; row(list, i) != null && textOrNull(row(list, i), R.id.tv_name) != null; i++) {
            l.add(text(row(list, i), R.id.tv_name) + " " + text(row(list, i), R.id.tv_time));
        }
        return l;
    }

    private AutoVisitActivity openInspection() {
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class, openTile(5)).setup().get();
        shake.findViewById(R.id.tv_start).performClick();
        AutoVisitActivity auto = Robolectric.buildActivity(AutoVisitActivity.class, nextStarted(shake)).setup().get();
        ListView list = (ListView) auto.findViewById(R.id.mListView);
        // Both conditions are needed: the pictures must have arrived in imageList, and the first
        // visible row must already be bound to one of them.
        waitUntil(() -> !auto.imageList.isEmpty() && textOrNull(row(list, 0), R.id.tv_name) != null);
        return auto;
    }

    @Test
    public void randomInspectionListsPicturesAndRowsPlayReplayAndCreateEvents() {
        AutoVisitActivity auto = openInspection();
        ListView list = (ListView) auto.findViewById(R.id.mListView);
        List<String> batch = rows(list);
        VisitShopImage first = auto.imageList.get(0);
        // The joined row text is built from the first picture's store name, two spaces, camera
        // name, one space, then begin time.
        assertEquals(first.orgnName + "  " + first.device_name + " " + first.begintime, batch.get(0));

        // play: the row's camera live
        row(list, 0).findViewById(R.id.iv_play).performClick();
        Intent play = nextStarted(auto);
        assertEquals(PlayVideoActivity3.class.getName(), play.getComponent().getClassName());
        DeviceInfo camera = (DeviceInfo) play.getSerializableExtra("device_info");
        // The DeviceInfo handed to the player carries the picture's deviceId. Its nid and cid,
        // joined by "_", give back the picture's deviceNodeId.
        assertEquals(first.deviceId, camera.getDeviceId());
        assertEquals(first.deviceNodeId, camera.getNid() + "_" + camera.getCid());
        // With no start time extra, the player plays live. The history button below adds the
        // picture's begintime as that extra.
        assertFalse(play.hasExtra(PlayVideoActivity3.EXTRA_PLAY_START_TIME));
        // history: the same camera at the picture's time
        row(list, 0).findViewById(R.id.iv_video).performClick();
        play = nextStarted(auto);
        assertEquals(first.deviceId, ((DeviceInfo) play.getSerializableExtra("device_info")).getDeviceId());
        assertEquals(first.begintime, play.getStringExtra(PlayVideoActivity3.EXTRA_PLAY_START_TIME));
        // the picture: create an event for its store
        row(list, 0).findViewById(R.id.iv_shop).performClick();
        Intent event = nextStarted(auto);
        assertEquals(CreateVisitEventActivity.class.getName(), event.getComponent().getClassName());
        // The event screen gets a path to a non-empty file holding the picture, plus the picture's
        // store as an OrganizeInfo2.
        assertTrue(new File(event.getStringExtra("EXTRA_VISIT_SHOP_IMAGE_BITMAP")).length() > 0);
        OrganizeInfo2 store = (OrganizeInfo2) event.getSerializableExtra("EXTRA_VISIT_SHOP");
        assertEquals(first.orgnId, store.getId());
        assertEquals(first.orgnName, store.getOrgnName());

        // "next" fetches another batch
        auto.findViewById(R.id.tv_inner_title_right).performClick();
        // Waits until the list shows a non-empty batch that differs from the first one.
        waitUntil(() -> !rows(list).isEmpty() && !rows(list).equals(batch));
        assertNotEquals(batch, rows(list));
    }

    @Test
    public void inspectionWithoutServerGivesTips() {
        AutoVisitActivity auto = openInspection();
        ListView list = (ListView) auto.findViewById(R.id.mListView);
        List<String> batch = rows(list);
        // From here on, requests fail. "Next" then shows the network tip and leaves the old batch
        // in place.
        AppTestSupport.stopServer();
        auto.findViewById(R.id.tv_inner_title_right).performClick();
        toasted(auto.getString(R.string.network_exception));
        assertEquals(batch, rows(list));
        row(list, 0).findViewById(R.id.iv_shop).performClick();
        // refused at connect, or on a kept-alive connection when the reply is due
        waitUntil(() -> ShadowToast.showedToast(auto.getString(R.string.create_event_tip_4))
                || ShadowToast.showedToast(auto.getString(R.string.create_event_tip_3)));
        // Whichever tip appeared, no event screen is started.
        assertNull(shadowOf(auto).getNextStartedActivity());
    }
}
