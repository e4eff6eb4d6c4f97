/*
 * Hands out one lazily created instance; no native library is loaded here, so one must be loaded
 * before calling the native method.
 */
package com.tg.chainstore.utils;

/**
 * 本地库接口：取本地保存的报警内容
 */
public class FfmpegJni {

    private static FfmpegJni ffmpegJni;

    public static FfmpegJni getffmpegJni() {
        if (ffmpegJni == null) {
            ffmpegJni = new FfmpegJni();
        }
        return ffmpegJni;
    }

    public native String getAlarmContentStorage();
}
