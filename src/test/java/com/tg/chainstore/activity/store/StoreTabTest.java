/*
 * Exercises the main screen's store tab against a local test server. setUp clears the
 * DatabaseHelper singleton, logs in by typing the account, builds MainActivity from the intent
 * that login started, switches to the second tab and keeps the organization tree list. Tests drill
 * into the tree by row name, star stores, and open the favourites, recent cameras and store search
 * screens. They read the server's favourite list through HttpUtil.selFavoriteStore(1). Screens
 * opened from main hand back a favoriteList result, which tests deliver with pause, receiveResult
 * and resume before checking the tree's stars again.
 */
package com.tg.chainstore.activity.store;

import static com.tg.chainstore.AppTestSupport.*;
import static com.tg.chainstore.activity.DynamicTest.clickRow;
import static com.tg.chainstore.activity.DynamicTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.MainActivity;
import com.tg.chainstore.activity.play.PlayVideoActivity3;
import com.tg.chainstore.db.DatabaseHelper;
import com.tg.chainstore.db.RecentDao;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.entity.RecentInfo;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.net.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The second tab: store statistics, the organization tree with its stars, and the favourites,
 * recent cameras and store search screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTabTest {
    /**
     * Kept so tests can pause and resume main around a delivered activity result.
     */
    private ActivityController<MainActivity> mc;
    private MainActivity main;
    private ListView tree;

    @Before
    public void setUp() throws Exception {
        // The static helper is cleared so getInstance builds one for this test's application, not
        // one left from an earlier test.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        startServer();
        // The login screen, after the account is typed, starts the main screen; its intent builds
        // MainActivity here.
        mc = Robolectric.buildActivity(MainActivity.class, nextStarted(typeLogin(ACCOUNT, PASSWORD))).setup();
        main = mc.get();
        main.findViewById(R.id.tab_2).performClick();
        // The tab's content is not there right after the click, so the list is polled for before
        // it is looked up.
        waitUntil(() -> main.findViewById(R.id.lv_camera_list) != null);
        tree = (ListView) main.findViewById(R.id.lv_camera_list);
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void cameraTabCountsTreeStarAndCamera() throws Exception {
        TextView rate = (TextView) main.findViewById(R.id.tv_online_rate);
        waitUntil(() -> "80.00".equals(rate.getText().toString())); // 8 of 10 cameras online
        Field tab = MainActivity.class.getDeclaredField("cameraFragment");
        tab.setAccessible(true);
        // Each bad reply fed straight to the fragment must give the data_exception toast. The
        // counts checked next must still read 5 stores and 10 points, so a bad reply leaves
        // earlier values in place.
        for (String reply : new String[] {"{\"result\":1}", "<html>"}) { // no counts in it, or no JSON
            ((CameraFragment) tab.get(main)).parseStoreStatusData(reply);
            assertEquals(main.getString(R.string.data_exception), nextToast());
        }
        assertEquals("5", ((TextView) main.findViewById(R.id.tv_store_count)).getText().toString());
        assertEquals("10", ((TextView) main.findViewById(R.id.tv_monitory_point)).getText().toString());

        clickRow(tree, "连锁总部");
        clickRow(tree, "华东区");
        waitUntil(() -> starred("南京路店"));
        // Each click toggles a star: 徐家汇店 is added and 南京路店 removed, and the server list checked
        // below must agree.
        star("徐家汇店");
        star("南京路店");
        waitUntil(() -> starred("徐家汇店") && !starred("南京路店"));
        String favs = HttpUtil.selFavoriteStore(1);
        assertTrue(favs.contains("徐家汇店") && !favs.contains("南京路店"));

        AdapterView<?> crumbs = (AdapterView<?>) main.findViewById(R.id.hlv_organize_menu);
        waitUntil(() -> crumbs.getAdapter().getCount() == 3); // HOME / 连锁总部 / 华东区
        clickRow(tree, "南京路店");
        waitUntil(() -> crumbs.getAdapter().getCount() == 4);
        // Breadcrumb positions are HOME 0, 连锁总部 1, 华东区 2, so position 2 returns to the region's
        // store list.
        crumbs.performItemClick(null, 2, 2); // back to 华东区
        clickRow(tree, "南京路店");
        // Tapping a camera row starts the player with that camera and records it in the account's
        // recent list.
        clickRow(tree, "门口");
        Intent play = nextStarted(main);
        assertEquals(PlayVideoActivity3.class.getName(), play.getComponent().getClassName());
        assertEquals(1001001L, ((DeviceInfo) play.getSerializableExtra("device_info")).getNid());
        List<RecentInfo> recent = RecentDao.getRecentStore(DatabaseHelper.getInstance(main), ACCOUNT);
        assertEquals("门口", recent.get(0).getName());
        assertEquals(1001001L, recent.get(0).getNid());
    }

    @Test
    public void favouritesUnstarPlayAndTreeReload() {
        clickRow(tree, "连锁总部");
        clickRow(tree, "华东区");
        waitUntil(() -> starred("南京路店"));
        main.findViewById(R.id.tv_favorite).performClick();
        Intent open = nextStarted(main);
        FavoriteActivity fav = Robolectric.buildActivity(FavoriteActivity.class, open).setup().get();
        // A reply without a camera list gives an empty list, not an exception.
        assertEquals(0, fav.parseDeviceListJson("{\"result\":1}").size()); // a reply with no camera list
        ListView list = (ListView) fav.findViewById(R.id.lv_favorite);
        // Two favourites at first: 南京路店 and 旗舰店.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        int nanjing = text(list, R.id.li_tv_favorite_name, "南京路店");
        // The row is found by its name text, not by position, so the order of favourites is not
        // assumed.
        list.getAdapter().getView(nanjing, null, list).findViewById(R.id.li_cb_favorite).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertFalse(HttpUtil.selFavoriteStore(1).contains("南京路店"));

        // After 南京路店 is unstarred, position 0 holds the one remaining favourite.
        list.performItemClick(null, 0, 0); // 旗舰店: its cameras in the popup
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The popup appears asynchronously, so it is polled for.
        waitUntil(() -> app.getLatestPopupWindow() != null);
        ListView cams = (ListView) app.getLatestPopupWindow().getContentView().findViewById(R.id.lv_pop_item);
        assertEquals(2, cams.getAdapter().getCount());
        // Position 1 is the store's second camera, checked by name below.
        cams.performItemClick(null, 1, 1);
        Intent play = nextStarted(fav);
        assertEquals("试衣间外", ((DeviceInfo) play.getSerializableExtra("device_info")).getDeviceName());

        // The back arrow sets a result whose favoriteList extra tells main the favourites changed.
        fav.findViewById(R.id.iv_inner_title_left).performClick();
        Intent back = shadowOf(fav).getResultIntent();
        assertEquals("favoriteList", back.getStringExtra("favoriteList"));
        // Main is paused before and resumed after receiveResult, so the result arrives as when
        // main comes back to the front; the tree must then drop the star.
        mc.pause();
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, back);
        mc.resume();
        waitUntil(() -> !starred("南京路店"));
    }

    @Test
    public void recentListsThisAccountsLastSevenDaysPlaysAndClears() {
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        // Three rows: this account today, this account eight days ago, another account today. Only
        // the first falls within seven days for ACCOUNT, hence a count of 1.
        RecentDao.addRecentStore(db, recent("收银台", 1001002, ACCOUNT, 0));
        RecentDao.addRecentStore(db, recent("仓库", 1001003, ACCOUNT, 8));
        RecentDao.addRecentStore(db, recent("大厅", 1005001, "zhangsan", 0));
        main.findViewById(R.id.tv_recent).performClick();
        RecentActivity act = Robolectric.buildActivity(RecentActivity.class, nextStarted(main)).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lv_recent);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        DeviceInfo cam = (DeviceInfo) nextStarted(act).getSerializableExtra("device_info");
        assertEquals(1001002L, cam.getNid());
        // The helper below stores every recent row with channel 1.
        assertEquals(1, cam.getCid());

        act.findViewById(R.id.tv_inner_title_right).performClick();
        // Confirming the clear dialog empties this account's list and shows the empty view, while
        // zhangsan's row stays in the database.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_prompt_ensure).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, act.findViewById(R.id.view_empty).getVisibility());
        assertEquals(1, RecentDao.getRecentStore(db, "zhangsan").size());
    }

    @Test
    public void searchStarsUnstarsAndHandsFavoriteListBack() {
        clickRow(tree, "连锁总部");
        clickRow(tree, "华东区");
        waitUntil(() -> starred("南京路店"));
        main.findViewById(R.id.tv_search_store).performClick();
        Intent open = nextStarted(main);
        SearchStoreActivity search = Robolectric.buildActivity(SearchStoreActivity.class, open).setup().get();
        EditText input = (EditText) search.findViewById(R.id.et_search_store);
        ListView list = (ListView) search.findViewById(R.id.lv_search_store);

        input.setText("无此店");
        // A term matching no store gives the search_store_none toast; the reply is awaited by
        // polling the latest toast.
        search.findViewById(R.id.btn_search_store).performClick();
        waitUntil(() -> search.getString(R.string.search_store_none).equals(ShadowToast.getTextOfLatestToast()));

        input.setText("店");
        search.findViewById(R.id.btn_search_store).performClick();
        // "店" matches all five stores, the count the tab showed.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        input.setText("路");
        search.findViewById(R.id.btn_search_store).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View nanjing = list.getAdapter().getView(0, null, list);
        assertEquals("南京路店", ((TextView) nanjing.findViewById(R.id.list_item_tv_organize_name)).getText().toString());
        // 南京路店 was starred, so this click removes it on the server.
        nanjing.findViewById(R.id.li_cb_favorite).performClick();
        waitUntil(() -> !HttpUtil.selFavoriteStore(1).contains("南京路店"));

        input.setText("徐家汇");
        search.findViewById(R.id.btn_search_store).performClick();
        // row() == 0 confirms the single match is 徐家汇店 before row 0's star is clicked.
        waitUntil(() -> list.getAdapter().getCount() == 1 && row(list, "徐家汇店") == 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.li_cb_favorite).performClick();
        waitUntil(() -> HttpUtil.selFavoriteStore(1).contains("徐家汇店"));

        search.findViewById(R.id.iv_search_store_back).performClick();
        Intent back = shadowOf(search).getResultIntent();
        assertEquals("favoriteList", back.getStringExtra("favoriteList"));
        mc.pause();
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, back);
        mc.resume();
        // After the result, the tree shows both changes made in search.
        waitUntil(() -> starred("徐家汇店") && !starred("南京路店"));
    }

    @Test
    public void starReplyAfterTheListChangedMarksItsOwnStore() {
        clickRow(tree, "连锁总部");
        clickRow(tree, "华东区");
        waitUntil(() -> starred("南京路店"));
        // back to HOME (a one-row list), then a star on the list still shown, before either reply
        ((AdapterView<?>) main.findViewById(R.id.hlv_organize_menu)).performItemClick(null, 0, 0);
        // Starred while the shown tree is still the region list, after HOME was clicked and before
        // either reply arrived.
        star("徐家汇店");
        // Waits until the server has the star and the tree has reloaded to HOME, with 连锁总部 at row
        // 0.
        waitUntil(() -> HttpUtil.selFavoriteStore(1).contains("徐家汇店") && row(tree, "连锁总部") == 0);
        clickRow(tree, "连锁总部");
        clickRow(tree, "华东区");
        // Both stores starred shows the late reply marked 徐家汇店 itself, not whatever row sits at
        // its old position.
        waitUntil(() -> starred("徐家汇店") && starred("南京路店"));
    }

    private boolean starred(String name) {
        int i = row(tree, name);
        // A missing row gives a negative index, so this returns false instead of failing while the
        // tree is still loading.
        return i >= 0 && ((OrganizeInfo2) tree.getAdapter().getItem(i)).isFavChecked();
    }

    private void star(String name) {
        // getView builds a fresh row view for the item, and clicking its checkbox acts on that
        // item.
        tree.getAdapter().getView(row(tree, name), null, tree).findViewById(R.id.li_cb_favorite).performClick();
    }

    private static int text(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString())) {
                return i;
            }
        }
        // -1 when no row's view with that id shows the text.
        return -1;
    }

    private static RecentInfo recent(String name, long nid, String account, int daysAgo) {
        RecentInfo r = new RecentInfo();
        r.setName(name);
        r.setNid(nid);
        r.setCid(1);
        r.setAccount(account);
        // Locale.US keeps the digits in the stored time string ASCII.
        r.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000)));
        return r;
    }
}
