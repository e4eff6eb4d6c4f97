/*
 * Shows a ProgressDialog built with true and a plain host activity, cancels it as the back key
 * would, then lets ten seconds of main-looper time pass. A timeout still pending after the cancel
 * would show a toast, so the absence of any toast shows the cancel dropped it.
 */
package com.tg.chainstore.utils;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The waiting dialog's timeout. */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {

    @Test
    public void cancelledDialogDropsItsTimeout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = new ProgressDialog(true, activity);
        dialog.show();
        ShadowDialog.getLatestDialog().cancel(); // the back key
        // idleFor advances the looper clock and runs every delayed post that falls due within the
        // 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(ShadowToast.getLatestToast());
    }
}
