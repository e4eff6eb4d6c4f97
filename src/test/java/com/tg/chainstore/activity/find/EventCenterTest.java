package com.tg.chainstore.activity.find;

import static com.tg.chainstore.AppTestSupport.login;
import static com.tg.chainstore.AppTestSupport.nextStarted;
import static com.tg.chainstore.AppTestSupport.nextToast;
import static com.tg.chainstore.AppTestSupport.startServer;
import static com.tg.chainstore.AppTestSupport.stopServer;
import static com.tg.chainstore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.ChooseEntranceStore;
import com.tg.chainstore.activity.MainActivity;
import com.tg.chainstore.entity.VisitEvent;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.request.CreateEventRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The event centre as a user runs it: from the third tab's second tile, the two lists, the detail
 * and dealing, and creating an event from a photo. Camera, album and crop are the phone's apps:
 * the test answers them as they do, writing a real image where they are asked to.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    /** Logs in, opens the third tab and taps its second tile, and opens the centre it starts. */
    private static EventCenterActivity openCentre() {
        MainActivity main = login();
        main.findViewById(R.id.tab_3).performClick();
        waitUntil(() -> main.findViewById(R.id.gv_more) != null
                && ((GridView) main.findViewById(R.id.gv_more)).getChildCount() > 1);
        GridView grid = (GridView) main.findViewById(R.id.gv_more);
        grid.getChildAt(1).findViewById(R.id.grid_item_ll).performClick();
        Intent centre = nextStarted(main);
        return Robolectric.buildActivity(EventCenterActivity.class, centre).setup().get();
    }

    private static ListView list(Activity centre, String tag) {
        waitUntil(() -> centre.getFragmentManager().findFragmentByTag(tag) != null
                && centre.getFragmentManager().findFragmentByTag(tag).getView() != null);
        Fragment f = centre.getFragmentManager().findFragmentByTag(tag);
        return (ListView) f.getView().findViewById(R.id.img_list);
    }

    /** The events a list shows. */
    private static List<VisitEvent> events(ListView list) {
        List<VisitEvent> l = new ArrayList<VisitEvent>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            l.add((VisitEvent) list.getItemAtPosition(i));
        }
        return l;
    }

    private static List<Integer> ids(ListView list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (VisitEvent e : events(list)) {
            ids.add(e.id);
        }
        return ids;
    }

    /** Waits until the list shows the events with these ids, in this order. */
    private static void assertShows(ListView list, Integer... expected) {
        try {
            waitUntil(() -> ids(list).equals(List.of(expected)));
        } catch (AssertionError e) {
            assertEquals(List.of(expected), ids(list));
        }
    }

    /** Taps the row showing the event with the given id and returns the detail intent it starts. */
    private static Intent tapEvent(Activity centre, ListView list, int id) {
        List<VisitEvent> shown = events(list);
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).id == id) {
                int pos = i + list.getHeaderViewsCount();
                list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
                return nextStarted(centre);
            }
        }
        throw new AssertionError("event " + id + " not shown");
    }

    /** A finger drag on a view, from (x0, y0) to (x1, y1) in a few moves. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Writes a real JPEG of the given size and colour, as the camera, album or crop app does. */
    private static void writeImage(String path, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(path);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static String outputPath(Intent request) {
        return ((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
    }

    /** Finds the view under root whose text is the given text. */
    private static TextView text(View root, String s) {
        if (root instanceof TextView && s.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), s);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void listsShowHandledAndOwnEventsAndOpenTheDetail() throws Exception {
        EventCenterActivity centre = openCentre();
        ListView undealt = list(centre, "1");
        // admin (id 1) handles events 6 and 4, newest first
        assertShows(undealt, 6, 4);

        centre.findViewById(R.id.btn_my_event).performClick();
        ListView mine = list(centre, "0");
        assertShows(mine, 1, 2, 3, 5);

        // a new event on the server shows after a pull
        CreateEventRequest r = new CreateEventRequest();
        r.accountId = 1;
        r.orgnId = 12;
        r.typeIds = "1";
        r.handlerIds = "2";
        r.remark = "pulled";
        r.fileId = new JSONObject(HttpUtil.uploadCloudFile(1, "", 1, tempImage())).getInt("fileId");
        assertEquals(0, new JSONObject(HttpUtil.createVisitEvent(r)).getInt("result"));
        drag(mine, 100, 10, 100, 400);
        assertShows(mine, 7, 1, 2, 3, 5);

        // a short page means there is nothing more
        mine.findViewById(R.id.xlistview_footer_content).performClick();
        assertEquals(centre.getString(R.string.no_more_data), nextToast());

        Intent detail = tapEvent(centre, mine, 2);
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        VisitEvent e = (VisitEvent) detail.getSerializableExtra(EventDetailActivity.EXTRA_VISIT_EVENT);
        assertEquals("饮料货架缺货", e.content);
        assertEquals(0, e.eventType);
    }

    private static String tempImage() throws Exception {
        File f = File.createTempFile("event", ".jpg");
        writeImage(f.getPath(), 160, 90, Color.GRAY);
        return f.getPath();
    }
}
