/*
 * Robolectric tests that feed push broadcasts into the app and check both the message centre
 * screens and the messages stored in the database. Before each test, setUp clears the
 * DatabaseStore singleton by reflection and starts the AppTestSupport server; tearDown stops it.
 * push sends the broadcast the push library would send and runs the receiver at once. onTop fakes
 * the task list the receiver reads. openMessageList walks from the third tab through
 * MessageActivity to MessageListActivity. stored() reads back what the database holds, so each
 * test checks storage as well as what the screens show.
 */
package com.tg.chainstore.activity.find;

import static com.tg.chainstore.AppTestSupport.login;
import static com.tg.chainstore.AppTestSupport.nextStarted;
import static com.tg.chainstore.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.chainstore.AppTestSupport;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.LoginActivity;
import com.tg.chainstore.activity.MainActivity;
import com.tg.chainstore.activity.more.ProtocolActivity;
import com.tg.chainstore.db.DatabaseStore;
import com.tg.chainstore.entity.MessageEntity;
import com.tg.chainstore.entity.VisitEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * Pushes (PushReceiver, reached through the manifest) and the message centre: stored for the
 * account, listed newest first, opened and marked read, cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Set fresh in setUp for each test. push and onTop use it for the package name, the broadcast
     * and the activity manager service.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singleton outlives a test's application; each test starts from its own.
        Field instance = DatabaseStore.class.getDeclaredField("instance");
        // getDeclaredField with setAccessible reaches the static field whatever its access
        // modifier. The null target on the next line is allowed because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
        // Started before every test; login() and the screens opened here depend on it.
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Stopped after every test so one test's server does not carry over into the next.
        AppTestSupport.stopServer();
    }

    /** The push as JPush hands it to the app: its broadcast, through the app's context. */
    private void push(String action, int id, String title, String alert, String extra) {
        // The extras use the push library's own keys. The message id is derived from the
        // notification id, for example 7 gives "m7".
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        intent.putExtra(JPushInterface.EXTRA_MSG_ID, "m" + id);
        // sendBroadcast only queues the delivery. Idling the main looper on the next line runs the
        // receiver before push returns, so callers can assert right after.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's task list, whose top activity PushReceiver asks for. */
    private void onTop(Class<?> activity) {
        // The shadow ActivityManager's task list is replaced by a single task whose top activity
        // is the given class. anOpenedPush shows what this changes: with LoginActivity on top, an
        // opened push starts nothing.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** The third tab's message centre tile, then its system messages entry. */
    private MessageListActivity openMessageList(MainActivity main) {
        // The grid shows up only once the tab's content is in place, so the test waits for it
        // rather than reading it at once.
        main.findViewById(R.id.tab_3).performClick();
        waitUntil(() -> main.findViewById(R.id.gv_more) != null);
        GridView grid = main.findViewById(R.id.gv_more);
        // Position 3 is the fourth tile. The adapter builds a fresh view for it, so the click does
        // not depend on the grid having laid that tile out.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.grid_item_ll).performClick();
        // MessageActivity is built from the exact intent main started, so it gets the same extras
        // a real start would give it.
        Intent hub = nextStarted(main);
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, hub).setup().get();
        message.findViewById(R.id.ll_system).performClick();
        Intent list = nextStarted(message);
        // The list screen is built from the intent the "system" entry started, which decides which
        // messages it lists.
        return Robolectric.buildActivity(MessageListActivity.class, list).setup().get();
    }

    /**
     * Returns the messages kept for account "admin". Index 0 is the newest: after the newer push,
     * stored().get(0) is that push and get(1) is the older one.
     */
    private static List<MessageEntity> stored() {
        return DatabaseStore.getInstance(RuntimeEnvironment.getApplication()).getMessageList("admin");
    }

    /**
     * Reads a row's title from a freshly built adapter view, so the layout state of the ListView
     * does not matter.
     */
    private static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_message_title)).getText()
                .toString();
    }

    @Test
    public void pushIsStoredListedAndOpensTheEvent() {
        MainActivity main = login();
        MessageListActivity listScreen = openMessageList(main);
        ListView list = listScreen.findViewById(R.id.lv_message);
        assertEquals(View.VISIBLE, listScreen.findViewById(R.id.view_empty).getVisibility());

        // With the list screen on top, the received push has to appear in the list that is already
        // open. The next assertions check this without rebuilding the screen.
        onTop(MessageListActivity.class);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 7, "新事件", "南京路店 门口地面有积水",
                "{\"msgType\":4,\"eventId\":1}");

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("新事件", row(list, 0));
        assertEquals(View.GONE, listScreen.findViewById(R.id.view_empty).getVisibility());
        // The stored entity maps the extras: msgId is the notification id 7, msgObject is a
        // VisitEvent parsed from eventId 1, and isRead starts at 0.
        MessageEntity m = stored().get(0);
        assertEquals(7, m.msgId);
        assertEquals(1, ((VisitEvent) m.msgObject).id);
        assertEquals(0, m.isRead);

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 7, "新事件", "南京路店 门口地面有积水",
                "{\"msgType\":4,\"eventId\":1}");
        // Read from the application's shadow, not an activity's, because the receiver starts the
        // detail screen through the app context.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((VisitEvent) detail.getSerializableExtra("EXTRA_VISIT_EVENT")).id);
        assertEquals(1, stored().get(0).isRead);
    }

    @Test
    public void messageCentreListsNewestFirstOpensAndClears() {
        MainActivity main = login();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 1, "系统通知", "今晚系统维护", "{\"msgType\":0}");
        // Moves the clock on one second, so the second push is received later and "newest first"
        // has one clear order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 2, "新事件", "门口地面有积水", "{\"msgType\":4,\"eventId\":1}");

        MessageListActivity screen = openMessageList(main);
        ListView list = screen.findViewById(R.id.lv_message);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("新事件", row(list, 0));
        assertEquals("系统通知", row(list, 1));

        // a system message: marked read, shown on the message page
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent page = nextStarted(screen);
        assertEquals(ProtocolActivity.class.getName(), page.getComponent().getClassName());
        ProtocolActivity shown = Robolectric.buildActivity(ProtocolActivity.class, page).setup().get();
        assertEquals("今晚系统维护", ((TextView) shown.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(1, stored().get(1).isRead);
        assertEquals(0, stored().get(0).isRead);

        // an event message: its detail
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The list starts the event detail for a result, so the intent is taken from the
        // for-result queue on the screen's shadow instead of through nextStarted.
        ShadowActivity.IntentForResult detail = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(EventDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(1, ((VisitEvent) detail.intent.getSerializableExtra("EXTRA_VISIT_EVENT")).id);
        assertEquals(1, stored().get(0).isRead);

        // the event entry lists the event message alone
        MessageListActivity events = Robolectric.buildActivity(MessageListActivity.class, new Intent()
                .putExtra(MessageListActivity.EXTRA_ACTIVITY_TYPE, MessageListActivity.TYPE_EVENT)).setup().get();
        // The event-type list is built straight from an intent with TYPE_EVENT. Of the two stored
        // messages it shows only the event push.
        ListView eventList = events.findViewById(R.id.lv_message);
        assertEquals(1, eventList.getAdapter().getCount());
        assertEquals("新事件", row(eventList, 0));

        // clear, confirmed
        screen.findViewById(R.id.tv_inner_title_right).performClick();
        // The title button opens a confirm dialog. Clearing happens only after its ensure button
        // is tapped, and the idle lets the clearing finish before the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_prompt_ensure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_empty).getVisibility());
        assertEquals(0, stored().size());
    }

    @Test
    public void anOpenedPushGoesToTheMessagePageOrToTheLoginScreen() {
        // nobody logged in since the app started
        LoginActivity.isLoginSuccess = false;
        // With isLoginSuccess false, opening a push sends the user to LoginActivity. Pushing again
        // while LoginActivity is on top starts nothing more.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 3, "系统通知", "今晚系统维护", "{\"msgType\":0}");
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        onTop(LoginActivity.class);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 3, "系统通知", "今晚系统维护", "{\"msgType\":0}");
        assertNull(shadowOf(app).getNextStartedActivity());

        login();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 3, "系统通知", "今晚系统维护", "{\"msgType\":0}");
        // Drops the intents queued by login and by the received push. The next started activity is
        // then the one the opened push causes.
        shadowOf(app).clearNextStartedActivities();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 3, "系统通知", "今晚系统维护", "{\"msgType\":0}");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), page.getComponent().getClassName());
        // A system message, msgType 0, opens ProtocolActivity with type 5 plus the push's title
        // and alert text. It also marks the stored message read.
        assertEquals(5, page.getIntExtra("EXTRA_TYPE_ACTIVITY", 0));
        assertEquals("系统通知", page.getStringExtra("EXTRA_MESSAGE_TITLE"));
        assertEquals("今晚系统维护", page.getStringExtra("EXTRA_MESSAGE_CONTENT"));
        assertEquals(1, stored().get(0).isRead);
    }
}
