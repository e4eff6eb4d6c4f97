/*
 * Downloads a URL to a file on a new thread per call, with 10-second connect and read timeouts,
 * writing in 4 KB chunks. Exactly one onDownloadEnd follows: -1 if connecting threw, 1 after the
 * whole body was written, otherwise 0.
 */
package com.tg.chainstore.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载文件到指定路径，回调在主线程。
 * onDownloadEnd：1 成功，0 下载失败，-1 连接失败
 */
public class DownLoadUtil {

    public interface DownloadCallback {
        void onDownloadStart(int totalLength);

        void onDownloadProgress(int progress);

        void onDownloadEnd(int state);
    }

    /**
     * Bound to the main looper, so every callback runs on the UI thread in the order the worker
     * posted it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void download(final String url, final String path, final DownloadCallback callback) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reports -1 and returns, so onDownloadStart and onDownloadProgress are never
                    // called for this download.
                    post(callback, 2, -1);
                    return;
                }
                int state = 0;
                try {
                    // Any status other than 200 skips the body, leaving state 0 with no start
                    // callback.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // getContentLength returns -1 when the length is unknown; the total > 0
                        // check below then suppresses progress.
                        int total = conn.getContentLength();
                        post(callback, 0, total);
                        File file = new File(path);
                        // A path with no parent folder makes getParentFile null; the
                        // NullPointerException is caught below and the download ends with 0.
                        file.getParentFile().mkdirs();
                        InputStream in = conn.getInputStream();
                        FileOutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[4096];
                        int len;
                        int done = 0;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            if (total > 0) {
                                // In int arithmetic 2048 of 8192 bytes gives 25; done * 100 stays
                                // within int only while done is below 21,474,837 bytes.
                                post(callback, 1, done * 100 / total);
                            }
                        }
                        out.close();
                        in.close();
                        state = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    conn.disconnect();
                }
                post(callback, 2, state);
            }
        }.start();
    }

    /**
     * @param what 0 开始，1 进度，2 结束
     */
    private static void post(final DownloadCallback callback, final int what, final int value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    callback.onDownloadStart(value);
                } else if (what == 1) {
                    callback.onDownloadProgress(value);
                } else {
                    callback.onDownloadEnd(value);
                }
            }
        });
    }
}
