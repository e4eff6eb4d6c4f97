package com.tg.chainstore.activity.find;

import static com.tg.chainstore.AppTestSupport.nextStarted;
import static com.tg.chainstore.AppTestSupport.nextToast;
import static com.tg.chainstore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.chainstore.AppTestSupport;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.MainActivity;
import com.tg.chainstore.net.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The third tab's visit plans: the list, adding a plan, the plan detail with its pictures and the
 * picture detail, run through the screens against the web API replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopVisitTest {

    @Before
    public void setUp() throws Exception {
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
        return list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger drags from (x, y) by (dx, dy) in steps and lifts. */
    static void drag(View v, float x, float y, float dx, float dy) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        }
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static JSONObject serverPlan(String name) throws Exception {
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
        waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return plans;
    }

    @Test
    public void planListShowsSwitchesRefreshesAndDeletes() throws Exception {
        ShopVisitActivity plans = openPlans();
        ListView list = (ListView) plans.findViewById(R.id.mListView);
        View first = row(list, 0);
        assertEquals("早间巡店", text(first, R.id.txt_name));
        assertEquals("09:00 14:00", text(first, R.id.txt_time));
        assertTrue(text(first, R.id.txt_shop_count).contains("2"));
        assertEquals(plans.getString(R.string.status_open), text(first, R.id.txt_status));
        assertEquals("晚间巡店", text(row(list, 1), R.id.txt_name));

        // the switch turns the plan off on the server, and the status text follows
        ((CheckBox) first.findViewById(R.id.switch_status)).performClick();
        assertEquals(plans.getString(R.string.close_success), nextToast());
        assertEquals(0, serverPlan("早间巡店").getInt("status"));
        assertEquals(plans.getString(R.string.status_close), text(row(list, 0), R.id.txt_status));

        // pulling the list down reloads it: a plan switched on elsewhere shows as open
        HttpUtil.switchPlan(1, serverPlan("晚间巡店").getInt("id"), 1);
        drag(list, 100, 10, 0, 400);
        waitUntil(() -> text(row(list, 1), R.id.txt_status).equals(plans.getString(R.string.status_open)));

        // swiping a row shows its delete button; tapping it deletes the plan on the server and the row
        View second = row(list, 1);
        drag(list, 200, second.getTop() + second.getHeight() / 2f, -150, 0);
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, 1)).getChildAt(1);
        menu.getChildAt(0).performClick();
        assertEquals("删除成功", nextToast());
        assertEquals(null, serverPlan("晚间巡店"));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
