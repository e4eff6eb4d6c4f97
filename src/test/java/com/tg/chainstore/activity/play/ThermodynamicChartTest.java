/*
 * Checks the heat map screen reached from the player. Each test logs in against a local server,
 * opens the player for a store camera, clicks the title's right button and builds the heat map
 * activity from the intent that click started. The first test fetches the same image straight from
 * the server, then compares its size with the bitmap shown and its bytes with the file saved
 * through the long-press dialog. The second test uses a camera expected to be offline and checks
 * only the toast.
 */
package com.tg.chainstore.activity.play;

import static com.tg.chainstore.AppTestSupport.*;
import static com.tg.chainstore.activity.play.PlayVideoTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tg.chainstore.R;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The heat map opened from the player's title. */
@RunWith(RobolectricTestRunner.class)
public class ThermodynamicChartTest {

    /**
     * Host and port returned by startServer, used to build the direct image URL.
     */
    private String host;

    @Before
    public void setUp() throws Exception {
        host = startServer();
        login();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    private ThermodynamicChartActivity openFromPlayer(int store, int camera) {
        PlayVideoActivity3 p = play(camera(store, camera), null);
        p.findViewById(R.id.tv_inner_title_right).performClick();
        Intent intent = nextStarted(p);
        // Asserting the target class first makes a wrong destination fail here, not later inside
        // open.
        assertEquals(ThermodynamicChartActivity.class.getName(), intent.getComponent().getClassName());
        return open(ThermodynamicChartActivity.class, intent);
    }

    @Test
    public void heatMapShownAndSavedOnLongPress() throws Exception {
        DeviceInfo camera = camera(NANJING_ROAD, 0);
        byte[] served;
        // The image path is heat_<node id>_<channel id>.png under TGWebAPI/files on the test
        // server.
        try (InputStream in = new URL("http://" + host + "/TGWebAPI/files/heat_" + camera.getNid() + "_"
                + camera.getCid() + ".png").openStream()) {
            served = in.readAllBytes();
        }
        // Decoded only for its width and height, which tell the real image apart from other
        // drawables in the wait below.
        Bitmap heat = BitmapFactory.decodeByteArray(served, 0, served.length);
        ThermodynamicChartActivity chart = openFromPlayer(NANJING_ROAD, 0);
        ImageView image = chart.findViewById(R.id.iv_chart);
        // the camera's heat map itself, not the loading placeholder or the failure image
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == heat.getWidth()
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == heat.getHeight());

        // The long press opens a dialog whose first button saves the image.
        image.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_buttom1).performClick();
        String tip = nextToast();
        String saved = chart.getString(R.string.image_save_to);
        // The toast is the image_save_to text followed directly by the saved path, which must lie
        // under the user path from FileUtils.
        assertTrue(tip, tip.startsWith(saved + FileUtils.getUserPath(chart, false)));
        // Cutting off the prefix leaves the file path; byte equality shows the file is written as
        // served, not re-encoded from the bitmap.
        assertArrayEquals(served, Files.readAllBytes(new File(tip.substring(saved.length())).toPath()));
    }

    @Test
    public void offlineCameraGivesTheTip() {
        // Index 2 of the Nanjing Road store is the camera the server reports offline.
        ThermodynamicChartActivity chart = openFromPlayer(NANJING_ROAD, 2);
        assertEquals(chart.getString(R.string.camera_offline_1), nextToast());
    }
}
