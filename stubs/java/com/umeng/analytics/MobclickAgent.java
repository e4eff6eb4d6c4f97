// Stand-in for the Umeng analytics SDK's MobclickAgent: only the members the app calls. Nothing
// is reported anywhere; it keeps the page sessions' state.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static boolean catchUncaughtExceptions = true;
    private static Context resumed;

    public static void setCatchUncaughtExceptions(boolean enable) {
        catchUncaughtExceptions = enable;
    }

    public static void onResume(Context context) {
        resumed = context;
    }

    public static void onPause(Context context) {
        if (resumed == context) resumed = null;
    }
}
