/*
 * Covers the passenger-flow and store-evaluation screens opened from the third tab's grid, against
 * the local web API server. Each test logs in, opens a tile, builds the activity it started and
 * polls until the chart or list is filled. Chart figures are read from MPAndroidChart's private
 * mData field. They are compared with sums the test computes itself from WebApiServer.trafficIn
 * for store 11. Failure paths stop WebApiServer and later restart it on the port taken from host.
 * The DatabaseStore singleton is reset by reflection before each test.
 */
package com.tg.chainstore.activity;

import static com.tg.chainstore.AppTestSupport.login;
import static com.tg.chainstore.AppTestSupport.nextStarted;
import static com.tg.chainstore.AppTestSupport.nextToast;
import static com.tg.chainstore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineData;
import com.tg.chainstore.AppTestSupport;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.play.CaldroidSampleActivity;
import com.tg.chainstore.db.DatabaseStore;
import com.tg.chainstore.view.PullToRefreshView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import webapi.WebApiServer;

/**
 * The find tab's statistics tiles: passenger flow of the chosen store, and the store evaluation
 * ranking; their figures come from the web API replacement's records.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreStatisticsTest {
    /**
     * The orgnId handed back from the store chooser, and also the store whose traffic records the
     * expected values are summed from.
     */
    private static final int STORE = 11;
    private String host;

    @Before
    public void setUp() throws Exception {
        // The singleton outlives a test's application; each test starts from its own.
        Field instance = DatabaseStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Cleared so the singleton is built again for this test's application instead of reusing
        // one left by an earlier test.
        instance.set(null, null);
        host = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /** The find tab's tile n (the grid's own row, clicked). */
    private static void tile(MainActivity main, int n) {
        main.findViewById(R.id.tab_3).performClick();
        // The tab's page is created after the click, so the test waits for the grid.
        waitUntil(() -> main.findViewById(R.id.gv_more) != null);
        GridView grid = main.findViewById(R.id.gv_more);
        // getView builds a fresh row for adapter position n, whatever the grid's layout.
        grid.getAdapter().getView(n, null, grid).findViewById(R.id.grid_item_ll).performClick();
    }

    /** Chooses the store on the first tab as a user does: title, store list, its result. */
    private static void chooseStore(MainActivity main) {
        main.findViewById(R.id.tab_1).performClick();
        // Tapping the title starts the store chooser. Its result is delivered straight to main
        // below, without building the chooser screen.
        main.findViewById(R.id.tv_tab_title).performClick();
        Intent choose = nextStarted(main);
        Intent picked = new Intent();
        picked.putExtra("orgnId", STORE);
        picked.putExtra("entrance_store", "南京路店");
        shadowOf(main).receiveResult(choose, Activity.RESULT_OK, picked);
    }

    private static LineData data(LineChart chart) {
        try {
            // mData is Chart's private data field. It stays null until data is set, which the
            // waits and the failure test rely on.
            Field f = Chart.class.getDeclaredField("mData");
            f.setAccessible(true);
            return (LineData) f.get(chart);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The y values of a chart's data set. */
    private static int[] values(LineChart chart, int set) {
        DataSet s = (DataSet) data(chart).getDataSets().get(set);
        int[] v = new int[s.getEntries().size()];
        for (int i = 0; i < v.length; i++) {
            // The float values are cast to int, so whole-number counts are expected.
            v[i] = (int) s.getEntries().get(i).getVal();
        }
        return v;
    }

    /** In-counts of the store over the hours starting in [from, to). */
    private static int in(LocalDateTime from, LocalDateTime to) {
        int sum = 0;
        for (Map.Entry<LocalDateTime, Integer> e : WebApiServer.trafficIn(STORE).entrySet()) {
            // The range is half-open: a record at exactly from counts and one at to does not. So
            // 12:00 to 13:00 takes only the 12:00 hour.
            if (!e.getKey().isBefore(from) && e.getKey().isBefore(to)) {
                sum += e.getValue();
            }
        }
        return sum;
    }

    private static int[] hourly(LocalDate day, int hours) {
        int[] v = new int[hours];
        // Starts at 23:00 on the day before. For day D and hours = 3, the values are D-1 23:00, D
        // 00:00 and D 01:00.
        LocalDateTime h = day.minusDays(1).atTime(23, 0);
        for (int i = 0; i < hours; i++, h = h.plusHours(1)) {
            v[i] = in(h, h.plusHours(1));
        }
        return v;
    }

    private static void assertValues(int[] expected, int[] actual) {
        // Compares the printed forms so that a failure shows both whole arrays.
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }

    @Test
    public void passengerFlowOfTheChosenStore() {
        MainActivity main = login();
        // With no store chosen yet, tile 2 shows the choose-store dialog and starts nothing.
        tile(main, 2);
        assertEquals(main.getString(R.string.dialog_choose_store),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_prompt_content)).getText()
                        .toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        chooseStore(main);
        tile(main, 2);
        PassengerFlowActivity flow = Robolectric.buildActivity(PassengerFlowActivity.class, nextStarted(main))
                .setup().get();
        waitUntil(() -> data(flow.dataLineChart) != null && data(flow.dataLineChart2) != null
                && data(flow.dayFlowChart) != null);

        // this week (Monday to today) against last week, a point per day
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        // Monday is 1 and Sunday is 7. On a Wednesday, days is 3 and thisWeek holds Monday to
        // Wednesday. lastWeek[0] spans monday minus 7 days to monday minus 6 days, the previous
        // Monday.
        int days = today.getDayOfWeek().getValue();
        int[] thisWeek = new int[days], lastWeek = new int[7];
        for (int i = 0; i < 7; i++) {
            if (i < days) {
                thisWeek[i] = in(monday.plusDays(i).atStartOfDay(), monday.plusDays(i + 1).atStartOfDay());
            }
            lastWeek[i] = in(monday.minusDays(7 - i).atStartOfDay(), monday.minusDays(6 - i).atStartOfDay());
        }
        // Data set 0 holds last week and data set 1 holds this week.
        assertValues(lastWeek, values(flow.dataLineChart, 0));
        assertValues(thisWeek, values(flow.dataLineChart, 1));
        assertEquals("星期一", data(flow.dataLineChart).getXVals().get(0));

        // the peak chart: each hour's mean over the 8 days before today
        List<String> peakHours = data(flow.dataLineChart2).getXVals();
        assertEquals(24, peakHours.size());
        // Index 12 is labelled 13:00 while its value sums the 12:00 to 13:00 hour, so each label
        // names the end of its hour.
        assertEquals("13:00", peakHours.get(12));
        int noon = 0;
        for (int d = 1; d <= 8; d++) {
            noon += in(today.minusDays(d).atTime(12, 0), today.minusDays(d).atTime(13, 0));
        }
        // The mean is rounded: if the 8 noon hours total 100, then 100 / 8 = 12.5, which rounds to
        // 13.
        assertEquals(Math.round(noon / 8f), values(flow.dataLineChart2, 0)[12]);

        // today's hours, from 23:00 the day before
        int[] day = values(flow.dayFlowChart, 0);
        assertValues(hourly(today, day.length), day);
        // At 10:xx the chart has 12 points: 23:00 the day before plus 00:00 through 10:00. The
        // count is capped at 24.
        assertEquals(Math.min(24, LocalDateTime.now().getHour() + 2), day.length);

        // the calendar icon picks another day
        flow.findViewById(R.id.iv_day).performClick();
        Intent pick = nextStarted(flow);
        CaldroidSampleActivity calendar = Robolectric.buildActivity(CaldroidSampleActivity.class, pick).setup().get();
        LocalDate other = today.minusDays(3);
        // LocalDate.toString gives yyyy-MM-dd, the same pattern tapDate formats each cell with.
        tapDate(calendar.findViewById(R.id.months_infinite_pager), other.toString());
        assertTrue(calendar.isFinishing());
        // Robolectric does not link the two activities, so the calendar's result code and intent
        // are passed to the flow screen by hand.
        shadowOf(flow).receiveResult(pick, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        int[] otherDay = hourly(other, 24);
        // Waits until the day chart shows all 24 hours of the picked day.
        waitUntil(() -> Arrays.equals(otherDay, values(flow.dayFlowChart, 0)));
    }

    /** Taps the day in one of the calendar's month grids. */
    private static void tapDate(ViewGroup pager, String day) {
        // Locale.US keeps the formatted digits and pattern matching the ISO string whatever the
        // default locale is.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Each pager child is a month grid, and a date can appear in more than one of them; the
        // first match is tapped.
        for (int c = 0; c < pager.getChildCount(); c++) {
            GridView grid = (GridView) pager.getChildAt(c);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (day.equals(f.format((Date) grid.getAdapter().getItem(i)))) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    return;
                }
            }
        }
        // Reached only when no grid holds the date.
        throw new AssertionError("no " + day);
    }

    @Test
    public void aChartThatFailedToLoadReloadsWhenTapped() {
        MainActivity main = login();
        chooseStore(main);
        tile(main, 2);
        Intent open = nextStarted(main);
        // The server is stopped after the tile's intent is taken but before the screen loads, so
        // all three chart loads fail.
        WebApiServer.stop();
        PassengerFlowActivity flow = Robolectric.buildActivity(PassengerFlowActivity.class, open).setup().get();
        assertEquals(flow.getString(R.string.loading_error), nextToast());
        assertNull(data(flow.dataLineChart));
        assertNull(data(flow.dataLineChart2));
        assertNull(data(flow.dayFlowChart));

        // The server is restarted, and each chart area is tapped to load its chart again.
        restart();
        flow.findViewById(R.id.ll_week_chart).performClick();
        flow.findViewById(R.id.ll_average_chart).performClick();
        flow.findViewById(R.id.ll_day_chart).performClick();
        waitUntil(() -> data(flow.dataLineChart) != null && data(flow.dataLineChart2) != null
                && data(flow.dayFlowChart) != null);
        assertEquals(24, data(flow.dataLineChart2).getXVals().size());
    }

    private static String row(ListView list, int i, int view) {
        // Builds a fresh row view for position i and reads one of its text views.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(view)).getText().toString();
    }

    @Test
    public void storeEvaluationRanksTheStores() {
        MainActivity main = login();
        tile(main, 4);
        StoreEvaluationActivity rank = Robolectric.buildActivity(StoreEvaluationActivity.class, nextStarted(main))
                .setup().get();
        Spinner spinner = rank.findViewById(R.id.spinner_model_type);
        ListView list = rank.findViewById(R.id.lv_appraisal);
        waitUntil(() -> list.getAdapter().getCount() > 0);

        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("卫生检查", spinner.getAdapter().getItem(0));
        // this week, first template: mean score per store, best first, with its bar
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("1.", row(list, 0, R.id.tv_num));
        assertEquals("95.0", row(list, 0, R.id.tv_appraisal_score));
        assertEquals("91.0", row(list, 1, R.id.tv_appraisal_score));
        assertEquals(91, ((ProgressBar) list.getAdapter().getView(1, null, list).findViewById(R.id.ps_line)).getProgress());

        // another template
        spinner.setSelection(1);
        // Choosing template 1 reloads the list; the wait ends when the top score becomes 93.0.
        waitUntil(() -> "93.0".equals(row(list, 0, R.id.tv_appraisal_score)));
        assertEquals(4, list.getAdapter().getCount());

        // last week: kept on the server's failure, loaded by a pull once it answers again
        WebApiServer.stop();
        rank.findViewById(R.id.tv_last_week).performClick();
        // The progress bar hides once the failed request ends, and the list keeps the 4 rows it
        // already had.
        waitUntil(() -> rank.findViewById(R.id.ptrf_pb_progress).getVisibility() == View.GONE);
        assertEquals(4, list.getAdapter().getCount());
        restart();
        // A pull on the list reloads last week, which has a single store.
        pull(rank.findViewById(R.id.dynamic_list));
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("76.0", row(list, 0, R.id.tv_appraisal_score));
    }

    private void restart() {
        try {
            // The port is the text after the first colon of host; for a host of the form
            // name:34567, the port is 34567.
            WebApiServer.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A finger pulling the list down well past its header. */
    private static void pull(PullToRefreshView view) {
        // All events share down time t. Each move is 20 ms later than the one before, and the up
        // comes at t + 200.
        long t = SystemClock.uptimeMillis();
        // Drags at x = 50 from y = 100 to y = 1000, a 900 px pull in four steps.
        int[] ys = {100, 200, 400, 700, 1000};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
    }
}
