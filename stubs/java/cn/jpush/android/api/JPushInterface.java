// Stand-in for the JPush SDK's JPushInterface (the real SDK is not served by any registry):
// only the members the app calls. There is no push server here; a push arrives as the
// broadcast intent below, sent to PushReceiver with these extras.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";

    private static final String TAG = "JPush";
    private static boolean debug;
    private static boolean stopped = true;
    private static String alias;

    /**
     * Only marks push as running, unlike JPush, which starts its service and registers with its
     * server.
     */
    public static void init(Context context) {
        stopped = false;
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void setAliasAndTags(Context context, String newAlias, Set<String> tags) {
        alias = newAlias;
        if (debug) Log.d(TAG, "alias " + alias);
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    public static void reportNotificationOpened(Context context, String msgId) {
        if (debug) Log.d(TAG, "opened " + msgId);
    }
}
