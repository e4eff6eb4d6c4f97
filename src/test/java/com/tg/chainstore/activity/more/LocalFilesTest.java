/*
 * Drives the snapshot grid, the photo pager and the recording list through Robolectric, against a
 * local server that is started before each test and stopped after it. Each test first writes
 * sample files with chosen modification times into the user's image or video folder. It then opens
 * the screen with the intent MoreTabTest.openTile builds and acts on it through small helpers:
 * item clicks, long presses, the popup select bars and the ensure button of the latest dialog.
 * Results from the pager and the store chooser are handed back by hand with receiveResult, and
 * each started intent is read with nextStarted.
 */
package com.tg.chainstore.activity.more;

import static com.tg.chainstore.AppTestSupport.login;
import static com.tg.chainstore.AppTestSupport.nextStarted;
import static com.tg.chainstore.AppTestSupport.nextToast;
import static com.tg.chainstore.AppTestSupport.startServer;
import static com.tg.chainstore.AppTestSupport.stopServer;
import static com.tg.chainstore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.ChooseEntranceStore;
import com.tg.chainstore.activity.MainActivity;
import com.tg.chainstore.activity.MoreTabTest;
import com.tg.chainstore.activity.find.CreateVisitEventActivity;
import com.tg.chainstore.entity.FileInfo;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** The local snapshots and recordings of the fourth tab, as the player leaves them. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    /**
     * The logged-in main screen; sample uses it to find the user folders and openTile uses it to
     * build the screen intents.
     */
    private MainActivity main;

    /**
     * Every test gets a freshly started server and a new login; tearDown stops the server so the
     * next test starts its own.
     */
    @Before
    public void setUp() throws Exception {
        startServer();
        main = login();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    /** A file in the user's image (or video) folder, modified at the given time. */
    private File sample(boolean video, String name, long time) throws Exception {
        File f = new File(FileUtils.getUserPath(main, video), name);
        FileOutputStream out = new FileOutputStream(f);
        // Videos only need some bytes, because the list reads names and times. Pictures are real
        // 320x180 JPEGs so that thumbnails and the pager have something to decode.
        if (video) {
            out.write(new byte[1024]);
        } else {
            Bitmap b = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        out.close();
        // The modification time decides the newest-first order the screens show. setLastModified
        // reports failure by returning false, and the assert stops the test instead of letting a
        // wrong order pass.
        assertTrue(f.setLastModified(time));
        return f;
    }

    /** A view in one of the popup windows on screen (the select-mode bars). */
    private static View popupView(int id) {
        // Popup windows are separate window roots, not children of the activity's view tree, so
        // every root registered with WindowManagerGlobal is searched and the first view with the
        // id wins.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no popup view " + id);
    }

    private static void click(AdapterView<?> list, int position) {
        // Builds a row view through the adapter so the item click listener receives a real view,
        // as it would from a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    private static void longPress(AdapterView<?> list, int position) {
        // Calls the long-click listener directly with a null view, so this works only while that
        // listener does not use its view argument.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    private static void confirm() {
        // Presses the ensure button of the most recently shown dialog, so it must follow the
        // action that opened the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_prompt_ensure).performClick();
    }

    @Test
    public void snapshotsGridSelectAndPager() throws Exception {
        // The files are written out of order, so only the grid's sorting can give c, b, a (newest
        // first). The .txt file is not listed, which leaves three entries.
        File b = sample(false, "IMG_1700000200000.bmp", 1700000200000L);
        File c = sample(false, "IMG_1700000300000.jpg", 1700000300000L);
        File a = sample(false, "IMG_1700000100000.bmp", 1700000100000L);
        sample(false, "notes.txt", 1700000400000L);
        Intent open = MoreTabTest.openTile(main, 2);
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class, open).setup().get();
        AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gv_image);
        assertEquals(3, grid.getAdapter().getCount());
        // Waits for the thumbnail of the last, oldest entry so that loading has reached the end of
        // the list before the grid is tapped.
        waitUntil(() -> list.images.get(2).getImage() != null);

        // tap: the pager over the newest-first list
        click(grid, 1);
        Intent pagerIntent = nextStarted(list);
        assertEquals(ViewPagerActivity.class.getName(), pagerIntent.getComponent().getClassName());
        assertEquals(Arrays.asList(c.getPath(), b.getPath(), a.getPath()), pagerIntent.getStringArrayListExtra("filelist"));
        // Position 1 of c, b, a is b, so the pager shows b and sharing below sends b's file.
        assertEquals(1, pagerIntent.getIntExtra("position", -1));
        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, pagerIntent).setup().get();

        pager.findViewById(R.id.iv_picture_share).performClick();
        Intent chooser = nextStarted(pager);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(b), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // create an event: a store from the chooser, then the event screen with this picture
        pager.findViewById(R.id.tv_inner_title_right).performClick();
        Intent chooseIntent = nextStarted(pager);
        ChooseEntranceStore choose = Robolectric.buildActivity(ChooseEntranceStore.class, chooseIntent).setup().get();
        AdapterView<?> tree = (AdapterView<?>) choose.findViewById(R.id.lv_camera_list);
        // Walks the tree one level at a time. A level's rows appear only after the previous row is
        // clicked, hence the wait before each click.
        for (String name : new String[] {"连锁总部", "华东区", "南京路店"}) {
            waitUntil(() -> row(tree, name) >= 0);
            click(tree, row(tree, name));
        }
        choose.findViewById(R.id.tv_inner_title_right).performClick();
        assertTrue(choose.isFinishing());
        // The chooser's result is passed to the pager by hand; the pager answers by starting the
        // event screen with the chosen shop and the picture it was showing.
        shadowOf(pager).receiveResult(chooseIntent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        Intent event = nextStarted(pager);
        assertEquals(CreateVisitEventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(b.getPath(), event.getStringExtra(CreateVisitEventActivity.EXTRA_VISIT_SHOP_IMAGE_PATH));
        OrganizeInfo2 shop = (OrganizeInfo2) event.getSerializableExtra(CreateVisitEventActivity.EXTRA_VISIT_SHOP);
        assertEquals("南京路店", shop.getOrgnName());
        // The shop id 11 is the store that PlayVideoTest calls NANJING_ROAD.
        assertEquals(11, shop.getId());

        // delete from the pager: the grid reloads
        pager.findViewById(R.id.iv_picture_delete).performClick();
        confirm();
        assertFalse(b.exists());
        assertTrue(pager.isFinishing());
        // The pager finished after deleting b; handing its result to the list makes the grid
        // reload, leaving c and a.
        shadowOf(list).receiveResult(pagerIntent, shadowOf(pager).getResultCode(), null);
        assertEquals(2, grid.getAdapter().getCount());

        // long press: select mode with all, none, delete (confirmed) and cancel
        longPress(grid, 0);
        popupView(R.id.pop_bottom_tv_delete).performClick();
        assertEquals(list.getString(R.string.select_cannot_none), nextToast());
        popupView(R.id.pop_top_cbx_select_all).performClick();
        assertEquals(2, list.getSelectedCount());
        popupView(R.id.pop_top_cbx_select_all).performClick();
        assertEquals(0, list.getSelectedCount());
        // With c and a left, position 1 is a, the only selected item.
        click(grid, 1);
        assertEquals(1, list.getSelectedCount());
        Runnable thumbnail = list.new ThumbnailTask(1); // still running when the delete comes
        popupView(R.id.pop_bottom_tv_delete).performClick();
        confirm();
        // The task was built for index 1 and runs after the delete, when only index 0 is left. It
        // must not fail, and the checks below must still see one entry.
        thumbnail.run();
        assertFalse(a.exists());
        assertTrue(c.exists());
        assertEquals(1, grid.getAdapter().getCount());
        // Cancel leaves select mode, so the next click opens the pager again, now listing only c.
        popupView(R.id.pop_top_tv_cancel).performClick();
        assertFalse(list.selectMode);
        click(grid, 0);
        assertEquals(Arrays.asList(c.getPath()), nextStarted(list).getStringArrayListExtra("filelist"));
    }

    @Test
    public void pagerDecodesLargePhotoToTheScreen() throws Exception {
        // xxxhdpi is four times the base density, so 320 dp is 1280 px. The 2560x1440 photo must
        // come out at half its width, 2560 / 2 = 1280.
        RuntimeEnvironment.setQualifiers("xxxhdpi"); // 320dp wide: 1280 px
        File big = new File(FileUtils.getUserPath(main, false), "IMG_1.jpg");
        FileOutputStream out = new FileOutputStream(big);
        Bitmap.createBitmap(2560, 1440, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        // Only the filelist extra is given; the test then reads the pager's first child.
        Intent open = new Intent().putStringArrayListExtra("filelist", new ArrayList<>(Arrays.asList(big.getPath())));
        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, open).setup().get();
        ImageView page = (ImageView) pager.viewPager.getChildAt(0);
        assertEquals(1280, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
    }

    private static int row(AdapterView<?> tree, String name) {
        ListAdapter adapter = (ListAdapter) tree.getAdapter();
        // A null adapter counts as not found, so waitUntil keeps polling until the tree has
        // loaded.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (name.equals(((OrganizeInfo2) adapter.getItem(i)).getOrgnName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void recordingsListPlayAndDelete() throws Exception {
        // Names start with a timestamp and end with a camera name. The .tmp file has the newest
        // time but is not listed, so the list holds two rows, newer first.
        File older = sample(true, "20240102030405123门口.mp4", 1704164645000L);
        File newer = sample(true, "20240102040506789收银台.mp4", 1704168306000L);
        sample(true, "20240102040506789收银台.tmp", 1704168307000L);
        Intent open = MoreTabTest.openTile(main, 3);
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, open).setup().get();
        AdapterView<?> list = (AdapterView<?>) videos.findViewById(R.id.lv_video_list);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The row time comes from the file's modification time, not from its name, in this pattern
        // and locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(newer.lastModified())),
                ((TextView) first.findViewById(R.id.list_item_tv_video_time)).getText().toString());
        // The camera label is video_from followed by the part of the name between the digits and
        // the extension.
        assertEquals(videos.getString(R.string.video_from) + "收银台",
                ((TextView) first.findViewById(R.id.list_item_tv_video_camera)).getText().toString());

        FileInfo same = new FileInfo();
        same.setLastModified(older.lastModified()); // two recordings of one second
        // Two equal modification times must compare as 0, as the Comparator contract needs.
        assertEquals(0, videos.new FileComparator().compare(same, same));

        click(list, 1);
        Intent play = nextStarted(videos);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(older), play.getData());
        assertEquals("video/*", play.getType());

        // As in the grid, a long press only enters edit mode; the click on row 0 then selects
        // newer.
        longPress(list, 0);
        click(list, 0);
        VideoListActivity.ThumbnailTask thumbnail = videos.new ThumbnailTask(1);
        popupView(R.id.pop_bottom_tv_delete).performClick();
        confirm();
        thumbnail.run(); // it was still running when the delete came
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, list.getAdapter().getCount());
        // Back is sent as a down and up pair. With edit mode on, it leaves edit mode and keeps the
        // screen open.
        videos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        videos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(videos.editMode);
        assertFalse(videos.isFinishing());
    }
}
