/*
 * Starts WXEntryActivity three times with the extras WechatHandlerActivity reads. With no extras,
 * the get-message path should start LoginActivity and finish. "show" with "extInfo" takes the show
 * path: the extInfo text becomes a toast and nothing is started. "show" alone carries no media
 * object and produces no toast.
 */
package com.tg.chainstore.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tg.chainstore.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat hands the app a message through its entry screen (intent format: WechatHandlerActivity). */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest {

    @Test
    public void messageBringsLaunchScreenAndAppExtendTextIsShown() {
        WXEntryActivity get = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        // The start is read from the entry activity's own shadow, so only starts made by it count.
        Intent launch = shadowOf(get).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // Finishing comes from the base onCreate, which calls finish after either callback.
        assertTrue(get.isFinishing());

        Intent show = new Intent().putExtra("show", true).putExtra("extInfo", "门店巡检");
        WXEntryActivity shown = Robolectric.buildActivity(WXEntryActivity.class, show).setup().get();
        assertEquals("门店巡检", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(shown).getNextStartedActivity());

        // a shown message without app-extend content shows nothing
        ShadowToast.reset();
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("show", true)).setup();
        assertNull(ShadowToast.getLatestToast());
    }
}
