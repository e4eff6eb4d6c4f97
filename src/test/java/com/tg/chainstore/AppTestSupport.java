package com.tg.chainstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.tg.chainstore.activity.LoginActivity;
import com.tg.chainstore.activity.MainActivity;
import com.tg.chainstore.utils.PreferencesHelper;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import webapi.WebApiServer;

/**
 * The phone's part for the screen tests: Wi-Fi, MsgService bound when an activity asks, the media
 * scanner, the web API replacement in-process with its address in the login screen's server settings, and a login
 * through the login screen as a user does it.
 */
public final class AppTestSupport {
    public static final String ACCOUNT = "admin";
    public static final String PASSWORD = "123456";

    private AppTestSupport() {
    }

    /**
     * Starts the web API replacement on a free port, saves it and the platform address 127.0.0.1
     * as the login screen's server panel does, and gives the phone Wi-Fi, the MsgService binding
     * and its media scanner.
     */
    public static String startServer() throws Exception {
        // Port 0 lets the server take a free port, so repeated runs do not clash. The returned
        // host is what the app is pointed at.
        String host = WebApiServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferencesHelper prefs = new PreferencesHelper(app);
        // These are the keys the login screen's server panel writes, so the app reads the local
        // server as if a user had entered it.
        prefs.put("login_web_ip_addr", host);
        prefs.put("login_ip_addr", "127.0.0.1");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The app sees a connected Wi-Fi network, so its network checks pass before any request is
        // tried.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The service is created once and its binder registered for its component, so every
        // bindService call from an activity reaches this one instance.
        MsgService service = Robolectric.buildService(MsgService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MsgService.class),
                service.onBind(null));
        // The provider is registered under MediaStore's authority, so the platform's scan calls
        // reach MediaScanner.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        return host;
    }

    /**
     * The phone's media scanner, which the platform asks to index a file:// Uri given to the
     * camera (apps targeting an SDK below 30); the file stays where it is and its own Uri comes back.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // arg is taken as the file path. The returned Uri points at that same file.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Only call does any work. The other operations return empty results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    public static void stopServer() {
        WebApiServer.stop();
    }

    /**
     * Runs the main looper (and lets the app's own threads work) until done holds, its clock going
     * on by the real time that passed, as on a phone, so the app's timeouts keep their length;
     * fails after 20 s. A test waiting for a long app-side delay advances the clock itself.
     */
    public static void waitUntil(BooleanSupplier done) {
        long start = System.nanoTime();
        long last = start;
        while (!done.getAsBoolean()) {
            // 20000000000 ns is the 20 s limit.
            if (last - start > 20000000000L) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Only whole milliseconds are passed on, and last moves by exactly that much, so
            // leftover nanoseconds carry into the next round. For example, 20.7 ms advances the
            // clock 20 ms and keeps 0.7 ms.
            long ms = (System.nanoTime() - last) / 1000000;
            last += ms * 1000000;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
    }

    /** Waits for the next activity that a starts and returns its intent. */
    public static Intent nextStarted(Activity a) {
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The peek waited without consuming. The get removes the intent, so the next call waits
        // for a newer one.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits for a toast and returns its text. */
    public static String nextToast() {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // The reset makes the next call wait for a new toast instead of returning this one again.
        ShadowToast.reset();
        return text;
    }

    /** Opens the login screen, types the account and password and taps login. */
    public static LoginActivity typeLogin(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().windowFocusChanged(true).get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login_logbutton).performClick();
        return login;
    }

    /** Logs in as the seed account through the login screen and opens the main screen it starts, focused as on a phone. */
    public static MainActivity login() {
        // The intent the login screen started is reused, so the main screen gets the same extras
        // as after a real login.
        Intent main = nextStarted(typeLogin(ACCOUNT, PASSWORD));
        return Robolectric.buildActivity(MainActivity.class, main).setup().windowFocusChanged(true).get();
    }
}
