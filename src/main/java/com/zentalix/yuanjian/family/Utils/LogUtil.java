package com.zentalix.yuanjian.family.Utils;

import android.text.TextUtils;

/**
 * 日志工具类，在此版本中各方法均不输出日志
 */
public class LogUtil {

    /**
     * Even when true, no method here outputs anything.
     */
    public static boolean isDebug = false;

    public static void d(String message) {
        if (isDebug) {
            TextUtils.isEmpty(message);
        }
    }

    public static void d(String tag, String message) {
    }

    public static void i(String message) {
        if (isDebug) {
            TextUtils.isEmpty(message);
        }
    }

    public static void i(String tag, String message) {
    }

    public static void w(String message) {
        if (isDebug) {
            TextUtils.isEmpty(message);
        }
    }

    public static void e(String message) {
        if (isDebug) {
            TextUtils.isEmpty(message);
        }
    }

    public static void e(String tag, String message) {
    }

    public static void e(String tag, Exception exception) {
        if (isDebug && null != exception) {
            exception.getMessage();
        }
    }

}
