/*
 * Checks RecentDao's list, purge and delete calls against the SQLite database behind
 * DatabaseHelper. Rows are built by recent() with times from daysAgo(), in the "yyyy-MM-dd
 * HH:mm:ss" text the DAO stores. They are read back through getRecentStore, which applies the
 * window, or counted with raw SQL on the recent table, which does not.
 */
package com.tg.chainstore.db;

import static org.junit.Assert.assertEquals;

import com.tg.chainstore.entity.RecentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Recently viewed cameras: a 7-day window and one row per camera and account.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentDaoTest {
    /**
     * Milliseconds in one day, 24 × 3600 × 1000 = 86,400,000. Being long, it makes days * DAY in
     * daysAgo a long product too.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private DatabaseHelper helper;

    @Before
    public void setUp() throws Exception {
        // Clears the helper's private static field named instance by reflection, so the
        // getInstance call below runs after any helper cached by an earlier test is dropped.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void onlyTheLastSevenDaysAreListedAndOlderRowsCleared() {
        // One row inside the window (1 day old), one just past it (8 days) for the same account,
        // and one old row (9 days) for another account, which should go on purge.
        RecentDao.addRecentStore(helper, recent(100, 1, "alice", daysAgo(1)));
        RecentDao.addRecentStore(helper, recent(101, 1, "alice", daysAgo(8)));
        RecentDao.addRecentStore(helper, recent(102, 1, "bob", daysAgo(9)));

        // Only nid 100 comes back: the 8-day row is still stored but filtered out of the listing.
        List<RecentInfo> list = RecentDao.getRecentStore(helper, "alice");
        assertEquals(1, list.size());
        assertEquals(100, list.get(0).getNid());

        // The purge works across accounts: alice keeps only her 1-day row (count 1, so the 8-day
        // row is gone) and bob keeps nothing.
        RecentDao.clearOvertimeRecord(helper);
        assertEquals(1, count("alice"));
        assertEquals(0, count("bob"));
    }

    @Test
    public void oneRowPerCameraAndAccount() {
        // Captured once so the stored time and the asserted time are the very same string.
        String now = daysAgo(0);
        // Camera (100, 1) is added twice, older time first; (100, 2) is a different camera; bob's
        // row repeats alice's camera under another account.
        RecentDao.addRecentStore(helper, recent(100, 1, "alice", daysAgo(3)));
        RecentDao.addRecentStore(helper, recent(100, 1, "alice", now));
        RecentDao.addRecentStore(helper, recent(100, 2, "alice", now));
        RecentDao.addRecentStore(helper, recent(100, 1, "bob", now));

        List<RecentInfo> list = RecentDao.getRecentStore(helper, "alice");
        // Two rows, (100, 1) and (100, 2). Both carry now, so re-adding (100, 1) replaced the
        // 3-day-old time instead of adding a row.
        assertEquals(2, list.size());
        for (RecentInfo info : list) {
            assertEquals(now, info.getTime());
        }
        assertEquals(1, RecentDao.getRecentStore(helper, "bob").size());

        // Deletion is scoped to the account given: bob's row survives.
        RecentDao.deleteAllRecord(helper, "alice");
        assertEquals(0, RecentDao.getRecentStore(helper, "alice").size());
        assertEquals(1, RecentDao.getRecentStore(helper, "bob").size());
    }

    /**
     * Counts an account's rows straight from the recent table, bypassing the 7-day filter, so it
     * sees rows getRecentStore hides.
     */
    private int count(String account) {
        android.database.Cursor c = helper.getReadableDatabase()
                .rawQuery("select count(*) from recent where account=?", new String[]{account});
        // count(*) always yields exactly one row, so moveToFirst lands on it even when the count
        // is 0.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Example: days = 8 formats the instant 8 × 86,400,000 ms before now. Locale.US keeps the
     * digits ASCII for string comparison in the DAO.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - days * DAY));
    }

    /**
     * Builds a row for camera nid/cid under an account. The name is derived, e.g. "camera 100_1",
     * and the parent id is fixed at 5.
     */
    private static RecentInfo recent(long nid, int cid, String account, String time) {
        RecentInfo info = new RecentInfo();
        info.setNid(nid);
        info.setCid(cid);
        info.setName("camera " + nid + "_" + cid);
        info.setParentId(5);
        info.setAccount(account);
        info.setTime(time);
        return info;
    }
}
