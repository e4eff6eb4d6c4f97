/*
 * Exercises the account screen and the profile editor in a logged-in session against the web API
 * replacement. setUp starts the server, logs in, opens the More tab's first tile and waits until
 * the age text is filled, which marks the profile as loaded. Editors come from tapping the account
 * screen's head. openEditor records the intent that started one, and closeEditor returns the
 * editor's result under it, so the two run in that order. The photo test plays the camera, album
 * and crop screens itself by writing JPEGs to the Uris the editor passes out.
 */
package com.tg.chainstore.activity;

import static com.tg.chainstore.AppTestSupport.login;
import static com.tg.chainstore.AppTestSupport.nextStarted;
import static com.tg.chainstore.AppTestSupport.nextToast;
import static com.tg.chainstore.AppTestSupport.startServer;
import static com.tg.chainstore.AppTestSupport.stopServer;
import static com.tg.chainstore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.entity.UserInfo;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The account screen and the profile editor behind its head. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private MainActivity main;
    private AccountManagementActivity account;

    @Before
    public void setUp() throws Exception {
        startServer();
        main = login();
        Intent i = MoreTabTest.openTile(main, 0);
        account = Robolectric.buildActivity(AccountManagementActivity.class, i).setup().get();
        // Waiting on the age text keeps the assertions from reading fields before the profile
        // reply has filled them.
        waitUntil(() -> text(account, R.id.tv_age).length() > 0);
    }

    @After
    public void tearDown() {
        stopServer();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Drags the view down by a screen's length and lets go, as a finger does. */
    private static void pull(View v) {
        // All events share one down time: down at y 100, moves to 140, 600, 1200 and 1800 every 20
        // ms, then up at 1800 at 200 ms, a 1700 px downward drag.
        long t = SystemClock.uptimeMillis();
        int[] ys = {100, 140, 600, 1200, 1800};
        for (int k = 0; k < ys.length; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, action, 50, ys[k], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 1800, 0));
    }

    private PersonalInfoSettingActivity openEditor() {
        account.findViewById(R.id.iv_default_head).performClick();
        Intent i = nextStarted(account);
        // Kept so closeEditor can answer the same request the account screen made.
        editorIntent = i;
        return Robolectric.buildActivity(PersonalInfoSettingActivity.class, i).setup().get();
    }

    /**
     * Holds only the latest editor's intent; each openEditor overwrites it.
     */
    private Intent editorIntent;

    /** Hands the editor's result back to the account screen, as the host does when it closes. */
    private void closeEditor(PersonalInfoSettingActivity p) {
        // The result code and intent are final only once the editor has called finish.
        assertTrue(p.isFinishing());
        // Feeds the editor's code and data into the account screen's result handling, under the
        // intent it used to start the editor.
        shadowOf(account).receiveResult(editorIntent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    @Test
    public void profileLoadsAndPullRefreshes() {
        // These values come from the server's seed account and are read after setUp's wait.
        assertEquals("王店长", text(account, R.id.nickname_tv));
        assertEquals("admin", text(account, R.id.tv_account));
        assertEquals(account.getString(R.string.male), text(account, R.id.tv_sex));
        assertEquals("38", text(account, R.id.tv_age));
        assertEquals("admin@example.com", text(account, R.id.tv_email));
        assertEquals("13800000001", text(account, R.id.tv_phone));

        // changed elsewhere, then pulled in
        UserInfo other = TgApplication.getCurrentUser();
        other.setAccNickName("王总");
        // The nickname changes on the server only, through the app's own HTTP helper, which is
        // expected to return 0; the screen can learn of it only through the pull.
        assertEquals(0, HttpUtil.updateAccount(other, ToolUtils.getImei(account)));
        pull(account.findViewById(R.id.mPullToRefreshView));
        waitUntil(() -> text(account, R.id.nickname_tv).equals("王总"));

        // the main screen's popup opens the same screen
        main.findViewById(R.id.cb_title_pop_window).performClick();
        // The popup comes from the main screen's title checkbox, and its personal-message row must
        // start the same account screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_personal_message).performClick();
        assertEquals(AccountManagementActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void editProfileChecksSavesAndAccountReloads() {
        PersonalInfoSettingActivity p = openEditor();
        // The editor opens read-only: the nick field stays hidden until the title's right text
        // switches to edit mode and then reads cancel.
        assertEquals(View.GONE, p.findViewById(R.id.et_nick).getVisibility());
        p.findViewById(R.id.tv_inner_title_right).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.et_nick).getVisibility());
        assertEquals(p.getString(R.string.cancel), text(p, R.id.tv_inner_title_right));

        View save = p.findViewById(R.id.tv_save);
        // Each save with one bad field shows that field's toast and keeps the editor open, so the
        // next field can be corrected and tried.
        type(p, R.id.et_nick, "");
        save.performClick();
        assertEquals(p.getString(R.string.empty_nick_tip), nextToast());
        // The & and = in this nickname are later checked to arrive on the account screen unchanged
        // after the save.
        type(p, R.id.et_nick, "小王 & Co=1");
        type(p, R.id.et_email, "wang@");
        save.performClick();
        assertEquals(p.getString(R.string.email_format_error), nextToast());
        type(p, R.id.et_email, "wang@example.com");
        type(p, R.id.et_phone, "12345");
        save.performClick();
        assertEquals(p.getString(R.string.error_telephone), nextToast());
        type(p, R.id.et_phone, "13900000009");

        // sex from the drop-down, and age
        p.findViewById(R.id.iv_pull_down).performClick();
        // Picking the second row of the sex drop-down makes the shown sex female.
        p.findViewById(R.id.tv_sex_2).performClick();
        assertEquals(p.getString(R.string.female), text(p, R.id.tv_sex_1));
        type(p, R.id.et_age, "35");
        save.performClick();
        assertEquals(p.getString(R.string.save_success), nextToast());
        closeEditor(p);

        waitUntil(() -> text(account, R.id.nickname_tv).equals("小王 & Co=1"));
        assertEquals(account.getString(R.string.female), text(account, R.id.tv_sex));
        assertEquals("35", text(account, R.id.tv_age));
        assertEquals("wang@example.com", text(account, R.id.tv_email));
        assertEquals("13900000009", text(account, R.id.tv_phone));
    }

    @Test
    public void backWhileEditingAsksWhetherToSave() {
        PersonalInfoSettingActivity p = openEditor();
        p.findViewById(R.id.tv_inner_title_right).performClick();
        type(p, R.id.et_nick, "不存");
        // A full back press, down then up; in edit mode it asks about unsaved changes instead of
        // closing.
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(p.getString(R.string.unsaved_tip), ((TextView) ask.findViewById(R.id.tv_dialog_content)).getText().toString());
        // The second dialog button discards: the editor finishes with RESULT_CANCELED, and the
        // current user keeps the seed nickname.
        ask.findViewById(R.id.tv_dialog_buttom2).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
        closeEditor(p);
        assertEquals("王店长", TgApplication.getCurrentUser().getAccNickName());

        // cancel leaves edit mode; back then closes at once
        PersonalInfoSettingActivity q = openEditor();
        q.findViewById(R.id.tv_inner_title_right).performClick();
        // A second tap cancels edit mode and hides save, so the left title arrow finishes with no
        // dialog.
        q.findViewById(R.id.tv_inner_title_right).performClick();
        assertEquals(View.GONE, q.findViewById(R.id.tv_save).getVisibility());
        q.findViewById(R.id.iv_inner_title_left).performClick();
        assertTrue(q.isFinishing());
    }

    /**
     * Writes a single-color size-by-size JPEG at quality 90 to the file behind the Uri; since it
     * uses getPath, only file Uris work.
     */
    private static void writeImage(Uri to, int size) throws Exception {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(to.getPath());
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The host's camera or gallery answered, then its crop screen writes a 400x400 picture. */
    private static void crop(PersonalInfoSettingActivity p) throws Exception {
        // The editor's next start must be the platform crop action. The test writes the cropped
        // picture itself where EXTRA_OUTPUT points, then reports RESULT_OK with no data.
        Intent crop = nextStarted(p);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writeImage((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 400);
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void headPhotoFromCameraOrAlbumUploadsOrKeepsTheOld() throws Exception {
        String before = TgApplication.getCurrentUser().getAccIcon();
        PersonalInfoSettingActivity p = openEditor();
        p.findViewById(R.id.iv_default_head).performClick();
        // In the chooser dialog, ll_butoom_1 is the camera choice and ll_butoom_2 the album.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_butoom_1).performClick();
        Intent camera = nextStarted(p);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An 800 px photo goes where the camera was told to save it, larger than the 400 px crop
        // that follows.
        writeImage((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800);
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        crop(p);
        assertEquals(p.getString(R.string.success_head_icon), nextToast());
        p.findViewById(R.id.iv_inner_title_left).performClick();
        closeEditor(p);
        // The upload updates the current user's icon later, so the test waits for it to differ
        // from the earlier value; the new name ends in .jpg.
        waitUntil(() -> !before.equals(TgApplication.getCurrentUser().getAccIcon()));
        String uploaded = TgApplication.getCurrentUser().getAccIcon();
        assertTrue(uploaded, uploaded.endsWith(".jpg"));

        // from the album, with the server gone: the old head stays
        PersonalInfoSettingActivity q = openEditor();
        // The album picture lives in the app's cache dir and comes back as a file Uri in the
        // result data.
        File picked = new File(q.getCacheDir(), "album.jpg");
        writeImage(Uri.fromFile(picked), 600);
        q.findViewById(R.id.iv_default_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_butoom_2).performClick();
        Intent album = nextStarted(q);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(q).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Stopping the server between pick and crop makes the upload fail. That must toast the
        // failure, leave the result cancelled and keep the icon from the first upload.
        stopServer();
        crop(q);
        assertEquals(q.getString(R.string.fail_head_icon), nextToast());
        q.findViewById(R.id.iv_inner_title_left).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
        assertEquals(uploaded, TgApplication.getCurrentUser().getAccIcon());

        // a cancelled camera changes nothing
        PersonalInfoSettingActivity r = openEditor();
        r.findViewById(R.id.iv_default_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_butoom_1).performClick();
        // A cancelled camera result must not go on to start the crop screen.
        shadowOf(r).receiveResult(nextStarted(r), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(r).peekNextStartedActivity());
    }
}
