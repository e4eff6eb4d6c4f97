/*
 * Tests the fourth tab's tiles and buttons after AppTestSupport.login. A Robolectric shadow of
 * TGClientSDK appends one text line to a shared static list for each online-count, feedback and
 * logout call the app makes. setUp clears that list, and tests poll for an exact line with
 * waitForSent rather than checking it at once. Tiles are reached by child index through openTile
 * or tapTile. The activities they start are built with open, which first checks the intent's
 * target class. The exit test traps System.exit with a SecurityManager to read the exit status.
 */
package com.tg.chainstore.activity;

import static com.tg.chainstore.AppTestSupport.login;
import static com.tg.chainstore.AppTestSupport.nextStarted;
import static com.tg.chainstore.AppTestSupport.nextToast;
import static com.tg.chainstore.AppTestSupport.startServer;
import static com.tg.chainstore.AppTestSupport.stopServer;
import static com.tg.chainstore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.more.AboutActivity;
import com.tg.chainstore.activity.more.FeedBackActivity;
import com.tg.chainstore.activity.more.FunctionSetActivity;
import com.tg.chainstore.activity.more.ProtocolActivity;
import com.tg.chainstore.activity.more.YuanJianWebViewActivity;
import com.tg.chainstore.utils.FileUtils;
import com.tg.chainstore.utils.PreferencesHelper;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.ShadowTGClientSDK;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** The fourth tab: its tiles, clear cache, log out and exit. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MoreTabTest.PlatformRecorder.class)
public class MoreTabTest {

    /** The platform stand-in, also noting what the app sends it. */
    @Implements(TGClientSDK.class)
    public static class PlatformRecorder extends ShadowTGClientSDK {
        /**
         * Static, so tests read it without a shadow instance. It is shared across the class's
         * tests, which is why setUp clears it. Its lines take the forms "online N", "feedback
         * CONTENT" and "logout HANDLE", and the tests match those strings exactly.
         */
        static final List<String> sent = new ArrayList<String>();

        @Implementation
        protected int TGClient_SetOnlineNum(int client, int num) {
            sent.add("online " + num);
            return 0;
        }

        @Implementation
        protected int TGClient_FeedBack(int client, String time, String version, String type, String content) {
            sent.add("feedback " + content);
            return 0;
        }

        @Implementation
        protected int TGClient_Logout(int client) {
            sent.add("logout " + client);
            // Also calls the parent shadow so that its own logout handling still runs after the
            // call is recorded.
            return super.TGClient_Logout(client);
        }
    }

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        startServer();
        // Cleared before logging in, so the list holds only calls made during this test.
        PlatformRecorder.sent.clear();
        main = login();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    /** Taps tile i of the fourth tab and returns what it starts. */
    public static Intent openTile(MainActivity main, int i) {
        // Public and static so that other tests can open a tile the same way; it fails if the tile
        // starts nothing.
        tapTile(main, i);
        return nextStarted(main);
    }

