/*
 * Checks the first tab against the web API replacement, reading the chart's data and the ranking's
 * rows directly. setUp clears the DatabaseStore singleton and starts the server on the default
 * seed. Tests that need today's events call startServer again with an edited copy named by the
 * webapi.seed property, which tearDown clears. The passenger-flow check recomputes the expected
 * counts from the hourly figures WebApiServer.trafficIn gives, then compares the screen's texts
 * with them.
 */
package com.tg.chainstore.activity;

import static com.tg.chainstore.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.PieData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tg.chainstore.R;
import com.tg.chainstore.entity.AppraisalReport;
import com.tg.chainstore.db.DatabaseStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import webapi.WebApiServer;

/**
 * The first tab: choosing the store from the title, and the chosen store's event pie, appraisal
 * ranking and passenger-flow chart.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {
    @Before
    public void setUp() throws Exception {
        // The singleton outlives a test's application; each test starts from its own.
        Field instance = DatabaseStore.class.getDeclaredField("instance");
        // Nulling the private static field by reflection makes the next getInstance build a store
        // for this test's application; it runs before the server starts and before login.
        instance.setAccessible(true);
        instance.set(null, null);
        startServer();
    }

    @After
    public void tearDown() {
        stopServer();
        // Clearing the property sends later tests back to the default seed.
        System.clearProperty("webapi.seed");
    }

    @Test
    public void chooseStoreFromTitle() {
        MainActivity main = login();
        View noStore = main.findViewById(R.id.ll_no_store);
        // With no store chosen yet, the no-store panel shows.
        assertEquals(View.VISIBLE, noStore.getVisibility());

        main.findViewById(R.id.tv_tab_title).performClick();
        Intent pick = nextStarted(main);
        assertEquals(ChooseEntranceStore.class.getName(), pick.getComponent().getClassName());
        // Defaulting to true makes the assertion fail if the CHOOSE_TYPE extra is missing as well
        // as if it is true.
        assertFalse(pick.getBooleanExtra(ChooseEntranceStore.CHOOSE_TYPE, true));
        ChooseEntranceStore chooser = Robolectric.buildActivity(ChooseEntranceStore.class, pick).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.lv_camera_list);
        // Each tap opens one more level of the tree (headquarters, region, store), and clickRow
        // waits for the next row to appear before tapping it.
        clickRow(list, "连锁总部");
        clickRow(list, "华南区");
        clickRow(list, "福田店");
        chooser.findViewById(R.id.tv_inner_title_right).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        assertEquals("福田店", ((TextView) main.findViewById(R.id.tv_tab_title)).getText().toString());
        // The chosen store is saved per account in the local database, here with id 14.
        assertEquals(14, DatabaseStore.getInstance(main).getChooseStore(ACCOUNT).getId());
        assertEquals(View.GONE, noStore.getVisibility());
        // the tab reloads for it: no event there today, so one grey "无事件" slice
        waitUntil(() -> pie(main) != null);
        assertEquals(Arrays.asList("无事件"), pie(main).getXVals());
    }

    @Test
    public void firstTabShowsEventsRankingAndPassengerFlow() throws Exception {
        // Passing null keeps the seed's events, only with today's moved to 00:00.
        startWithTodaysEvents(null);
        // Storing 南京路店 (id 11) as the account's choice before login makes the tab open on it.
        DatabaseStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).addStore(ACCOUNT, 11, "南京路店");
        MainActivity main = login();
        assertEquals("南京路店", ((TextView) main.findViewById(R.id.tv_tab_title)).getText().toString());
        TextView in = (TextView) main.findViewById(R.id.txt_in_num);
        TextView last = (TextView) main.findViewById(R.id.txt_last_in_num);
        TextView rise = (TextView) main.findViewById(R.id.txt_increase);
        ListView ranking = (ListView) main.findViewById(R.id.lv_appraisal);
        waitUntil(() -> pie(main) != null && ranking.getAdapter().getCount() > 0 && in.getText().length() > 0);

        // Four types with equal counts give 25.0% each, appended to the type name.
        assertEquals(Arrays.asList("卫生问题 25.0%", "陈列问题 25.0%", "缺货 25.0%", "设备故障 25.0%"), pie(main).getXVals());
        assertEquals("旗舰店", rowText(ranking, 0, R.id.tv_appraisal_name));
        assertEquals("95.0", rowText(ranking, 0, R.id.tv_appraisal_score));
        // The first template ranks five stores, with the best, at 95.0, first.
        assertEquals(5, ranking.getAdapter().getCount());

        // today (23:00 yesterday to the last full hour) against the same day a week ago
        LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
        LocalDateTime from = LocalDate.now().minusDays(1).atTime(23, 0);
        int today = 0, weekAgo = 0;
        for (Map.Entry<LocalDateTime, Integer> e : WebApiServer.trafficIn(11).entrySet()) {
            // An hour counts when it starts at or after 23:00 yesterday and ends by now: at 10:25
            // the 09:00 hour, ending at 10:00, counts, but the 10:00 hour does not.
            if (!e.getKey().isBefore(from) && !e.getKey().plusHours(1).isAfter(now)) {
                today += e.getValue();
            }
            // The week-ago window is a whole 24 hours, from 23:00 eight days back to 23:00 seven
            // days back, not cut at the current hour.
            if (!e.getKey().isBefore(from.minusDays(7)) && e.getKey().isBefore(from.minusDays(6))) {
                weekAgo += e.getValue();
            }
        }
        assertEquals(String.valueOf(today), in.getText().toString());
        assertEquals(String.valueOf(weekAgo), last.getText().toString());
        // The change is relative to last week and signed by direction: today 120 against 150 gives
        // 30 / 150 * 100 = 20.00, shown as -20.00%.
        float rate = (float) Math.abs(today - weekAgo) / weekAgo * 100;
        assertEquals((today < weekAgo ? "-" : "") + new DecimalFormat("0.00").format(rate) + "%", rise.getText().toString());

        // another template in the spinner: its ranking
        ((Spinner) main.findViewById(R.id.spinner_model_type)).setSelection(1);
        waitUntil(() -> "徐家汇店".equals(rowText(ranking, 0, R.id.tv_appraisal_name)));
        assertEquals(4, ranking.getAdapter().getCount());

        // pull to refresh reloads, the ranking for the template the spinner still shows
        in.setText("");
        ((AppraisalReport) ranking.getAdapter().getItem(0)).setOrgnName("");
        pull(main.findViewById(R.id.dynamic_list));
        waitUntil(() -> in.getText().length() > 0 && rowText(ranking, 0, R.id.tv_appraisal_name).length() > 0);
        // The reload keeps the spinner's second template rather than going back to the first.
        assertEquals("徐家汇店", rowText(ranking, 0, R.id.tv_appraisal_name));
        assertEquals(4, ranking.getAdapter().getCount());
    }

    @Test
    public void eventPieKeepsSixTypesAndMergesTheRest() throws Exception {
        startWithTodaysEvents("{\"id\":99,\"accountId\":1,\"orgnId\":11,"
                + "\"typeIds\":[1,3,4,5,7,8],\"handlerIds\":[2],\"context\":\"x\",\"remark\":\"x\",\"status\":0,"
                + "\"daysAgo\":0,\"time\":\"00:00:00\",\"camera\":101,\"comments\":[]}");
        DatabaseStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).addStore(ACCOUNT, 11, "南京路店");
        MainActivity main = login();
        waitUntil(() -> pie(main) != null);

        // 8 types, 10 marks: the first six kept, the last two (1 each) as "其它"
        List<String> slices = pie(main).getXVals();
        // Six kept types plus the merged slice make seven; 其它 is 2 of 10 marks, which is 20.0%.
        assertEquals(7, slices.size());
        assertEquals("其它 20.0%", slices.get(6));
        // The top slice also holds 2 of the 10 marks.
        assertTrue(slices.get(0), slices.get(0).endsWith(" 20.0%"));
    }

    /**
     * The server on the seed (plus an extra event) with today's events at 00:00, so that the pie,
     * which covers today, has them at any hour (the seed dates a time not yet come on the day before).
     */
    private static void startWithTodaysEvents(String extra) throws Exception {
        // Reads the seed file the server uses by default, as a JSON tree to edit.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(WebApiServer.seedFile().toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        if (extra != null) {
            seed.getAsJsonArray("events").add(JsonParser.parseString(extra));
        }
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            // Only events dated today are moved to midnight, and their comments are emptied.
            if (ev.get("daysAgo").getAsInt() == 0) {
                ev.addProperty("time", "00:00:00");
                ev.add("comments", new JsonArray());
            }
        }
        // The edited seed goes to a temp file removed when the JVM exits; the property must be set
        // before startServer so the server loads this copy.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("webapi.seed", file.getPath());
        startServer();
    }

    private static PieData pie(MainActivity main) {
        try {
            // Chart keeps its data in the private mData field. Read by reflection, it stays null
            // until the tab has set the pie's data, which the waits rely on.
            Field f = Chart.class.getDeclaredField("mData");
            f.setAccessible(true);
            return (PieData) f.get(main.findViewById(R.id.chart1));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String rowText(ListView list, int position, int id) {
        // getView with no recycled view builds a fresh row, so the text is read even for rows not
        // on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** A finger pulling the view down well past its header, then letting go. */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // Down at y 0, moves to 100 and 1500 50 ms apart, and up at 1500 200 ms after down.
        int[] ys = {0, 100, 1500};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 10, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, ys[ys.length - 1], 0));
    }

    /** Waits for the organization-tree row showing name and taps it. */
    public static void clickRow(ListView list, String name) {
        // Deeper rows appear only after their parent's tap is handled, so the tap waits for the
        // row; the index serves as both position and id.
        waitUntil(() -> row(list, name) >= 0);
        int i = row(list, name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Position of the organization-tree row showing name, or -1. */
    public static int row(ListView list, String name) {
        // Builds every row through the adapter and compares the organization-name text exactly;
        // the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) v.findViewById(R.id.list_item_tv_organize_name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}
