/*
 * Calls HttpUtil's static requests end to end against WebApiServer, started before and stopped
 * after every test. Each reply comes back as JSON text, parsed with org.json or Gson. The tests
 * cover both accepted and refused requests: wrong password, duplicate or missing favourite,
 * another account's delete, and an unknown density. records() and plan() are shared readers.
 * records() insists on result "0" before returning recordList, so a refused call fails the test at
 * once. plan() finds account 1's visit plan by name.
 */
package com.tg.chainstore.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.tg.chainstore.entity.Result;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.json.devicelist.GsonDeviceRoot;
import com.tg.chainstore.request.AddVisitPlanRequest;
import com.tg.chainstore.request.CreateEventRequest;
import com.tg.chainstore.request.GetEventListRequest;
import com.tg.chainstore.request.OrganInfoRequest;
import com.tg.chainstore.request.PassengerFlowRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import webapi.WebApiServer;

/**
 * HttpUtil as the screens call it, against the web API replacement running in-process on a free
 * port (a fresh seed for each test).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port. The address start returns is what setWebIP needs,
        // and it must be set before any HttpUtil call in the test.
        HttpUtil.setWebIP(WebApiServer.start(0));
    }

    @After
    public void tearDown() {
        WebApiServer.stop();
    }

    private static JSONArray records(String reply) throws Exception {
        JSONObject o = new JSONObject(reply);
        // Here the result is compared as the string "0"; other replies are checked with
        // getInt("result").
        assertEquals("0", o.getString("result"));
        return o.getJSONArray("recordList");
    }

    /**
     * Linear scan of a record array for an "id"; false for an empty array.
     */
    private static boolean hasId(JSONArray a, int id) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getInt("id") == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginChecksTheMd5Password() {
        Result ok = HttpUtil.login("admin", "123456");
        assertEquals("0", ok.getResult());
        assertEquals(1, ok.getUserInfo().getId());
        assertEquals("admin", ok.getUserInfo().getAccName());

        // A wrong password still gets a reply, with result "1", a message, and no user info,
        // rather than an error.
        Result wrong = HttpUtil.login("admin", "654321");
        assertEquals("1", wrong.getResult());
        assertEquals("密码错误", wrong.getMessage());
        assertNull(wrong.getUserInfo());
    }

    @Test
    public void organizationTreeAndStoreCameras() throws Exception {
        OrganInfoRequest request = new OrganInfoRequest();
        request.setBindAccId("2");
        // Parent id "0" asks for the top of account 2's tree; the limit flag keeps the listing to
        // nodes that account may reach.
        request.setIsParentsLimit(1);
        request.setOrgnParentId("0");
        JSONArray roots = new JSONObject(HttpUtil.getOrganInfo(request)).getJSONObject("msg").getJSONArray("recordList");
        assertEquals(1, roots.length());
        assertEquals("华东区", roots.getJSONObject(0).getString("orgnName"));

        // Descends one level using the id the server gave the root, so the test does not depend on
        // that id's value.
        request.setOrgnParentId(String.valueOf(roots.getJSONObject(0).getInt("id")));
        JSONArray stores = new JSONObject(HttpUtil.getOrganInfo(request)).getJSONObject("msg").getJSONArray("recordList");
        assertEquals(2, stores.length());
        assertEquals("南京路店", stores.getJSONObject(0).getString("orgnName"));
        assertEquals(0, stores.getJSONObject(0).getInt("orgnType"));

        // a node outside the account's reach gives nothing
        request.setOrgnParentId("3");
        assertEquals(0, new JSONObject(HttpUtil.getOrganInfo(request)).getJSONObject("msg").getJSONArray("recordList").length());

        // Gson maps the camera reply for organization 11 onto GsonDeviceRoot. Index 1 is the
        // second camera, with nid and cid as separate fields and online given as "yes" or "no".
        List<DeviceInfo> cams = new Gson().fromJson(HttpUtil.getCameraByOrganize(11), GsonDeviceRoot.class).getRecordList();
        assertEquals(3, cams.size());
        assertEquals("收银台", cams.get(1).getDeviceName());
        assertEquals(1001001L, cams.get(1).getNid());
        assertEquals(2, cams.get(1).getCid());
        assertEquals("yes", cams.get(1).getOnline());
        assertEquals("no", cams.get(2).getOnline());
    }

    @Test
    public void favouriteAddedListedDeleted() throws Exception {
        // Full round trip for store 12 on account 1: absent, added, present, second add refused,
        // deleted, absent, second delete refused.
        assertFalse(hasId(records(HttpUtil.selFavoriteStore(1)), 12));
        assertEquals(0, new JSONObject(HttpUtil.addFavoriteStore(1, 12)).getInt("result"));
        assertTrue(hasId(records(HttpUtil.selFavoriteStore(1)), 12));
        assertTrue(new JSONObject(HttpUtil.addFavoriteStore(1, 12)).getInt("result") != 0);

        assertEquals(0, new JSONObject(HttpUtil.delFavoriteStore(1, 12)).getInt("result"));
        assertFalse(hasId(records(HttpUtil.selFavoriteStore(1)), 12));
        assertTrue(new JSONObject(HttpUtil.delFavoriteStore(1, 12)).getInt("result") != 0);
    }

    /**
     * Returns account 1's plan with the given name, or null when none matches; the check after the
     * delete relies on that null.
     */
    private static JSONObject plan(String name) throws Exception {
        JSONArray plans = records(HttpUtil.getVisitList(1));
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).getString("name").equals(name)) {
                return plans.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void visitPlanAddedSwitchedDeleted() throws Exception {
        AddVisitPlanRequest request = new AddVisitPlanRequest();
        request.accountId = 1;
        request.name = "午间巡店";
        request.orgnIds = "11";
        // Comma-separated ids and times come back as JSON arrays encoded in strings. Two device
        // ids give a deviceList of length 2, and "times" starts with "12:30:00".
        request.deviceIds = "101,102";
        request.times = "12:30:00,17:00:00";
        assertEquals(0, new JSONObject(HttpUtil.addVisitPlan(request)).getInt("result"));

        JSONObject added = plan("午间巡店");
        // A newly added plan starts enabled (status 1); switchPlan with 0 then disables it.
        assertEquals(1, added.getInt("status"));
        assertEquals(2, new JSONArray(added.getString("deviceList")).length());
        assertEquals("12:30:00", new JSONArray(added.getString("times")).getString(0));
        int id = added.getInt("id");

        assertEquals(0, new JSONObject(HttpUtil.switchPlan(1, id, 0)).getInt("result"));
        assertEquals(0, plan("午间巡店").getInt("status"));
        // another account's delete is refused
        assertTrue(new JSONObject(HttpUtil.deletePlan(2, id)).getInt("result") != 0);
        assertEquals(0, new JSONObject(HttpUtil.deletePlan(1, id)).getInt("result"));
        assertNull(plan("午间巡店"));
    }

    @Test
    public void eventCreatedFromAnUploadedFileThenListed() throws Exception {
        // A small temporary file with a .png suffix; the event's fileUrl later keeps that suffix.
        File png = File.createTempFile("event", ".png");
        FileOutputStream out = new FileOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 1, 2, 3});
        out.close();
        JSONObject upload = new JSONObject(HttpUtil.uploadCloudFile(1, "", 1, png.getPath()));
        assertEquals(0, upload.getInt("result"));
        // The server's file id links the upload to the event created next.
        int fileId = upload.getInt("fileId");

        CreateEventRequest request = new CreateEventRequest();
        request.accountId = 1;
        request.orgnId = 12;
        // Two type ids give a types array of length 2 in the listed event.
        request.typeIds = "3,7";
        request.handlerIds = "2";
        request.fileId = fileId;
        request.remark = "货架 有空位";
        assertEquals(0, new JSONObject(HttpUtil.createVisitEvent(request)).getInt("result"));

        GetEventListRequest list = new GetEventListRequest();
        list.accountId = "0";
        list.handlerId = "2";
        list.pageSize = 10;
        // Index 0 is taken as the newest event, i.e. the one just created for handler 2.
        JSONObject newest = records(HttpUtil.getEventList(list)).getJSONObject(0);
        assertEquals("货架 有空位", newest.getString("remark"));
        // The event reports the store name for organization 12, resolved by the server from
        // orgnId.
        assertEquals("徐家汇店", newest.getString("orgnName"));
        assertEquals(String.valueOf(fileId), newest.getString("fileId"));
        assertEquals(2, new JSONArray(newest.getString("types")).length());
        assertTrue(newest.getString("fileUrl").endsWith(".png"));
    }

    @Test
    public void passengerFlowOfADayIsSummedFromTheRecords() throws Exception {
        // A whole day in the past, so every hourly bucket of it is already filled by the seed.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        PassengerFlowRequest request = new PassengerFlowRequest();
        request.setOrgnIds("11");
        // Density 3 yields hourly buckets: a day from 00:00 to the next 00:00 gives 24 entries,
        // the first ending at 01:00.
        request.setDensity(3);
        request.setBegintime(yesterday + " 00:00:00");
        request.setEndtime(yesterday.plusDays(1) + " 00:00:00");
        JSONArray hours = records(HttpUtil.getPassengerFlow(request)).getJSONObject(0).getJSONArray("recordList");
        assertEquals(24, hours.length());
        assertEquals(yesterday + " 01:00", hours.getJSONObject(0).getString("endTime"));

        int expected = 0, got = 0;
        // The expected total is summed from the server's raw seed records for store 11 that fall
        // on yesterday. It must equal the sum of the 24 hourly "trafficin" values.
        for (Map.Entry<LocalDateTime, Integer> e : WebApiServer.trafficIn(11).entrySet()) {
            expected += e.getKey().toLocalDate().equals(yesterday) ? e.getValue() : 0;
        }
        for (int i = 0; i < hours.length(); i++) {
            got += hours.getJSONObject(i).getInt("trafficin");
        }
        // Guards against a trivial pass where both sums are 0.
        assertTrue(expected > 0);
        assertEquals(expected, got);

        // An unknown density is refused with a non-zero result and an empty recordList rather than
        // an exception.
        request.setDensity(9);
        JSONObject bad = new JSONObject(HttpUtil.getPassengerFlow(request));
        assertTrue(bad.getInt("result") != 0);
        assertEquals(0, bad.getJSONArray("recordList").length());
    }
}
