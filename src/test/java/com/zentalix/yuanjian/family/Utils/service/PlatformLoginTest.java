package com.zentalix.yuanjian.family.Utils.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.CloudVodTimeRequest;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Platform login through MsgService and PersonManager as LoginActivity does it, then the device
 * list as MainActivity asks for it, its reply reaching the callback registered on the service.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {
    private MsgService service;
    /**
     * Boxed so that null means no result has arrived yet.
     */
    private Integer loginResult;
    private JSONObject deviceList;

    @Before
    public void setUp() {
        // Unlike a merely built service, this one is created, so its onCreate runs before login.
        service = Robolectric.buildService(MsgService.class).create().get();
        service.setCallback(new MainCallbackImp() {
            @Override
            public void onGetDeviceList(JSONObject data) {
                deviceList = data;
            }
        });
    }

    private int login(String user, String pwd) throws InterruptedException {
        LoginRequest req = new LoginRequest();
        req.setServerIP("127.0.0.1");
        req.setServerPort((short) 13000);
        req.setUser(user);
        req.setPwd(pwd);
        req.setNodeID(1L);
        req.setLoginType(1);
        req.setRequestCallback(new RequestCallback() {
            @Override
            public void onPostExecute(int result) {
                loginResult = result;
            }
        });
        // Reset before each request, so a value left by an earlier call cannot end the wait early.
        loginResult = null;
        service.doLogin(req);
        // the request runs on PersonManager's executor and posts its result to the main looper
        for (int i = 0; i < 500 && loginResult == null; i++) {
            // Up to 500 × 10 ms, about 5 s. Each pass idles the main looper so a result posted
            // there is delivered.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no result came within the wait, unboxing the null throws and the test fails there.
        return loginResult;
    }

    @Test
    public void loginGivesHandleAndDeviceListReachesCallback() throws Exception {
        int handle = login("admin", "123456");
        assertNotEquals(0, handle);
        // A successful login leaves its handle in PersonManager for later requests.
        assertEquals(handle, PersonManager.getPersonManager().getLoginHandle());

        PersonManager.getPersonManager().doGetDeviceList(null);
        Thread.sleep(200);
        // The reply is not delivered by an immediate idle even after 200 ms; idleFor then advances
        // the looper clock by 1 s so the delayed reply is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(deviceList); // the platform answers later, not at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(deviceList.has("orgns"));
        // The first organization in the reply is the chain's head office.
        assertEquals("连锁总部", deviceList.getJSONArray("orgns").getJSONObject(0).getString("name"));
    }

    @Test
    public void cloudPlayByTimeTakesOverThePlayHandle() throws Exception {
        PersonManager pm = PersonManager.getPersonManager();
        pm.setPlayHandle(7); // the stream played before
        pm.doCloudVodTime(new CloudVodTimeRequest());
        // Polls up to 300 × 10 ms, about 3 s, without idling the looper, so the handle is changed
        // off the main looper.
        for (int i = 0; i < 300 && pm.getPlayHandle() == 7; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, pm.getPlayHandle()); // what the stand-in's start returns
    }

    @Test
    public void wrongPasswordGivesZero() throws Exception {
        assertEquals(0, login("admin", "654321"));
    }
}
