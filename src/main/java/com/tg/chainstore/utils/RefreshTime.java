/*
 * Records the time of the last refresh as a string in the pattern MM-dd HH:mm, stored under one
 * key in the shared preferences file, and reads it back. An empty result means no refresh has been
 * recorded.
 */
package com.tg.chainstore.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshTime {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MM-dd HH:mm", Locale.getDefault());

    public static void setRefreshTime(Context context) {
        String currentTime = dateFormat.format(new Date());
        new PreferencesHelper(context).put("set_refresh_time", currentTime);
    }

    public static String getRefreshTime(Context context) {
        return new PreferencesHelper(context).getString("set_refresh_time", "");
    }
}
