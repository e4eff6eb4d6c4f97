/*
 * Drives the camera rename screen under Robolectric against a local test server. setUp starts the
 * server, logs in and builds the rename activity from the first camera of the Nanjing Road store.
 * Each test then clicks through a screen and checks the intent it started, the latest toast and
 * whether it is finishing. tearDown stops the server after every test, so the next setUp can start
 * it again.
 */
package com.tg.chainstore.activity.play;

import static com.tg.chainstore.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.MainActivity;
import com.tg.chainstore.json.devicelist.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Renaming a camera, opened with the node, channel and name as the camera settings pass them. */
@RunWith(RobolectricTestRunner.class)
public class ReNameTest {
    private ReNameActivity rename;

    @Before
    public void setUp() throws Exception {
        startServer();
        login();
        DeviceInfo camera = PlayVideoTest.camera(PlayVideoTest.NANJING_ROAD, 0);
        // Same extra keys as the settings screen supplies; cameraSettingsOpenTheRename checks that
        // the "name" it passes is the current one.
        Intent intent = new Intent().putExtra("node_id", camera.getNid()).putExtra("channel_id", camera.getCid())
                .putExtra("name", camera.getDeviceName());
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        rename = Robolectric.buildActivity(ReNameActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void newNameIsSentAndTheMainScreenComesBack() {
        ((EditText) rename.findViewById(R.id.inpunewname)).setText("Front door");
        rename.findViewById(R.id.tv_inner_title_right).performClick();
        Intent main = nextStarted(rename);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Only the CLEAR_TOP bit is masked out and checked, so other flags may be set as well.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(rename.getString(R.string.set_successfully), nextToast());
        assertTrue(rename.isFinishing());
    }

    @Test
    public void cameraSettingsOpenTheRename() {
        DeviceInfo camera = PlayVideoTest.camera(PlayVideoTest.NANJING_ROAD, 0);
        // Settings gets the whole camera as "device_info" besides node and name, and no channel
        // id.
        Intent intent = new Intent().putExtra("device_info", camera).putExtra("node_id", camera.getNid())
                .putExtra("name", camera.getDeviceName());
        PhotoSettingActivity settings = Robolectric.buildActivity(PhotoSettingActivity.class, intent).setup().get();
        settings.findViewById(R.id.change_camera_layout).performClick();
        Intent open = nextStarted(settings);
        assertEquals(ReNameActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(camera.getDeviceName(), open.getStringExtra("name"));
    }

    @Test
    public void emptyNameGivesTheHint() {
        // The field is cleared and then given two spaces, so a whitespace-only name must count as
        // empty: the hint toast appears and the screen stays open.
        rename.findViewById(R.id.newnamedelete).performClick();
        ((EditText) rename.findViewById(R.id.inpunewname)).setText("  ");
        rename.findViewById(R.id.tv_inner_title_right).performClick();
        assertEquals(rename.getString(R.string.family_rename_hint), nextToast());
        assertFalse(rename.isFinishing());
    }
}
