/*
 * Robolectric tests for the visit plan screens of the third tab, run against the test server
 * started for each test. They cover the plan list (switch, pull to refresh, swipe to delete),
 * adding a plan with cameras and times, the plan detail with pictures grouped by minute, and the
 * picture detail. Activities that another screen starts are built from the intent that nextStarted
 * captures. Results are handed back with receiveResult, and going to the background is driven
 * through ActivityController pause, stop and restart. HttpUtil calls to the same server check what
 * the screens sent and change data behind their backs. The static helpers are shared with
 * ShakeTest.
 */
package com.tg.chainstore.activity.find;

import static com.tg.chainstore.AppTestSupport.nextStarted;
import static com.tg.chainstore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import com.google.gson.Gson;
import com.tg.chainstore.AppTestSupport;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.ChooseEntranceStore;
import com.tg.chainstore.activity.MainActivity;
import com.tg.chainstore.activity.play.PlayVideoActivity3;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.entity.VisitPlan;
import com.tg.chainstore.entity.VisitShopImage;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.request.AddVisitPlanRequest;
import com.tg.chainstore.utils.ToolUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The third tab's visit plans: the list, adding a plan, the plan detail with its pictures and the
 * picture detail, run through the screens against the web API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopVisitTest {

    @Before
    public void setUp() throws Exception {
        // Every test here reads plans and pictures from this server, both through the screens and
        // through HttpUtil directly.
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** Logs in, opens the third tab and taps its tile at pos; returns the intent the tile starts. */
    static Intent openTile(int pos) {
        MainActivity main = AppTestSupport.login();
        main.findViewById(R.id.tab_3).performClick();
        waitUntil(() -> main.findViewById(R.id.gv_more) != null
                && ((GridView) main.findViewById(R.id.gv_more)).getChildCount() > pos);
        ((GridView) main.findViewById(R.id.gv_more)).getChildAt(pos).findViewById(R.id.grid_item_ll).performClick();
        return nextStarted(main);
    }

    /** The row views of a pull-to-refresh list (its header and footer left out). */
    static View row(ListView list, int i) {
        // Maps a data row to a child view. For example, with one header and the first visible
        // position 0, row 0 is child 1. Past the last child, getChildAt returns null, which
        // callers treat as the end of the list.
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the toast text has shown (other screens' toasts may come between). */
    static void toasted(String text) {
        // Other screens' toasts may show in between, so the wait looks for this text among every
        // toast shown so far.
        waitUntil(() -> ShadowToast.showedToast(text));
        // Resetting lets a later call with the same text wait for a new toast instead of matching
        // this one again.
        ShadowToast.reset();
    }

    /**
     * Returns null while a row is missing or not yet inflated, so it can be used inside waits
     * without throwing.
     */
    static String textOrNull(View parent, int id) {
        return parent == null || parent.findViewById(id) == null ? null : text(parent, id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both the current uptime, and the meta state is 0. The event
        // is recycled once it has been dispatched.
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drags from (x, y) by (dx, dy) in steps and lifts. */
    static void drag(View v, float x, float y, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            // 20 ms of looper time passes before each move, so the gesture takes time and any
            // pending callbacks run in between.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        }
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
        // Idles half a second after lifting, so whatever was started on release can run before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static JSONObject serverPlan(String name) throws Exception {
        // Only page 1 of the server's plan list is searched. A null result means no plan with that
        // name is on that page, which the delete checks rely on.
        JSONArray plans = new JSONObject(HttpUtil.getVisitList(1)).getJSONArray("recordList");
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).getString("name").equals(name)) {
                return plans.getJSONObject(i);
            }
        }
        return null;
    }

    private ShopVisitActivity openPlans() {
        ShopVisitActivity plans = Robolectric.buildActivity(ShopVisitActivity.class, openTile(0)).setup().get();
        ListView list = (ListView) plans.findViewById(R.id.mListView);
        // Waits until the adapter holds at least one plan beyond its header and footer, which
        // means the first load has arrived.
        waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return plans;
    }

    @Test
    public void planListShowsSwitchesRefreshesAndDeletes() throws Exception {
        ShopVisitActivity plans = openPlans();
        ListView list = (ListView) plans.findViewById(R.id.mListView);
        View first = row(list, 0);
        // at rest the pull header takes no space: the first plan is at the top
        assertEquals(0, list.getChildAt(0).getHeight());
        assertEquals("早间巡店", text(first, R.id.txt_name));
        assertEquals("09:00 14:00", text(first, R.id.txt_time));
        assertTrue(text(first, R.id.txt_shop_count).contains("2"));
        assertEquals(plans.getString(R.string.status_open), text(first, R.id.txt_status));
        assertEquals("晚间巡店", text(row(list, 1), R.id.txt_name));

        // the switch turns the plan off on the server, and the status text follows
        ((CheckBox) first.findViewById(R.id.switch_status)).performClick();
        toasted(plans.getString(R.string.close_success));
        // Status 0 on the server means the plan is switched off.
        assertEquals(0, serverPlan("早间巡店").getInt("status"));
        assertEquals(plans.getString(R.string.status_close), text(row(list, 0), R.id.txt_status));

        // pulling the list down reloads it: a plan switched on elsewhere shows as open
        HttpUtil.switchPlan(1, serverPlan("晚间巡店").getInt("id"), 1);
        drag(list, 100, 10, 0, 400);
        waitUntil(() -> text(row(list, 1), R.id.txt_status).equals(plans.getString(R.string.status_open)));
        // After the reload, the header shrinks back to zero height.
        waitUntil(() -> list.getChildAt(0).getHeight() == 0);

        // swiping a row shows its delete button; tapping it deletes the plan on the server and the row
        View second = row(list, 1);
        // Drags 150 px to the left, starting at x 200 and at the second row's vertical middle.
        drag(list, 200, second.getTop() + second.getHeight() / 2f, -150, 0);
        // Child 1 of the row is its menu. It has moved left once revealed, and its first child is
        // the delete button.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, 1)).getChildAt(1);
        assertTrue(menu.getTranslationX() < 0);
        menu.getChildAt(0).performClick();
        toasted("删除成功");
        assertEquals(null, serverPlan("晚间巡店"));
        // Counting the adapter without its header and footer leaves the one remaining plan.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void switchThatTheServerRefusesReverts() throws Exception {
        ShopVisitActivity plans = openPlans();
        ListView list = (ListView) plans.findViewById(R.id.mListView);
        // the plan is gone from the server meanwhile: the switch goes back and the server's message shows
        HttpUtil.deletePlan(1, serverPlan("早间巡店").getInt("id"));
        // a plan list opened meanwhile (without that plan) leaves the first list's switches to it
        ShopVisitActivity otherPlans = openPlans();
        // The second list's first row is the evening plan, because the morning plan was deleted
        // before it loaded.
        ListView other = (ListView) otherPlans.findViewById(R.id.mListView);
        assertEquals("晚间巡店", text(row(other, 0), R.id.txt_name));
        CheckBox sw = (CheckBox) row(list, 0).findViewById(R.id.switch_status);
        sw.performClick();
        toasted("巡店计划不存在");
        // The server refused the change, so the switch goes back to checked and the status text
        // stays "open".
        assertTrue(sw.isChecked());
        assertEquals(plans.getString(R.string.status_open), text(row(list, 0), R.id.txt_status));
        // The refused switch did not change the evening plan, which is still 0 on the server.
        assertEquals(0, serverPlan("晚间巡店").getInt("status"));

        // a row bound again to a plan without times shows the prompt, not the last plan's times
        ((VisitPlan) other.getAdapter().getItem(other.getHeaderViewsCount())).times.clear();
        // The adapter is a field without an accessor, so it is reached by reflection. The idle
        // rebinds the rows before the check.
        ReflectionHelpers.<BaseAdapter>getField(otherPlans, "adapter").notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(plans.getString(R.string.select_visit_time), text(row(other, 0), R.id.txt_time));
    }

    /** Picks the row named name in the organization tree once it shows. */
    static void pick(ListView tree, String name) {
        // The tree loads each level after its parent is picked, so the test waits until the name
        // appears. It clicks by adapter position and passes no view.
        waitUntil(() -> indexOf(tree, name) >= 0);
        int i = indexOf(tree, name);
        tree.performItemClick(null, i, i);
    }

    private static int indexOf(ListView tree, String name) {
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            Object o = tree.getAdapter().getItem(i);
            // DeviceInfo extends OrganizeInfo2 (both go into one ArrayList<OrganizeInfo2> below).
            // It is checked first so that a camera matches on its device name, not on an inherited
            // store name.
            String n = o instanceof DeviceInfo ? ((DeviceInfo) o).getDeviceName() : ((OrganizeInfo2) o).getOrgnName();
            if (name.equals(n)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps time slot i, turns the picker's wheels to hh:mm and taps its confirm button. */
    static void setTime(SetVisitPlanTimeActivity screen, int i, int hh, int mm) {
        ListView slots = (ListView) screen.findViewById(R.id.mListView);
        // The item position adds the header count, while the id passed is the plain slot index i.
        slots.performItemClick(row(slots, i), i + slots.getHeaderViewsCount(), i);
        // The picker is the most recent popup window the application shows. The test requires it
        // to be open before turning its wheels.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ((NumberPicker) picker.getContentView().findViewById(R.id.hour)).setValue(hh);
        ((NumberPicker) picker.getContentView().findViewById(R.id.min)).setValue(mm);
        picker.getContentView().findViewById(R.id.btnSubmit).performClick();
        // Runs what confirming queued, such as a refusal toast or the slot list redrawing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the add screen from the plan list's title icon. */
    private ActivityController<AddVisitPlanActivity> openAdd(ShopVisitActivity plans) {
        plans.findViewById(R.id.iv_set_title_right).performClick();
        // The add screen is returned as a controller, so tests can drive its lifecycle around the
        // time screen.
        return Robolectric.buildActivity(AddVisitPlanActivity.class, nextStarted(plans)).setup();
    }

    /** Opens the time screen from the add screen (which goes to the background meanwhile). */
    private static SetVisitPlanTimeActivity openTimes(ActivityController<AddVisitPlanActivity> add) {
        add.get().findViewById(R.id.tv_select_time).performClick();
        Intent it = nextStarted(add.get());
        // The add screen is paused and stopped as if the time screen covered it. Callers later run
        // restart().resume() so it reads back the chosen times.
        add.pause().stop();
        return Robolectric.buildActivity(SetVisitPlanTimeActivity.class, it).setup().get();
    }

    @Test
    public void addPlanWithCamerasAndTimesShowsInList() throws Exception {
        ShopVisitActivity plans = openPlans();
        ActivityController<AddVisitPlanActivity> addC = openAdd(plans);
        AddVisitPlanActivity add = addC.get();
        ((EditText) add.findViewById(R.id.et_plan_name)).setText("午间巡店");

        // cameras in the tree's camera mode
        add.findViewById(R.id.tv_select_device).performClick();
        Intent chooseIntent = nextStarted(add);
        ChooseEntranceStore choose = Robolectric.buildActivity(ChooseEntranceStore.class, chooseIntent).setup().get();
        ListView tree = (ListView) choose.findViewById(R.id.lv_camera_list);
        pick(tree, "连锁总部");
        pick(tree, "华东区");
        pick(tree, "徐家汇店");
        pick(tree, "货架区");
        pick(tree, "门口");
        choose.findViewById(R.id.tv_inner_title_right).performClick();
        // Confirming the tree finishes the chooser. Its result is handed to the add screen by hand
        // on the next line, because activities built separately do not pass results to each other.
        assertTrue(choose.isFinishing());
        shadowOf(add).receiveResult(chooseIntent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        // Each chosen name is followed by two spaces.
        assertEquals("货架区  门口  ", text(add, R.id.tv_select_device));

        // two daily times; "sure" keeps them
        SetVisitPlanTimeActivity times = openTimes(addC);
        setTime(times, 0, 12, 0);
        setTime(times, 1, 12, 30);
        times.findViewById(R.id.tv_sure).performClick();
        assertTrue(times.isFinishing());
        addC.restart().resume();
        // The chosen times are joined with a comma in the order of their slots.
        assertEquals("12:00,12:30", text(add, R.id.tv_select_time));

        add.findViewById(R.id.tv_sure).performClick();
        toasted(add.getString(R.string.create_success));
        assertTrue(add.isFinishing());
        JSONObject posted = serverPlan("午间巡店");
        // The server keeps the two times with seconds added, as "12:00:00" and "12:30:00".
        assertEquals("[\"12:00:00\",\"12:30:00\"]", posted.getJSONArray("times").toString());
        assertEquals(2, posted.getJSONArray("deviceList").length());
        // The add screen's result code and intent go back to the plan list, which then reloads it.
        shadowOf(plans).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        addC.pause().stop().destroy();

        ListView list = (ListView) plans.findViewById(R.id.mListView);
        // The new plan shows up as the third row, after the two plans already on the server.
        waitUntil(() -> "午间巡店".equals(textOrNull(row(list, 2), R.id.txt_name)));
        assertEquals("12:00 12:30", text(row(list, 2), R.id.txt_time));
    }

    @Test
    public void aChosenStoreIsPassedOverAndEveryStoreOfTheCamerasIsSent() throws Exception {
        ShopVisitActivity plans = openPlans();
        ActivityController<AddVisitPlanActivity> addC = openAdd(plans);
        AddVisitPlanActivity add = addC.get();
        ((EditText) add.findViewById(R.id.et_plan_name)).setText("午间巡店");
        add.findViewById(R.id.tv_select_device).performClick();
        OrganizeInfo2 store = new OrganizeInfo2();
        store.setId(11);
        Gson gson = new Gson();
        // One store (id 11) and two cameras in stores 12 and 1. The cameras are built with Gson
        // from lenient JSON.
        ArrayList<OrganizeInfo2> loi = new ArrayList<OrganizeInfo2>(List.of(store,
                gson.fromJson("{deviceId:104,orgnId:12}", DeviceInfo.class),
                gson.fromJson("{deviceId:101,orgnId:1}", DeviceInfo.class)));
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().putExtra("loi", loi));
        SetVisitPlanTimeActivity times = openTimes(addC);
        setTime(times, 0, 12, 0);
        times.findViewById(R.id.tv_sure).performClick();
        addC.restart().resume();
        add.findViewById(R.id.tv_sure).performClick();
        toasted(add.getString(R.string.create_success));
        AddVisitPlanRequest sent = ReflectionHelpers.getField(add, "addPlanRequest");
        // orgnIds lists each camera's orgnId, in list order ("12,1"). The directly chosen store 11
        // is left out.
        assertEquals("12,1", sent.orgnIds);
        assertEquals("104,101", sent.deviceIds);
    }

    @Test
    public void missingNameCameraOrTimeGivesTipAndTimesKeepFiveMinutesApart() throws Exception {
        ShopVisitActivity plans = openPlans();
        ActivityController<AddVisitPlanActivity> addC = openAdd(plans);
        AddVisitPlanActivity add = addC.get();
        String tip = add.getString(R.string.complete_plan_info_tip);
        // An empty form gives the tip. A name without cameras or times gives it again.
        add.findViewById(R.id.tv_sure).performClick();
        toasted(tip);
        ((EditText) add.findViewById(R.id.et_plan_name)).setText("夜间巡店");
        add.findViewById(R.id.tv_sure).performClick();
        toasted(tip);

        // a time less than 5 minutes from another, also across midnight, is refused
        SetVisitPlanTimeActivity times = openTimes(addC);
        String refused = times.getString(R.string.select_visit_time_tip);
        setTime(times, 0, 23, 58);
        // 23:58 and 00:02 are four minutes apart across midnight, so the second time is refused
        // and the picker stays open.
        setTime(times, 1, 0, 2);
        toasted(refused);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        picker.getContentView().findViewById(R.id.btnCancel).performClick();
        // 00:03 is five minutes after 23:58 and is accepted. 23:54, set next, is four minutes
        // before 23:58 and is refused.
        setTime(times, 1, 0, 3);
        setTime(times, 2, 23, 54);
        toasted(refused);
        ListView slots = (ListView) times.findViewById(R.id.mListView);
        assertEquals("00:03", text(row(slots, 1), R.id.txt_name));
        // The refused slot keeps its placeholder, filled with the number 3.
        assertEquals(String.format(times.getString(R.string.select_visit_time_2), 3), text(row(slots, 2), R.id.txt_name));

        // swiping a slot and tapping delete clears it
        View slot = row(slots, 1);
        drag(slots, 200, slot.getTop() + slot.getHeight() / 2f, -150, 0);
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(slots, 1)).getChildAt(1);
        assertTrue(menu.getTranslationX() < 0);
        menu.getChildAt(0).performClick();
        // Idles 300 ms so the slot's removal finishes before the row is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the delete, slot 1 shows the placeholder filled with 2, so only 23:58 goes back to
        // the add screen.
        assertEquals(String.format(times.getString(R.string.select_visit_time_2), 2), text(row(slots, 1), R.id.txt_name));
        times.findViewById(R.id.tv_sure).performClick();
        addC.restart().resume();
        assertEquals("23:58", text(add, R.id.tv_select_time));

        // back drops the edits
        times = openTimes(addC);
        setTime(times, 4, 8, 0);
        // The title's back button finishes without keeping the 08:00 set in slot 4.
        times.findViewById(R.id.iv_inner_title_left).performClick();
        assertTrue(times.isFinishing());
        addC.restart().resume();
        assertEquals("23:58", text(add, R.id.tv_select_time));

        // a name and times but no camera still gives the tip
        add.findViewById(R.id.tv_sure).performClick();
        toasted(tip);
        addC.pause().stop().destroy();
    }

    /** The intent as another activity receives it: through a parcel, as the system hands it over. */
    static Intent delivered(Intent it) {
        // Writing and reading a Parcel turns Serializable extras into new deserialized objects,
        // the same way the system hands an intent to another activity.
        Parcel p = Parcel.obtain();
        it.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    private ShopVisitDetailActivity openDetail(ShopVisitActivity plans) {
        ListView list = (ListView) plans.findViewById(R.id.mListView);
        // Tapping the first plan's picture opens its detail. The intent goes through delivered so
        // the detail works on copies.
        row(list, 0).findViewById(R.id.img_shop).performClick();
        return Robolectric.buildActivity(ShopVisitDetailActivity.class, delivered(nextStarted(plans))).setup().get();
    }

    /** The picture list of a tab's fragment ("1" time axis, "0" default). */
    private static ListView pictures(Activity detail, String tab) {
        // The fragment and its view appear after the activity is set up, so both are waited for
        // before the list is taken.
        waitUntil(() -> detail.getFragmentManager().findFragmentByTag(tab) != null
                && detail.getFragmentManager().findFragmentByTag(tab).getView() != null);
        return (ListView) detail.getFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.img_list);
    }

    /** Checks the minute groups (newest first, each picture in its minute) and returns the picture count. */
    @SuppressWarnings("unchecked")
    private static int groupedPictures(ListView pics) {
        int n = 0;
        String last = null;
        // Every adapter item between the headers and the footer is one group of pictures.
        for (int i = pics.getHeaderViewsCount(); i < pics.getAdapter().getCount() - pics.getFooterViewsCount(); i++) {
            List<VisitShopImage> group = (List<VisitShopImage>) pics.getAdapter().getItem(i);
            // The group's minute is the first 16 characters of its first picture's begintime.
            // Every picture in the group must share them.
            String minute = group.get(0).begintime.substring(0, 16);
            // Each minute must compare strictly lower than the previous one. That gives newest
            // first, with no minute split over two groups.
            assertTrue(last == null || minute.compareTo(last) < 0);
            for (VisitShopImage image : group) {
                assertEquals(minute, image.begintime.substring(0, 16));
            }
            last = minute;
            n += group.size();
        }
        return n;
    }

    @Test
    public void planDetailSwitchesAndPagesPicturesByMinute() throws Exception {
        ShopVisitActivity plans = openPlans();
        ShopVisitDetailActivity detail = openDetail(plans);
        assertEquals("早间巡店", text(detail, R.id.txt_name));
        assertEquals(String.format(detail.getString(R.string.shop_count), 2), text(detail, R.id.txt_shop_count));
        assertEquals("09:00 14:00", text(detail, R.id.txt_time));
        assertEquals(detail.getString(R.string.status_open), text(detail, R.id.txt_status));

        // the switch updates the server, and the list hears of it through the broadcast
        ((CheckBox) detail.findViewById(R.id.switch_status)).performClick();
        toasted(detail.getString(R.string.close_success));
        assertEquals(0, serverPlan("早间巡店").getInt("status"));
        assertEquals(detail.getString(R.string.status_close), text(detail, R.id.txt_status));
        ListView list = (ListView) plans.findViewById(R.id.mListView);
        waitUntil(() -> plans.getString(R.string.status_close).equals(text(row(list, 0), R.id.txt_status)));

        // the time tab shows first: 20 pictures a page, grouped by minute; load-more adds the next page
        int total = new JSONObject(HttpUtil.getVisitPicList(serverPlan("早间巡店").getInt("id"), 0, 100)).getInt("total");
        assertTrue(total > 20);
        ListView pics = pictures(detail, "1");
        waitUntil(() -> groupedPictures(pics) == 20);
        // Tapping the footer loads the next page. At most 40 pictures can be loaded, or fewer if
        // the total is below that.
        pics.findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil(() -> groupedPictures(pics) == Math.min(total, 40));
        // pulling down reloads the first page
        drag(pics, 100, 10, 0, 400);
        // The pull reloads from the first page, so the count drops back to 20.
        waitUntil(() -> groupedPictures(pics) == 20);

        // The default button switches to the fragment tagged "0", which loads its own first page
        // of 20.
        detail.findViewById(R.id.btn_default).performClick();
        ListView defaults = pictures(detail, "0");
        waitUntil(() -> groupedPictures(defaults) == 20);
    }

    @Test
    public void aRecreatedPlanDetailKeepsItsPlanForTheOneListShown() throws Exception {
        ActivityController<ShopVisitDetailActivity> c = Robolectric.buildActivity(ShopVisitDetailActivity.class,
                openDetail(openPlans()).getIntent()).setup();
        // recreate runs a configuration change. The recreated screen still loads its plan's
        // pictures.
        c.recreate();
        ListView pics = pictures(c.get(), "1");
        waitUntil(() -> groupedPictures(pics) == 20);
        // Only one fragment may exist after recreating, not the restored one plus a newly added
        // one.
        assertEquals(1, c.get().getFragmentManager().getFragments().size());
    }

    @Test
    public void pictureDetailSwipesZoomsPlaysCreatesEventAndDownloads() throws Exception {
        ShopVisitDetailActivity detail = openDetail(openPlans());
        ListView pics = pictures(detail, "1");
        waitUntil(() -> row(pics, 0) != null && row(pics, 0).findViewById(R.id.gv_pic) != null
                && ((GridView) row(pics, 0).findViewById(R.id.gv_pic)).getChildCount() > 0);
        ((GridView) row(pics, 0).findViewById(R.id.gv_pic)).getChildAt(0).findViewById(R.id.iv_shop).performClick();
        // The picture screen gets the whole image list. images.get(0) is the tapped picture and
        // index 1 is the next one.
        Intent it = delivered(nextStarted(detail));
        @SuppressWarnings("unchecked")
        List<VisitShopImage> images = (List<VisitShopImage>) it.getSerializableExtra(PicDetailActivity.EXTRA_VISIT_SHOP_IMAGE_LIST);
        PicDetailActivity pic = Robolectric.buildActivity(PicDetailActivity.class, it).setup().get();
        assertEquals(images.get(0).device_name, text(pic, R.id.tv_inner_title_center));
        assertEquals(images.get(0).begintime, text(pic, R.id.tv_inner_title_center_2));

        // a double tap zooms in; a swipe to the left shows the next picture with its camera and time
        ViewPager pager = (ViewPager) pic.findViewById(R.id.pa_picture);
        // the picture itself, not the loading placeholder (its arrival resets the zoom)
        waitUntil(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        ImageView photo = (ImageView) pager.getChildAt(0);
        float before = scale(photo);
        // Two taps 100 ms apart count as a double tap, which doubles the x scale, with a tolerance
        // of 0.01.
        tap(photo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(photo);
        assertEquals(2 * before, scale(photo), 0.01);
        tap(photo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(photo);
        // The drag starts 10 px from the right edge and moves left by 80% of the width, which
        // moves the pager to page 1.
        drag(pager, pager.getWidth() - 10, pager.getHeight() / 2f, -pager.getWidth() * 0.8f, 0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(images.get(1).device_name, text(pic, R.id.tv_inner_title_center));
        assertEquals(images.get(1).begintime, text(pic, R.id.tv_inner_title_center_2));
        VisitShopImage shown = images.get(1);

        // playback at the picture's time, and live, on the picture's camera
        pic.findViewById(R.id.tv_look_up_playback).performClick();
        Intent play = nextStarted(pic);
        assertEquals(PlayVideoActivity3.class.getName(), play.getComponent().getClassName());
        DeviceInfo camera = (DeviceInfo) play.getSerializableExtra("device_info");
        // Here the player's DeviceInfo takes the picture's deviceId as getId, and the camera name
        // as its device name.
        assertEquals(shown.deviceId, camera.getId());
        assertEquals(shown.device_name, camera.getDeviceName());
        assertEquals(shown.begintime, play.getStringExtra(PlayVideoActivity3.EXTRA_PLAY_START_TIME));
        pic.findViewById(R.id.tv_live_play).performClick();
        play = nextStarted(pic);
        assertEquals(shown.deviceId, ((DeviceInfo) play.getSerializableExtra("device_info")).getId());
        assertFalse(play.hasExtra(PlayVideoActivity3.EXTRA_PLAY_START_TIME));

        // create event: the picture is fetched and the event screen gets it with its store
        pic.findViewById(R.id.tv_create_event).performClick();
        Intent event = nextStarted(pic);
        assertEquals(CreateVisitEventActivity.class.getName(), event.getComponent().getClassName());
        // The event screen gets a path to a non-empty file holding the picture, plus the picture's
        // store.
        assertTrue(new File(event.getStringExtra("EXTRA_VISIT_SHOP_IMAGE_BITMAP")).length() > 0);
        OrganizeInfo2 store = (OrganizeInfo2) event.getSerializableExtra("EXTRA_VISIT_SHOP");
        assertEquals(shown.orgnId, store.getId());
        assertEquals(shown.orgnName, store.getOrgnName());

        // download saves the picture and tells where
        File dir = new File(ToolUtils.getUserParh(pic, false));
        // The user folder from ToolUtils.getUserParh is watched until it holds exactly one
        // non-empty file.
        pic.findViewById(R.id.tv_download).performClick();
        waitUntil(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0);
        // The toast text is the "saved to" string followed by that file's path.
        toasted(pic.getString(R.string.image_save_to) + dir.listFiles()[0].getPath());
    }

    private static void tap(View v) {
        // A down and an up at the view's centre with no move in between make a single tap.
        touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
        touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    private static float scale(ImageView v) {
        float[] values = new float[9];
        v.getImageMatrix().getValues(values);
        // MSCALE_X of the image matrix gives the horizontal zoom factor of the displayed picture.
        return values[Matrix.MSCALE_X];
    }
}
