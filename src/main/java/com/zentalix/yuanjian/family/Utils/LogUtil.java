/*
 * Offers static debug, info, warning and error logging calls whose bodies are empty, so a call
 * costs only the evaluation of its arguments; none of them reads isDebug.
 */
package com.zentalix.yuanjian.family.Utils;

/**
 * 日志工具类，在此版本中各方法均不输出日志
 */
public class LogUtil {

    public static boolean isDebug = false;

    public static void d(String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void i(String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void w(String message) {
    }

    public static void e(String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void e(String tag, Exception exception) {
    }

}
