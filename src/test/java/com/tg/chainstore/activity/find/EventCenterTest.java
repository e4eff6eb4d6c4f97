/*
 * Drives the event centre end to end under Robolectric against a local web API server, which is
 * started before each test and stopped after it, so each test begins from the server's seed data.
 * Helpers walk the UI as a user does: openCentre reaches the centre, list finds a fragment's
 * ListView by tag, events and ids read what the adapter holds, and tapEvent and chooseStore click
 * rows and return what follows. Outside screens are answered by building the next activity from
 * its intent or by feeding receiveResult, often with a file written by writeImage. addEvent and
 * direct HttpUtil calls change server state behind the UI, so a later pull or load must show the
 * change.
 */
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
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.ChooseEntranceStore;
import com.tg.chainstore.activity.MainActivity;
import com.tg.chainstore.entity.CommentEntity;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.entity.VisitEvent;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.request.CreateEventRequest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import webapi.WebApiServer;

/**
 * The event centre as a user runs it: from the third tab's second tile, the two lists, the detail
 * and dealing, and creating an event from a photo. Camera, album and crop are the phone's apps:
 * the test answers them as they do, writing a real image where they are asked to.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server; listsPageByTenAndTheEmptyTipReloads restarts it with
        // another seed, and tearDown stops that one too.
        startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so no server outlives its test.
        stopServer();
    }

    /** Logs in, opens the third tab and taps its second tile, and opens the centre it starts. */
    private static EventCenterActivity openCentre() {
        // The rest of the walk depends on the signed-in session this returns.
        MainActivity main = login();
        main.findViewById(R.id.tab_3).performClick();
        // The grid fills asynchronously, so at least two children must exist before index 1 can be
        // tapped.
        waitUntil(() -> main.findViewById(R.id.gv_more) != null
                && ((GridView) main.findViewById(R.id.gv_more)).getChildCount() > 1);
        GridView grid = (GridView) main.findViewById(R.id.gv_more);
        grid.getChildAt(1).findViewById(R.id.grid_item_ll).performClick();
        // The tap only records a started intent; the centre is built from it so its extras reach
        // EventCenterActivity as in a real launch.
        Intent centre = nextStarted(main);
        // setup() runs create, start, postCreate, resume and visible, so the fragments are
        // attached before list() looks them up.
        return Robolectric.buildActivity(EventCenterActivity.class, centre).setup().get();
    }

    private static ListView list(Activity centre, String tag) {
        // A tag lookup can succeed before the fragment has inflated its view, so both must hold
        // before getView() is used; the tests treat tag "1" as the events to handle and "0" as the
        // user's own.
        waitUntil(() -> centre.getFragmentManager().findFragmentByTag(tag) != null
                && centre.getFragmentManager().findFragmentByTag(tag).getView() != null);
        Fragment f = centre.getFragmentManager().findFragmentByTag(tag);
        // The lookup is scoped to one fragment's view, so the two lists, which share the img_list
        // id, are not confused.
        return (ListView) f.getView().findViewById(R.id.img_list);
    }

    /** The events a list shows. */
    private static List<VisitEvent> events(ListView list) {
        List<VisitEvent> l = new ArrayList<VisitEvent>();
        // Header and footer rows are not events, so the range skips them; with one header, one
        // footer and four events, getCount() is 6 and i runs from 1 to 4.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            l.add((VisitEvent) list.getItemAtPosition(i));
        }
        return l;
    }

    /**
     * Reduces the shown events to their ids so that order can be compared with one equals.
     */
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
            // List.of(expected) keeps argument order, so 6, 4 passes only when 6 is above 4.
            waitUntil(() -> ids(list).equals(List.of(expected)));
        } catch (AssertionError e) {
            // Reached only when the wait ends in an AssertionError; asserting again gives a
            // message with both the expected and the actual ids.
            assertEquals(List.of(expected), ids(list));
        }
    }

    /** Taps the row showing the event with the given id and returns the detail intent it starts. */
    private static Intent tapEvent(Activity centre, ListView list, int id) {
        // Waiting first covers a list that is still loading; the index is then found among events,
        // not rows.
        waitUntil(() -> ids(list).contains(id));
        List<VisitEvent> shown = events(list);
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).id == id) {
                // Adapter positions count header rows: with one header, the third event (i = 2) is
                // at position 3.
                int pos = i + list.getHeaderViewsCount();
                // getChildAt takes an index among the visible child views, so the first visible
                // position is subtracted; pos is also passed as the row id.
                list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
                // The detail is not built here; each caller builds it from this intent when it
                // needs it.
                return nextStarted(centre);
            }
        }
        // Reached when the id left the list between the wait and the scan.
        throw new AssertionError("event " + id + " not shown");
    }

    /** A finger drag on a view, from (x0, y0) to (x1, y1) in a few moves. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        // All events share one downTime t; each move comes 20 ms after the last, and the up comes
        // at t + 120, after the fifth move at t + 100.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Five equal steps: a drag from y 10 to 400 passes y 88, 166, 244, 322 and 400, the
        // distance the tests use to pull a list to refresh.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        // Without the up event the gesture stays open, and a view that acts when the finger lifts
        // would do nothing.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Writes a real JPEG of the given size and colour, as the camera, album or crop app does. */
    private static void writeImage(String path, int w, int h, int color) throws Exception {
        // A flat colour; size is what later asserts check, for example a 1600 px wide photo must
        // still decode 1600 wide after drawing.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(path);
        // Quality 90 JPEG; the stream is closed here so the file is complete before another screen
        // reads it.
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static String outputPath(Intent request) {
        // Camera and crop requests name their output file as a Uri in EXTRA_OUTPUT; getPath gives
        // the file path writeImage writes to, and the cast fails if the extra is not a Uri.
        return ((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
    }

    /** Finds the view under root whose text is the given text. */
    private static TextView text(View root, String s) {
        // Depth-first: the root is checked before its children, and the first match in child order
        // wins.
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
        // null when no view in the subtree has exactly this text, which the search test uses to
        // see that a row is gone.
        return null;
    }

    @Test
    public void listsShowHandledAndOwnEventsAndOpenTheDetail() throws Exception {
        EventCenterActivity centre = openCentre();
        // The centre opens on the tag "1" list of events the logged-in user handles.
        ListView undealt = list(centre, "1");
        // admin (id 1) handles events 6 and 4, newest first
        assertShows(undealt, 6, 4);

        // Switching to the user's own events attaches the tag "0" fragment, which list() then
        // waits for.
        centre.findViewById(R.id.btn_my_event).performClick();
        ListView mine = list(centre, "0");
        assertShows(mine, 1, 2, 3, 5);

        // a new event on the server shows after a pull
        addEvent("pulled");
        // A downward drag from the top of the list reloads the first page; the new event gets id 7
        // and, as the newest, comes first.
        drag(mine, 100, 10, 100, 400);
        assertShows(mine, 7, 1, 2, 3, 5);

        // a short page means there is nothing more
        mine.findViewById(R.id.xlistview_footer_content).performClick();
        // Five events are fewer than a page of ten, so the load-more footer reports no more data
        // instead of loading.
        assertEquals(centre.getString(R.string.no_more_data), nextToast());

        Intent detail = tapEvent(centre, mine, 2);
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The event travels to the detail as a serialized VisitEvent extra, so its fields can be
        // checked without building the screen.
        VisitEvent e = (VisitEvent) detail.getSerializableExtra(EventDetailActivity.EXTRA_VISIT_EVENT);
        assertEquals("饮料货架缺货", e.content);
        assertEquals(0, e.eventType);
    }

    /** The chat rows of the detail: "name: text" for each comment it lists. */
    private static List<String> comments(EventDetailActivity detail) {
        // Rows are read from the adapter, not from views, so off-screen comments count too.
        ListView l = (ListView) detail.findViewById(R.id.mListView);
        List<String> out = new ArrayList<String>();
        for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++) {
            CommentEntity c = (CommentEntity) l.getItemAtPosition(i);
            // Concatenation turns a missing userName into "null: ...", a row that openDetail waits
            // past.
            out.add(c.userName + ": " + c.content);
        }
        return out;
    }

    @Test
    public void detailShowsTheEventAndDealingReloadsBothLists() {
        EventCenterActivity centre = openCentre();
        ListView undealt = list(centre, "1");
        // The intent is kept because the later receiveResult must be given the same request.
        Intent open = tapEvent(centre, undealt, 6);
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        // the store, the photo, and the text and remark under the author's name (lisi created it)
        waitUntil(() -> comments(detail).size() == 2 && comments(detail).get(0).startsWith("李四"));
        assertEquals(List.of("李四: 仓库摄像机离线", "李四: 请检查网络"), comments(detail));
        ListView l = (ListView) detail.findViewById(R.id.mListView);
        // The author's avatar URL points at the local server, whatever port it got.
        assertTrue(((CommentEntity) l.getItemAtPosition(l.getHeaderViewsCount())).userHead.startsWith("http://127.0.0.1:"));
        assertEquals("南京路店", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        ImageView photo = (ImageView) detail.findViewById(R.id.iv_shop);
        // the event's photo (320 px wide), not the 48 px placeholder
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable && photo.getDrawable().getIntrinsicWidth() > 100);
        TextView deal = (TextView) detail.findViewById(R.id.tv_deal);
        assertEquals(detail.getString(R.string.deal), deal.getText().toString());

        // Dealing posts to the server, shows a toast and finishes the detail with RESULT_OK, the
        // result that makes the centre reload.
        deal.performClick();
        assertEquals(detail.getString(R.string.deal_event_success), nextToast());
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        // The own list is opened before the result arrives so the test can check it is unchanged
        // after the reload.
        centre.findViewById(R.id.btn_my_event).performClick();
        ListView mine = list(centre, "0");
        assertShows(mine, 1, 2, 3, 5);
        // Robolectric does not return results on its own; receiveResult hands the centre the
        // detail's OK as the system would.
        shadowOf(centre).receiveResult(open, Activity.RESULT_OK, null);
        // Event 6, first in the undealt list, reads status 1 once the reload has fetched it as
        // dealt.
        waitUntil(() -> events(undealt).get(0).status == 1);
        // Dealing changes none of the user's own events, so that list keeps its four ids.
        assertShows(mine, 1, 2, 3, 5);
    }

    /** Picks a store in ChooseEntranceStore by tapping the rows named, then "sure"; returns its result. */
    private static Intent chooseStore(Intent request, String... path) {
        // Built from the centre's request so the picker sees the extras the centre set.
        ChooseEntranceStore picker = Robolectric.buildActivity(ChooseEntranceStore.class, request).setup().get();
        ListView rows = (ListView) picker.findViewById(R.id.lv_camera_list);
        for (String name : path) {
            // A tap can load the next level of the organisation tree, so each name is waited for
            // before it is looked up; the path runs from the top level down to the store.
            waitUntil(() -> row(rows, name) >= 0);
            int pos = row(rows, name);
            // Same position-to-child conversion as tapEvent, using the position that row()
            // returns.
            rows.performItemClick(rows.getChildAt(pos - rows.getFirstVisiblePosition()), pos, pos);
        }
        // The title's right button confirms the current choice.
        picker.findViewById(R.id.tv_inner_title_right).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The caller feeds this result intent, which carries the chosen store, to the centre.
        return shadowOf(picker).getResultIntent();
    }

    private static int row(ListView rows, String name) {
        for (int i = 0; i < rows.getCount(); i++) {
            // Exact name match; the first match wins, and -1 means none.
            if (name.equals(((OrganizeInfo2) rows.getItemAtPosition(i)).getOrgnName())) {
                return i;
            }
        }
        return -1;
    }

    /** The drawing screen's undo or redo list. */
    private static List<?> strokes(FingerDrawActivity draw, String list) throws Exception {
        // The field is read by name through reflection, so renaming strokes or redoStack in
        // FingerDrawActivity breaks these tests at runtime, not at compile time.
        Field f = FingerDrawActivity.class.getDeclaredField(list);
        f.setAccessible(true);
        return (List<?>) f.get(draw);
    }

    @Test
    public void createAnEventFromACameraPhoto() throws Exception {
        EventCenterActivity centre = openCentre();
        // The title's right icon opens a dialog whose ll_butoom_1 leads to the camera and
        // ll_butoom_2 to the album.
        centre.findViewById(R.id.iv_set_title_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_butoom_1).performClick();
        Intent camera = nextStarted(centre);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the path the centre asked for; 1600 by 1200 stands for a phone
        // photo.
        writeImage(outputPath(camera), 1600, 1200, Color.GRAY);
        // The camera result carries no data, so the centre must use the file it named; it then
        // asks for a crop.
        shadowOf(centre).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextStarted(centre);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        String photo = outputPath(crop);
        // The crop writes 1600 by 900 to its own output, and that file is the event's photo for
        // the rest of the test.
        writeImage(photo, 1600, 900, Color.GRAY);
        shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent());
        Intent store = nextStarted(centre);
        // After the crop the centre asks for a store; a choice two levels down is returned to it,
        // and the centre then starts the form.
        shadowOf(centre).receiveResult(store, Activity.RESULT_OK, chooseStore(store, "连锁总部", "旗舰店"));

        Intent create = nextStarted(centre);
        CreateVisitEventActivity form = Robolectric.buildActivity(CreateVisitEventActivity.class, create).setup().get();
        assertEquals("旗舰店", ((TextView) form.findViewById(R.id.tv_name)).getText().toString());
        ViewGroup types = (ViewGroup) form.findViewById(R.id.main_rl);
        // Types load from the server, and the form adds one child per type, eight with the seed.
        waitUntil(() -> types.getChildCount() == 8);
        assertEquals("卫生问题", ((TextView) types.getChildAt(0)).getText().toString());
        // Indexes 0 and 6 are chosen; the created event's typeList later counts these two.
        types.getChildAt(0).performClick();
        types.getChildAt(6).performClick();

        // handlers: search, toggle, sure
        form.findViewById(R.id.tv_select).performClick();
        Intent select = nextStarted(form);
        // Only create() runs, so text can go into the search box before start and resume.
        ActivityController<SelectDealPeopleActivity> pc = Robolectric.buildActivity(SelectDealPeopleActivity.class, select).create();
        SelectDealPeopleActivity people = pc.get();
        // typed before the list has loaded: the load then shows everyone
        ((EditText) people.findViewById(R.id.et_search)).setText("四");
        pc.start().postCreate(null).resume().visible();
        View list = people.findViewById(R.id.mListView);
        // Both handlers showing means the first load did not filter.
        waitUntil(() -> text(list, "张三(zhangsan)") != null && text(list, "李四(lisi)") != null);
        ((EditText) people.findViewById(R.id.et_search)).setText("四");
        // The same text, set again once the data is in, now filters, and the other handler's row
        // goes.
        waitUntil(() -> text(list, "张三(zhangsan)") == null);
        // The label's parent is the row, which holds that row's checkbox.
        View lisi = (View) text(list, "李四(lisi)").getParent();
        lisi.findViewById(R.id.checkbox).performClick();
        people.findViewById(R.id.tv_sure).performClick();
        // The screen answers with its own RESULT_CODE rather than RESULT_OK, and the form is given
        // that code.
        assertEquals(SelectDealPeopleActivity.RESULT_CODE, shadowOf(people).getResultCode());
        shadowOf(form).receiveResult(select, SelectDealPeopleActivity.RESULT_CODE, shadowOf(people).getResultIntent());
        // Each chosen handler is followed by a space, so one handler leaves a trailing space.
        assertEquals("李四 ", ((TextView) form.findViewById(R.id.tv_send_list)).getText().toString());

        // mark the photo: a rectangle and a circle, undone and redone, then saved over the photo
        form.findViewById(R.id.iv_edit).performClick();
        Intent edit = nextStarted(form);
        FingerDrawActivity draw = Robolectric.buildActivity(FingerDrawActivity.class, edit).setup().get();
        // A shape button sets the tool for the next drag on the image view.
        draw.findViewById(R.id.btn_rect).performClick();
        View canvas = draw.findViewById(R.id.image);
        drag(canvas, 40, 40, 200, 120);
        draw.findViewById(R.id.btn_circle).performClick();
        drag(canvas, 60, 60, 140, 100);
        // Undo moves the circle onto redoStack, and the redo below moves it back.
        draw.findViewById(R.id.undo).performClick();
        draw.findViewById(R.id.redo).performClick();
        // each drag leaves one shape: a second redo has nothing to bring back
        draw.findViewById(R.id.redo).performClick();
        // An empty redo stack and two strokes show one shape per drag, not one per move event.
        assertEquals(0, strokes(draw, "redoStack").size());
        assertEquals(2, strokes(draw, "strokes").size());
        // Length before saving, because the save must rewrite this same path.
        long before = new File(photo).length();
        draw.findViewById(R.id.iv_set_title_right).performClick();
        // Saving may end later, so finishing is waited for rather than asserted at once.
        waitUntil(draw::isFinishing);
        Intent edited = shadowOf(draw).getResultIntent();
        // The result names the edited file under edited_img, the same path the form passed in.
        assertEquals(photo, edited.getStringExtra("edited_img"));
        assertNotEquals(before, new File(photo).length());
        Bitmap saved = BitmapFactory.decodeFile(photo);
        // Marks are drawn at the photo's own resolution, so the saved file keeps its 1600 px
        // width.
        assertEquals(1600, saved.getWidth());
        shadowOf(form).receiveResult(edit, Activity.RESULT_OK, edited);

        ((EditText) form.findViewById(R.id.et_comm)).setText("地面有纸屑");
        // Sending creates the event; on success the form shows a toast and finishes with
        // RESULT_OK.
        form.findViewById(R.id.tv_send).performClick();
        assertEquals(form.getString(R.string.create_success), nextToast());
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // The form's OK makes the centre reload; the created event gets id 7 and shows first in
        // the own list.
        shadowOf(centre).receiveResult(create, Activity.RESULT_OK, null);
        ListView mine = list(centre, "0");
        assertShows(mine, 7, 1, 2, 3, 5);
        // The newest event carries the form's store, remark, both chosen types and the single
        // chosen handler.
        VisitEvent made = events(mine).get(0);
        assertEquals("旗舰店", made.orgnName);
        assertEquals("地面有纸屑", made.remark);
        assertEquals(2, made.typeList.size());
        assertEquals("lisi", made.handlers.get(0).getAccName());
    }

    private static EventDetailActivity openDetail(Intent open) {
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        // The first row can read "null: ..." before the author is known; the wait passes only once
        // it starts with something else.
        waitUntil(() -> comments(detail).size() > 0 && comments(detail).get(0).indexOf("null") != 0);
        return detail;
    }

    private static String dealText(EventDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.tv_deal)).getText().toString();
    }

    @Test
    public void dealIsOffForDealtAndOwnEventsAndAPushFetchesTheEventFirst() throws Exception {
        EventCenterActivity centre = openCentre();
        ListView undealt = list(centre, "1");
        assertShows(undealt, 6, 4);
        // event 4 is dealt elsewhere; a pull shows it
        assertEquals(0, new JSONObject(HttpUtil.dealComment(1, 4)).optInt("result", -1));
        drag(undealt, 100, 10, 100, 400);
        // Event 4 is second in the list (index 1) and must now read status 1.
        waitUntil(() -> events(undealt).get(1).status == 1);
        EventDetailActivity dealt = openDetail(tapEvent(centre, undealt, 4));
        assertEquals(dealt.getString(R.string.deal_1), dealText(dealt));
        // performClick returns false when no click listener is set, so a dealt event's button does
        // nothing.
        assertFalse(dealt.findViewById(R.id.tv_deal).performClick());
        // Nothing finishes the screen, so the detail stays open.
        assertFalse(dealt.isFinishing());

        // the user's own event: nothing to deal
        centre.findViewById(R.id.btn_my_event).performClick();
        EventDetailActivity own = openDetail(tapEvent(centre, list(centre, "0"), 2));
        // The user's own event shows un_deal_2, with no click action either.
        assertEquals(own.getString(R.string.un_deal_2), dealText(own));
        assertFalse(own.findViewById(R.id.tv_deal).performClick());

        // a push carries only the id: the event is fetched, and its handler may deal it
        Application app = RuntimeEnvironment.getApplication();
        // A notification-open broadcast limited to the app's package; its JSON extra names a
        // message type and only the event id, so the receiver must fetch the event itself.
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"msgType\":4,\"eventId\":6}")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 9);
        // The receiver starts the detail from the application, so the started intent is read from
        // the application's shadow.
        app.sendBroadcast(push);
        // peek leaves the intent in place; get on the next line takes it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        EventDetailActivity pushed = openDetail(shadowOf(app).getNextStartedActivity());
        // The fetched event matches the one the list showed: two comments by its author, and the
        // same store.
        waitUntil(() -> comments(pushed).size() == 2 && comments(pushed).get(0).startsWith("李四"));
        assertEquals("南京路店", ((TextView) pushed.findViewById(R.id.tv_name)).getText().toString());
        // The user handles event 6, so the button reads deal and works.
        assertEquals(pushed.getString(R.string.deal), dealText(pushed));
        pushed.findViewById(R.id.tv_deal).performClick();
        assertEquals(pushed.getString(R.string.deal_event_success), nextToast());
        assertTrue(pushed.isFinishing());
    }

    @Test
    public void aRecreatedCentreKeepsEachListOnceWithItsEvents() {
        // A centre of its own, built from the first one's intent, so recreate acts on a controller
        // the test holds.
        ActivityController<EventCenterActivity> c =
                Robolectric.buildActivity(EventCenterActivity.class, openCentre().getIntent()).setup();
        c.get().findViewById(R.id.btn_my_event).performClick();
        assertShows(list(c.get(), "0"), 1, 2, 3, 5);
        // recreate destroys the activity and builds a new one from saved state; restored fragments
        // and any that the new onCreate adds would appear together.
        c.recreate();
        // Exactly two fragments means each list was restored once and not added a second time.
        assertEquals(2, c.get().getFragmentManager().getFragments().size());
        // Both lists load their events again after recreation.
        assertShows(list(c.get(), "1"), 6, 4);
        assertShows(list(c.get(), "0"), 1, 2, 3, 5);
    }

    @Test
    public void sendNeedsATypeAndAHandlerAndDrawingCancelKeepsThePhoto() throws Exception {
        // Only the session is needed; the form is built straight from an intent.
        login();
        String photo = tempImage();
        OrganizeInfo2 store = new OrganizeInfo2();
        store.setId(11);
        store.setOrgnName("南京路店");
        // The form takes the photo path and the chosen store as extras.
        Intent create = new Intent().putExtra(CreateVisitEventActivity.EXTRA_VISIT_SHOP_IMAGE_PATH, photo)
                .putExtra(CreateVisitEventActivity.EXTRA_VISIT_SHOP, store);
        CreateVisitEventActivity form = Robolectric.buildActivity(CreateVisitEventActivity.class, create).setup().get();
        ViewGroup types = (ViewGroup) form.findViewById(R.id.main_rl);
        waitUntil(() -> types.getChildCount() == 8);
        View send = form.findViewById(R.id.tv_send);
        // With no type chosen, the first tip shows.
        send.performClick();
        assertEquals(form.getString(R.string.create_event_tip), nextToast());
        // a second tap takes the type back out
        types.getChildAt(2).performClick();
        // Selecting and deselecting type 2 leaves none, so the same tip shows.
        types.getChildAt(2).performClick();
        send.performClick();
        assertEquals(form.getString(R.string.create_event_tip), nextToast());
        // With a type but no handler, the second tip shows and the form stays open.
        types.getChildAt(2).performClick();
        send.performClick();
        assertEquals(form.getString(R.string.create_event_tip_2), nextToast());
        assertFalse(form.isFinishing());

        // × leaves the drawing screen without touching the photo
        form.findViewById(R.id.iv_edit).performClick();
        FingerDrawActivity draw = Robolectric.buildActivity(FingerDrawActivity.class, nextStarted(form)).setup().get();
        // The bytes are read after the drawing screen has loaded the photo, so the comparison
        // covers only the cancel.
        byte[] before = Files.readAllBytes(new File(photo).toPath());
        draw.findViewById(R.id.btn_line).performClick();
        drag(draw.findViewById(R.id.image), 10, 10, 90, 60);
        // The title's left × button cancels.
        draw.findViewById(R.id.iv_inner_title_left).performClick();
        assertTrue(draw.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(draw).getResultCode());
        // The file is byte-for-byte equal, so nothing was written.
        assertTrue(Arrays.equals(before, Files.readAllBytes(new File(photo).toPath())));

        // a photo that cannot be read: nothing to draw on, and a line or undo changes nothing
        draw = Robolectric.buildActivity(FingerDrawActivity.class, new Intent().putExtra("edit_img", photo + ".gone")).setup().get();
        // The path does not exist, so the screen opens with no bitmap to draw on.
        draw.findViewById(R.id.btn_line).performClick();
        drag(draw.findViewById(R.id.image), 10, 10, 90, 60);
        draw.findViewById(R.id.undo).performClick();
        // Neither the drag nor undo adds a stroke or throws.
        assertEquals(0, strokes(draw, "strokes").size());
        // an image handed back wider than the screen is drawn on, then saved at its own size
        String wide = photo + ".wide.jpg";
        // 800 by 400 red, the image the picker result below hands back.
        writeImage(wide, 800, 400, Color.RED);
        Intent pick = new Intent(Intent.ACTION_PICK);
        // The screen's own picker request, with request code 1; receiveResult answers this intent.
        draw.startActivityForResult(pick, 1);
        shadowOf(draw).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(wide))));
        draw.findViewById(R.id.iv_set_title_right).performClick();
        waitUntil(draw::isFinishing);
        // The save goes to the path the screen was opened with, so the once-missing file now
        // exists and decodes 800 wide.
        assertEquals(800, BitmapFactory.decodeFile(photo + ".gone").getWidth());
    }

    @Test
    public void anAlbumPhotoIsCopiedForTheCropAndAMissingOneGivesTheTip() throws Exception {
        EventCenterActivity centre = openCentre();
        // The picked image sits in the app's external files directory.
        String picked = centre.getExternalFilesDir(null) + "/picked.jpg";
        writeImage(picked, 800, 600, Color.BLUE);
        centre.findViewById(R.id.iv_set_title_right).performClick();
        // The album choice, confirmed by the ACTION_PICK check below.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_butoom_2).performClick();
        Intent album = nextStarted(centre);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(centre).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        Intent crop = nextStarted(centre);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's data Uri points at a file with exactly the picked bytes.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(picked).toPath()),
                Files.readAllBytes(new File(crop.getData().getPath()).toPath())));
        // the crop cancelled: the flow ends
        shadowOf(centre).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // After a cancelled crop no store picker follows.
        assertEquals(null, shadowOf(centre).getNextStartedActivity());

        centre.findViewById(R.id.iv_set_title_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_butoom_2).performClick();
        album = nextStarted(centre);
        // A picked path that does not exist.
        shadowOf(centre).receiveResult(album, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(picked + ".gone"))));
        // The centre shows the tip as a toast and starts nothing.
        assertEquals(centre.getString(R.string.get_photo_fail), nextToast());
        assertEquals(null, shadowOf(centre).getNextStartedActivity());
    }

    @Test
    public void listsPageByTenAndTheEmptyTipReloads() throws Exception {
        // a server with no events at all
        stopServer();
        // Reads the default seed, empties its events and writes it to a temp file, whose path the
        // server is given through the webapi.seed property.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                WebApiServer.seedFile().toPath()), "UTF-8")).getAsJsonObject();
        seed.add("events", new JsonArray());
        File empty = File.createTempFile("seed", ".json");
        Files.write(empty.toPath(), seed.toString().getBytes("UTF-8"));
        System.setProperty("webapi.seed", empty.getPath());
        try {
            startServer();
        } finally {
            // Cleared at once, even when start fails, so later tests use the default seed.
            System.clearProperty("webapi.seed");
        }
        EventCenterActivity centre = openCentre();
        centre.findViewById(R.id.btn_my_event).performClick();
        ListView mine = list(centre, "0");
        // The empty tip is a sibling of the list, under the list's parent.
        View emptyTip = ((View) mine.getParent()).findViewById(R.id.view_empty);
        waitUntil(() -> emptyTip.getVisibility() == View.VISIBLE);

        // Twelve events, ids 1 to 12 on the emptied server, two more than a page of ten.
        for (int i = 1; i <= 12; i++) {
            addEvent("e" + i);
        }
        // Tapping the tip reloads; the first page holds the ten newest, 12 down to 3.
        emptyTip.findViewById(R.id.tv_tip).performClick();
        assertShows(mine, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3);
        // Once events exist the tip is hidden again.
        assertEquals(View.GONE, emptyTip.getVisibility());
        // a second page that fails is asked for again by the next load-more
        HttpUtil.setWebIP("127.0.0.1:1");
        mine.findViewById(R.id.xlistview_footer_content).performClick();
        assertEquals(centre.getString(R.string.network_exception), nextToast());
        // Back to the real server; the failed page was not counted, so the next load-more asks for
        // page two again and adds 2 and 1.
        HttpUtil.setWebIP(WebApiServer.hostPort());
        mine.findViewById(R.id.xlistview_footer_content).performClick();
        assertShows(mine, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1);
        // Two events are short of a page of ten, so one more load-more says there is no more data
        // and adds nothing.
        mine.findViewById(R.id.xlistview_footer_content).performClick();
        assertEquals(centre.getString(R.string.no_more_data), nextToast());
        assertEquals(12, events(mine).size());
    }

    /** An event admin creates elsewhere (another phone): a photo of store 12 for zhangsan. */
    private static void addEvent(String remark) throws Exception {
        // Account 1 creates it for store 12 with type 1 and handler 2, the ids given as strings.
        CreateEventRequest r = new CreateEventRequest();
        r.accountId = 1;
        r.orgnId = 12;
        r.typeIds = "1";
        r.handlerIds = "2";
        r.remark = remark;
        // The photo is uploaded first; its fileId links it to the event.
        r.fileId = new JSONObject(HttpUtil.uploadCloudFile(1, "", 1, tempImage())).getInt("fileId");
        // 0 means the server created it; on the seeded server the new event gets id 7.
        assertEquals(0, new JSONObject(HttpUtil.createVisitEvent(r)).getInt("result"));
    }

    private static String tempImage() throws Exception {
        // A fresh temp file on each call, 160 by 90 and grey.
        File f = File.createTempFile("event", ".jpg");
        writeImage(f.getPath(), 160, 90, Color.GRAY);
        return f.getPath();
    }
}
