/*
 * Wraps one private SharedPreferences file and exposes typed getters and setters keyed by the
 * string constants below. Every instance opens the same file name, so all instances share the same
 * data. Each write stores a single key and commits at once through one Editor held for the
 * instance's life, so nothing is batched. Callers such as RefreshTime and TgApplication create a
 * fresh helper on each call and still see earlier writes, because all helpers use the same file.
 */
package com.tg.chainstore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * <p>
 * SharedPreferences封装类
 * </p>
 */
public class PreferencesHelper {

    /**
     * File name shared by every helper instance; values stored under one name are not seen under
     * another.
     */
    public static final String DEFAULT_NAME = "zentalix_shared_file";
    public static final String LATELY_ACCOUNT = "lately_account";
    public static final String LATELY_PASSWORD = "lately_password";
    public static final String LATELY_ACCOUNT_ID = "lately_acc_id";
    public static final String LATELY_NICKNAME = "lately_nickname";
    public static final String ACCOUNT = "account_";
    public static final String PASSWORD = "password_";
    public static final String CLEAR = "clear";
    public static final String AUTOLOGIN = "autologin";
    public static final String MORELOGIN = "morelogin";
    public static final String SHARPNESS = "sharpness";
    public static final String UPDATE = "update";
    public static final String ALARMACTIVITYSWITCH = "alarmactivityswitch";
    public static final String ALARMSTARTTIME = "alarmrepeatweek";
    public static final String ALARMENDTIME = "alarmendtime";
    public static final String ALARMREPEATWEEK = "alarmrepeatweek_";
    public static final String ALARMREPEATCOUNT = "alarmrepeatcount";
    public static final String CAMACTIVITYSWITCH = "camactivityswitch";
    public static final String CAMSTARTTIME = "camstarttime";
    public static final String CAMENDTIME = "camendtime";
    public static final String CAMREPEATWEEK = "camrepeatweek_";
    public static final String CAMREPEATCOUNT = "camrepeatcount";
    public static final String RECODEREGTYPE = "recoderegtype";

    public static final String REGISTERACOOUNT = "registeracoount";

    public static final String CLOUDSTORAGESWITCH = "cloud_storage_switch";

    public static final String ACCOUNTCOUNT = "accountcount";

    public static final String SOUND_SWITCH = "sound_switch";

    public static final String IPC_UUID = "ipc_uuid";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PreferencesHelper(Context ctx) {
        prefs = ctx.getSharedPreferences(DEFAULT_NAME, Context.MODE_PRIVATE);
        // One editor is reused by every write, and each method commits right after its put, so
        // nothing is left pending between calls.
        editor = prefs.edit();
    }

    public boolean contains(String name) {
        return prefs.contains(name);
    }

    public void put(String name, boolean value) {
        editor.putBoolean(name, value);
        editor.commit();
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return prefs.getBoolean(name, defaultValue);
    }

    public void put(String name, int value) {
        editor.putInt(name, value);
        editor.commit();
    }

    public void put(String name, long value) {
        editor.putLong(name, value);
        editor.commit();
    }

    public void put(String name, String value) {
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * Dispatches on the runtime type so a boxed value keeps its stored type: an Integer 5 is saved
     * with putInt and must be read back with getInt, not getString. Double, Short and any other
     * type fall through to toString, so a Double 1.5 is stored as the string "1.5".
     */
    public void put(String name, Object value) {
        if (value instanceof String) {
            editor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else {
            editor.putString(name, value.toString());
        }
        editor.commit();
    }

    /**
     * Returns an empty string rather than null for a missing key.
     */
    public String getString(String name) {
        return prefs.getString(name, "");
    }

    public String getString(String name, String defaultValue) {
        return prefs.getString(name, defaultValue);
    }

    public long getLong(String name, long defaultValue) {
        return prefs.getLong(name, defaultValue);
    }

    public int getInt(String name, int defaultValue) {
        return prefs.getInt(name, defaultValue);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    /**
     * Wipes every key in the file, including the saved account and the settings, not only the keys
     * named here.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    public void remove(String name) {
        editor.remove(name);
        editor.commit();
    }
}