    private static void tapTile(MainActivity main, int i) {
        moreTab(main);
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.gv_more);
        // i is a child index of the laid-out grid. It matches the tile's position while the grid's
        // first row is the first one showing.
        grid.getChildAt(i).findViewById(R.id.grid_item_ll).performClick();
    }

    private static void moreTab(MainActivity main) {
        main.findViewById(R.id.tab_4).performClick();
        // Idles so that the tab switch finishes and gv_more exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // Checks the target class first, so a wrong tile index fails with a clear class mismatch.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static void confirm() {
        // Presses the ensure button of the most recently shown dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_prompt_ensure).performClick();
    }

    private static void waitForSent(String s) {
        // Polls until this exact line has been recorded.
        waitUntil(() -> PlatformRecorder.sent.contains(s));
    }

    @Test
    public void functionSettings() {
        FunctionSetActivity set = open(FunctionSetActivity.class, openTile(main, 1));
        PreferencesHelper prefs = new PreferencesHelper(set);
        CheckBox auto = (CheckBox) set.findViewById(R.id.cbx_auto_login);
        // Auto-login starts off. One click turns it on and saves autologin as true.
        assertFalse(auto.isChecked());
        auto.performClick();
        assertTrue(prefs.getBoolean("autologin", false));

        CheckBox multi = (CheckBox) set.findViewById(R.id.cbx_multiuser_login);
        // Multi-user login starts on. Turning it off sends an online count of 1, and turning it
        // back on sends 5.
        assertTrue(multi.isChecked());
        multi.performClick();
        waitForSent("online 1");
        multi.performClick();
        waitForSent("online 5");
        assertTrue(prefs.getBoolean("morelogin", false));

        // the next login screen logs in by itself with the saved account
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With autologin saved, a fresh login screen starts MainActivity with no click at all.
        assertEquals(MainActivity.class.getName(), nextStarted(next).getComponent().getClassName());

        TextView clear = (TextView) set.findViewById(R.id.tv_clear_login);
        assertEquals(set.getString(R.string.clear_pwd), clear.getText().toString());
        set.findViewById(R.id.ll_clear_password).performClick();
        // Clearing changes the label from clear_pwd to cleared_pwd and empties the saved latest
        // password.
        assertEquals(set.getString(R.string.cleared_pwd), clear.getText().toString());
        assertEquals("", prefs.getString("lately_password"));
        // without a saved password the auto-login has nothing to log in with
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Moves the looper ahead three seconds so that any delayed auto-login would have run
        // before the check that nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("", ((EditText) again.findViewById(R.id.et_login_password)).getText().toString());
    }

    @Test
    public void feedback() {
        FeedBackActivity fb = open(FeedBackActivity.class, openTile(main, 6));
        View send = fb.findViewById(R.id.tv_inner_title_right);
        // Sending with no text gives the hint toast.
        send.performClick();
        assertEquals(fb.getString(R.string.hint_feed_back), nextToast());

        EditText text = (EditText) fb.findViewById(R.id.suggest_edt);
        text.setText("更多门店报表");
        assertEquals("250", ((TextView) fb.findViewById(R.id.textView1)).getHint().toString());
        ConnectivityManager cm = (ConnectivityManager) fb.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the no-network case.
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        // With no active network, the submit gives network_exception and the screen stays open.
        shadowOf(cm).setActiveNetworkInfo(null);
        send.performClick();
        assertEquals(fb.getString(R.string.network_exception), nextToast());
        assertFalse(fb.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(wifi);
        // With the network restored, the submit succeeds, closes the screen and sends the typed
        // text unchanged.
        send.performClick();
        assertEquals(fb.getString(R.string.submit_success), nextToast());
        assertTrue(fb.isFinishing());
        assertTrue(PlatformRecorder.sent.contains("feedback 更多门店报表"));
    }

    @Test
    public void aboutHelpAndMall() {
        AboutActivity about = open(AboutActivity.class, openTile(main, 8));
        assertEquals("v2.0.1.7", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // no market app: the link opens nothing
        about.findViewById(R.id.image).performClick();
        assertNull(shadowOf(about).getNextStartedActivity());
        // A market link for the app's package. It is registered with the package manager below so
        // that an activity now resolves for it.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tg.chainstore"));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "market";
        ri.activityInfo.name = "market.Details";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(market, ri);
        about.findViewById(R.id.rel0).performClick();
        // Once the link resolves, tapping rel0 starts a view intent carrying the same market URI.
        assertEquals(market.getData(), shadowOf(about).getNextStartedActivity().getData());
        CheckBox service = (CheckBox) about.findViewById(R.id.cb_sevice);
        // Checking the service box shows sc0, and unchecking it hides tv0.
        service.setChecked(true);
        assertEquals(View.VISIBLE, about.findViewById(R.id.sc0).getVisibility());
        service.setChecked(false);
        assertEquals(View.GONE, about.findViewById(R.id.tv0).getVisibility());

        ProtocolActivity help = open(ProtocolActivity.class, openTile(main, 5));
        assertEquals(help.getString(R.string.more_help),
                ((TextView) help.findViewById(R.id.tv_inner_title_center)).getText().toString());
        // The help text starts with the number "1、" followed by the first help string.
        assertTrue(((TextView) help.findViewById(R.id.tv_message)).getText().toString()
                .startsWith("1、" + help.getString(R.string.help1)));

        YuanJianWebViewActivity mall = open(YuanJianWebViewActivity.class, openTile(main, 4));
        // The web page loaded is exactly the yuanjian_website string resource.
        assertEquals(mall.getString(R.string.yuanjian_website),
                shadowOf((WebView) mall.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void clearCache() throws Exception {
        // Creates one file under the user cache path and one in the external cache directory.
        // createNewFile returns false if a file already exists, so both must be new.
        File cached = new File(FileUtils.getUserCachePath(main), "user_icon.jpg");
        File external = new File(main.getExternalCacheDir(), "img");
        assertTrue(cached.createNewFile() && external.createNewFile());
        tapTile(main, 7);
        confirm();
        assertEquals(main.getString(R.string.clear_cache_success), nextToast());
        // Both files are removed, and clearing the cache starts no screen.
        assertFalse(cached.exists() || external.exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logoutGoesBackToLogin() {
        // Read before logging out, since the recorded logout line must carry this same handle.
        int handle = PersonManager.getPersonManager().getLoginHandle();
        moreTab(main);
        main.findViewById(R.id.btn_more_logout).performClick();
        confirm();
        assertTrue(main.isFinishing());
        assertFalse(LoginActivity.isLoginSuccess);
        // The logout reaches the SDK with the handle the login produced.
        waitForSent("logout " + handle);
    }

    @Test
    public void exitLogsOutStopsPushAndEndsTheProcess() throws Exception {
        int handle = PersonManager.getPersonManager().getLoginHandle();
        // The About screen is opened first so the test can check that exit finishes it too.
        AboutActivity about = open(AboutActivity.class, openTile(main, 8));
        // This click only brings up the confirmation; nothing exits before the security manager
        // below is in place.
        main.findViewById(R.id.btn_more_exit).performClick();
        SecurityManager old = System.getSecurityManager();
        final int[] status = {-1};
        // checkExit stores the status and throws, so System.exit returns control instead of ending
        // the JVM. The empty checkPermission allows every other check, including restoring the old
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int s) {
                status[0] = s;
                throw new SecurityException("exit " + s);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            // The SecurityException thrown from checkExit travels out of the click and is caught
            // here; finally restores the previous manager.
            confirm();
        } catch (SecurityException expected) {
            // System.exit trapped
        } finally {
            System.setSecurityManager(old);
        }
        // The status stays -1 if System.exit was never called; the exit must use 0.
        assertEquals(0, status[0]);
        assertTrue(PlatformRecorder.sent.contains("logout " + handle));
        // Reads the push interface's private static stopped flag by reflection; exiting must have
        // stopped push.
        Field stopped = cn.jpush.android.api.JPushInterface.class.getDeclaredField("stopped");
        stopped.setAccessible(true);
        assertTrue((Boolean) stopped.get(null));
        assertTrue(about.isFinishing());
    }
}
