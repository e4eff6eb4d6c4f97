/*
 * Feeds raw JSON reply strings straight into MsgCallbackImpl.onCallback and records, in order,
 * which MainCallbackImp method fired, in calls, and with what payload, in data. Each test covers
 * one part of the channel: routing by msgType, dropping bad input, the order of callback removal,
 * error codes, and the login-elsewhere broadcast gated by service.loggedIn. Broadcasts are read
 * back through the application's shadow by lastBroadcast().
 */
package com.zentalix.yuanjian.family.Utils.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's reply channel: replies go to the registered callback by msgType, errors to onError,
 * and "logged in elsewhere" becomes a broadcast only once logged in. The service is attached but
 * not created, so the native SDK is never touched.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgCallbackImplTest {
    private static final String ACTION_OTHER_PLACE = "action_account_login_in_other_place";

    private MsgService service;
    private MsgCallbackImpl channel;
    /**
     * Each entry is labelled by msgType, or by "error " plus the code, so one toString comparison
     * checks both which calls happened and their order.
     */
    private final List<String> calls = new ArrayList<String>();
    private final List<JSONObject> data = new ArrayList<JSONObject>();

    @Before
    public void setUp() {
        service = Robolectric.buildService(MsgService.class).get();
        // The channel is bound to this service, so it routes replies to whatever callback the
        // service holds at the moment of each reply.
        channel = new MsgCallbackImpl(service);
        service.setCallback(new MainCallbackImp() {
            @Override
            public void onCloudStorageQuery(JSONObject d) {
                calls.add("8333");
                data.add(d);
            }

            @Override
            public void onGetHeatPictureUrl(JSONObject d) {
                calls.add("278");
                data.add(d);
            }

            @Override
            public void onGetDeviceList(JSONObject d) {
                calls.add("8292");
                data.add(d);
            }

            @Override
            public void onGetASQuery(JSONObject d) {
                calls.add("135");
                data.add(d);
            }

            @Override
            public void onError(int errCode) {
                calls.add("error " + errCode);
            }
        });
    }

    @Test
    public void replyReachesRegisteredCallbackByMsgType() throws Exception {
        // No looper idling follows these calls, so the routing has already happened by the time
        // each onCallback returns.
        channel.onCallback("{\"errCode\":0,\"msgType\":278,\"data\":{\"path\":\"http://127.0.0.1/h.jpg\"}}", 0);
        channel.onCallback("{\"errCode\":0,\"msgType\":8333,\"data\":{\"fileList\":[]}}", 0);
        channel.onCallback("{\"errCode\":0,\"msgType\":135,\"data\":{\"fileList\":[]}}", 0);
        // For 8292 the data is an array. The callback receives the first element's "JSON" object,
        // which is why data.get(3) has "orgns".
        channel.onCallback("{\"errCode\":0,\"msgType\":8292,\"data\":[{\"JSON\":{\"orgns\":[]}}]}", 0);

        assertEquals("[278, 8333, 135, 8292]", calls.toString());
        assertEquals("http://127.0.0.1/h.jpg", data.get(0).getString("path"));
        assertTrue(data.get(3).has("orgns"));
    }

    @Test
    public void malformedOrUnhandledRepliesAreDropped() {
        // None of these reach a callback, and none throws out of onCallback: missing errCode or
        // msgType, an empty device array, an unhandled msgType, and non-JSON text.
        channel.onCallback("{\"msgType\":8333,\"data\":{}}", 0);          // no errCode
        channel.onCallback("{\"errCode\":0,\"data\":{}}", 0);             // no msgType
        channel.onCallback("{\"errCode\":0,\"msgType\":8292,\"data\":[]}", 0); // empty device list
        channel.onCallback("{\"errCode\":0,\"msgType\":4242,\"data\":{}}", 0);
        channel.onCallback("", 0);

        assertTrue(calls.isEmpty());
    }

    @Test
    public void replyAfterCallbackRemovedGoesNowhere() {
        // Reads the registered callback from the holder field so the exact same object is removed.
        service.removeCallback(service.callbackHolder.callback);
        channel.onCallback("{\"errCode\":0,\"msgType\":8333,\"data\":{}}", 0);
        // An error reply is also dropped once no callback is held, rather than reaching onError.
        channel.onCallback("{\"errCode\":-3,\"msgType\":8333}", 0);

        assertTrue(calls.isEmpty());
    }

    @Test
    public void removingAnOlderCallbackKeepsTheNewerOne() {
        // Removal only clears the holder when the callback passed is the one currently held.
        // Removing the older one after a newer one registered leaves the newer in place.
        BaseCallback older = service.callbackHolder.callback;
        service.setCallback(new MainCallbackImp() {
            @Override
            public void onCloudStorageQuery(JSONObject d) {
                calls.add("newer 8333");
            }
        });
        service.removeCallback(older); // the older screen goes after the newer one registered
        channel.onCallback("{\"errCode\":0,\"msgType\":8333,\"data\":{}}", 0);

        assertEquals("[newer 8333]", calls.toString());
    }

    @Test
    public void unknownErrorCodeReachesOnError() {
        // Of the three codes only -12 produces a call, and its code reaches onError unchanged.
        channel.onCallback("{\"errCode\":-12,\"msgType\":8333}", 0);
        channel.onCallback("{\"errCode\":-1228,\"msgType\":8333}", 0); // swallowed
        channel.onCallback("{\"errCode\":-233,\"msgType\":8333}", 0);  // only 8223 stops a stream

        assertEquals("[error -12]", calls.toString());
    }

    @Test
    public void loggedInElsewhereBroadcastOnlyAfterLogin() {
        // The login-elsewhere signal is errCode -9 together with msgType 59910. The same code on
        // another msgType is not that signal.
        String reply = "{\"errCode\":-9,\"msgType\":59910}";
        channel.onCallback(reply, 0);
        // Before loggedIn is set, the signal is dropped without a broadcast.
        assertNull(lastBroadcast());

        service.loggedIn = true;
        channel.onCallback("{\"errCode\":-9,\"msgType\":8333}", 0);
        assertNull(lastBroadcast());

        channel.onCallback(reply, 0);
        Intent intent = lastBroadcast();
        assertEquals(ACTION_OTHER_PLACE, intent.getAction());
        // The package_name extra carries this app's package; the receiver side filters on it.
        assertEquals(service.getPackageName(), intent.getStringExtra("package_name"));
        // The signal is turned into a broadcast only, not passed to onError.
        assertTrue(calls.isEmpty());
    }

    /**
     * Scans every broadcast sent so far and keeps the last with the login-elsewhere action; null
     * when none was sent.
     */
    private Intent lastBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (ACTION_OTHER_PLACE.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }
}
