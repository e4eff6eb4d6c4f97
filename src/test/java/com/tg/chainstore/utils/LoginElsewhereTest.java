/*
 * Follows the "logged in elsewhere" path with the shared AppTestSupport helpers, which start a
 * server before each test and stop it after. login() signs in, and
 * ShadowTGClientSDK.loginElsewhere() raises the platform event. The first test expects
 * LoginActivity to be started, and that screen, once built, shows the login_repeat_error prompt.
 * The second sends the same broadcast action tagged with another package and expects no activity
 * start.
 */
package com.tg.chainstore.utils;

import static com.tg.chainstore.AppTestSupport.login;
import static com.tg.chainstore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.tg.chainstore.AppTestSupport;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.LoginActivity;
import com.zentalix.yuanjian.family.Utils.ShadowTGClientSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The platform's "logged in elsewhere" message: CommandReceiver (from the manifest) logs out and
 * brings the login screen back with its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginElsewhereTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void loggedInElsewhereBringsTheLoginScreenBackWithItsDialog() {
        login();
        // Drops the activity starts made during login, so the next start seen can only come from
        // the event.
        shadowOf(app).clearNextStartedActivities();

        ShadowTGClientSDK.loginElsewhere();
        // The event is handled asynchronously, hence the wait. peek does not consume, so
        // getNextStartedActivity below still returns that intent.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        // Building the screen from the very intent that was started lets its setup see whatever
        // the receiver put into it; the dialog is expected right after setup.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(screen.getString(R.string.login_repeat_error),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_prompt_content)).getText()
                        .toString());
    }

    @Test
    public void theMessageCountsOnlyForThisAppsPackage() {
        // Same action as the platform message, but with a foreign package_name, which the receiver
        // must ignore.
        Intent other = new Intent("action_account_login_in_other_place");
        other.putExtra("package_name", "com.example.other");
        app.sendBroadcast(other);
        // Idling the main looper delivers the broadcast before the check, so the null means it was
        // ignored, not yet unhandled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
