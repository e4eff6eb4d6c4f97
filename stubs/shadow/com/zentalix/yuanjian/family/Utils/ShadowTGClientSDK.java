/*
 * Stand-in for the video platform SDK (libNetClientSDK, the native client of the platform server,
 * which can't be had): a Robolectric shadow of TGClientSDK, registered through shadows= in
 * robolectric.properties. It replaces the static initializer (which would exit on the missing
 * library) and the natives the app reaches, answering as the platform server would:
 * - login checks the account and the MD5 password against the seed of the web API replacement
 *   (WebApiServer.seedFile(): stubs/webapi/seed.json) and returns a handle, 0 if wrong;
 * - replies come as JSON through the MsgCallBack given at login, REPLY_MS later on the main looper:
 *   the device list (8292), the cloud (8333) and device (135) recording lists, the heat map (278);
 *   cloud and remote recordings of the seed's cameras run round the clock (a file an hour),
 *   intelligent clips only in the hours the seed's traffic has visitors;
 * - a started stream gets an I420 frame, a PCM audio frame and its progress keys every FRAME_MS
 *   on the main looper until stopped or played to its end;
 * - a snapshot is a JPEG of the current frame, a recording the raw frames written while it runs.
 * The natives not implemented here are never reached and answer 0.
 */
package com.zentalix.yuanjian.family.Utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(TGClientSDK.class)
public class ShadowTGClientSDK {
    static final long REPLY_MS = 700, FRAME_MS = 500;
    static final int W = 320, H = 180;
    private static final int LIVE = 0, DEVICE_RECORD = 1, CLOUD_FILE = 2;
    private static final byte[] PCM = new byte[8000];

    private static JSONObject seed;
    private static TGClientSDK.MsgCallBack msgCallBack;
    private static String account, serverIp;
    private static int nextHandle = 100;
    private static final Map<Integer, Stream> streams = new ConcurrentHashMap<Integer, Stream>();

    @Resetter
    public static void reset() {
        seed = null;
        msgCallBack = null;
        account = null;
        serverIp = null;
        for (Stream s : streams.values()) {
            s.close();
        }
        streams.clear();
    }

    /** Sends the platform's "logged in elsewhere" message (errCode -9, msgType 59910). */
    public static void loginElsewhere() {
        reply(-9, 59910, new JSONObject());
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean TGClient_Init() {
        return true;
    }

    @Implementation
    protected boolean TGClient_Destroy() {
        return true;
    }

    /**
     * Reaches no server at ip and port, unlike the native client; port, nodeId and loginType are
     * ignored, and the seed alone decides.
     */
    @Implementation
    protected int TGClient_AsyncLogin(String ip, short port, String user, String pwd, long nodeId,
                                      TGClientSDK.MsgCallBack callBack, int loginType) {
        JSONObject a = findAccount(user);
        if (a == null || !a.optString("accPwd").equalsIgnoreCase(md5(pwd))) {
            return 0;
        }
        msgCallBack = callBack;
        account = user;
        serverIp = ip;
        return newHandle();
    }

    @Implementation
    protected int TGClient_Logout(int client) {
        msgCallBack = null;
        account = null;
        return 0;
    }

    /** The account's organizations with their stores and cameras, as the seed holds them. */
    @Implementation
    protected int TGClient_GetDeviceList(int client) {
        JSONObject list = new JSONObject();
        try {
            JSONObject a = findAccount(account);
            JSONArray ids = a == null ? new JSONArray() : a.optJSONArray("orgns");
            JSONArray orgns = new JSONArray();
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject o = findOrgn(seed().getJSONArray("orgns"), ids.getInt(i));
                if (o != null) orgns.put(o);
            }
            if (orgns.length() > 0) list.put("orgns", orgns);
            reply(0, 8292, new JSONArray().put(new JSONObject().put("JSON", list)));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return 0;
    }

    /** Cloud files: one an hour (fileid = the hour since the epoch), recordtype as asked. */
    @Implementation
    protected int TGClient_GetVodPeriod(int client, long nid, int cid, String start, String end,
                                        int recordType, int type) {
        reply(0, 8333, recordings(nid, cid, start, end, recordType, true));
        return 0;
    }

    /** Device recordings: type 4 (remote) one an hour, type 5 (intelligent) short clips in busy hours. */
    @Implementation
    protected int TGClient_SendVideoList(int client, long nid, int cid, String start, String end,
                                         int type) {
        reply(0, 135, recordings(nid, cid, start, end, type, false));
        return 0;
    }

    /** The heat map served by the web API replacement at the app's web address. */
    @Implementation
    protected int TGClient_GetHeatPicUrl(int client, long nid, int cid, int type) {
        String web = RuntimeEnvironment.getApplication().getSharedPreferences("zentalix_shared_file", 0)
                .getString("login_web_ip_addr", "");
        String host = web.isEmpty() ? serverIp : web;
        try {
            reply(0, 278, new JSONObject().put("path",
                    "http://" + host + "/TGWebAPI/files/heat_" + nid + "_" + cid + ".png"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return 0;
    }

    @Implementation
    protected int TGClient_StartRealPlay(int client, long nid, int cid, TGClientSDK.DecCallBack dec,
                                         TGClientSDK.YuvCallBack yuv, TGClientSDK.TGNotify notify, int ctx) {
        return start(new Stream(LIVE, nid, cid, yuv, notify, -1));
    }

    /** Plays from start to end ("yyyy-MM-dd HH:mm:ss"); playback_time counts seconds from start. */
    @Implementation
    protected int TGClient_StartVodPlay(int client, long nid, int cid, String start, String end, int recordType,
                                        TGClientSDK.DecCallBack dec, TGClientSDK.YuvCallBack yuv,
                                        TGClientSDK.TGNotify notify, int ctx) {
        long from = parse(start), to = parse(end);
        if (from < 0 || to <= from) {
            return 0;
        }
        return start(new Stream(DEVICE_RECORD, nid, cid, yuv, notify, to - from));
    }

    /** Plays an hour's cloud file; file_time comes before the start returns. */
    @Implementation
    protected int TGClient_StartCloudVodFileStream(int client, long nid, int fileId, int hwnd,
                                                   TGClientSDK.DecCallBack dec, TGClientSDK.YuvCallBack yuv,
                                                   TGClientSDK.TGNotify notify, int ctx) {
        // the file id in place of the channel only tints the frames
        Stream s = new Stream(CLOUD_FILE, nid, fileId, yuv, notify, 3600 * 1000L);
        s.progress("file_time", 3600);
        return start(s);
    }

    @Implementation
    protected int TGClient_SeekVodStream(int client, int handle, String time, int percent, int pos, int fileTime) {
        Stream s = streams.get(handle);
        if (s == null || s.lengthMs < 0) {
            return -1;
        }
        s.posMs = s.lengthMs * percent / 100;
        return 0;
    }

    @Implementation
    protected int TGClient_StopRealPlay(int client, int handle) {
        return stop(handle);
    }

    @Implementation
    protected int TGClient_StopVodPlay(int client, int handle) {
        return stop(handle);
    }

    @Implementation
    protected int TGClient_StopCloudVodStream(int client, int handle) {
        return stop(handle);
    }

    @Implementation
    protected int TGClient_Snapshot(int client, int handle, String path, int playType) {
        Stream s = streams.get(handle);
        if (s == null) {
            return -1;
        }
        byte[] yuv = s.frame();
        int[] argb = new int[W * H];
        for (int i = 0; i < argb.length; i++) {
            int y = yuv[i] & 0xff;
            argb[i] = 0xff000000 | y << 16 | y << 8 | y;
        }
        Bitmap bmp = Bitmap.createBitmap(argb, W, H, Bitmap.Config.ARGB_8888);
        try {
            OutputStream out = new FileOutputStream(mkParent(path));
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    @Implementation
    protected int TGClient_StartRecord(int client, int handle, String path, int playType) {
        Stream s = streams.get(handle);
        if (s == null) {
            return -1;
        }
        synchronized (s) {
            try {
                s.record = new FileOutputStream(mkParent(path));
            } catch (IOException e) {
                return -1;
            }
        }
        return 0;
    }

    @Implementation
    protected int TGClient_StopRecord(int client, int handle, int playType) {
        Stream s = streams.get(handle);
        if (s == null || s.record == null) {
            return -1;
        }
        s.close();
        return 0;
    }

    /**
     * Renames nothing and sends nothing, unlike the native client; it only answers 0.
     */
    @Implementation
    protected int TGClient_ModifyUserDevice(int client, long nid, int cid, String name) {
        return 0;
    }

    @Implementation
    protected int TGClient_SetOnlineNum(int client, int num) {
        return 0;
    }

    /**
     * Sends no feedback anywhere, unlike the native client; it only answers 0.
     */
    @Implementation
    protected int TGClient_FeedBack(int client, String time, String version, String type, String content) {
        return 0;
    }

    private static synchronized int newHandle() {
        return nextHandle++;
    }

    private static int start(Stream s) {
        streams.put(s.handle, s);
        post(s, FRAME_MS);
        return s.handle;
    }

    private static int stop(int handle) {
        Stream s = streams.remove(handle);
        if (s != null) {
            s.close();
        }
        return 0;
    }

    private static void post(Runnable r, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delay);
    }

    static void reply(int errCode, int msgType, Object data) {
        final TGClientSDK.MsgCallBack cb = msgCallBack;
        if (cb == null) {
            return;
        }
        final String msg;
        try {
            msg = new JSONObject().put("errCode", errCode).put("msgType", msgType).put("data", data).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onCallback(msg, 0);
            }
        }, REPLY_MS);
    }

    /** {"fileList":[...]} of a seed camera between start and end (and not past now), sorted by time. */
    private static JSONObject recordings(long nid, int cid, String start, String end, int type, boolean cloud) {
        JSONArray list = new JSONArray();
        try {
            long from = parse(start), to = Math.min(parse(end), new Date().getTime());
            JSONArray hourly = seed().getJSONObject("traffic").getJSONArray("hourly");
            if (from < 0 || findCamera(seed().getJSONArray("orgns"), nid, cid) == null) {
                return new JSONObject().put("fileList", list);
            }
            SimpleDateFormat f = format();
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(from);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            for (; day.getTimeInMillis() <= to; day.add(Calendar.DAY_OF_MONTH, 1)) {
                for (int h = 0; h < 24; h++) {
                    int visitors = hourly.getInt(h);
                    boolean intelligent = !cloud && type == TGClientSDK.VideoType.VIDEO_TYPE_INTELLIGENCE.getType();
                    if (intelligent && visitors == 0) continue;
                    Calendar c = (Calendar) day.clone();
                    c.set(Calendar.HOUR_OF_DAY, h);
                    long minutes = 60;
                    if (intelligent) {
                        c.set(Calendar.MINUTE, (h * 17 + cid * 7) % 40);
                        minutes = 2 + visitors;
                    }
                    long s = c.getTimeInMillis(), e = s + minutes * 60000 - 1000;
                    if (s < from || e > to) continue;
                    JSONObject r = new JSONObject();
                    if (cloud) {
                        r.put("fileid", (int) (s / 3600000));
                    } else {
                        r.put("filename", cid + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(s)) + ".mp4");
                    }
                    list.put(r.put("filesize", (int) (minutes * 60 * 64000)).put("recordtype", type)
                            .put("starttime", f.format(new Date(s))).put("endtime", f.format(new Date(e))));
                }
            }
            return new JSONObject().put("fileList", list);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private static synchronized JSONObject seed() {
        if (seed == null) {
            try {
                File f = webapi.WebApiServer.seedFile();
                seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return seed;
    }

    private static JSONObject findAccount(String name) {
        JSONArray a = seed().optJSONArray("accounts");
        for (int i = 0; name != null && i < a.length(); i++) {
            if (a.optJSONObject(i).optString("accName").equalsIgnoreCase(name)) return a.optJSONObject(i);
        }
        return null;
    }

    private static JSONObject findOrgn(JSONArray orgns, int id) {
        for (int i = 0; orgns != null && i < orgns.length(); i++) {
            JSONObject o = orgns.optJSONObject(i);
            JSONObject found = o.optInt("id") == id ? o : findOrgn(o.optJSONArray("orgns"), id);
            if (found != null) return found;
        }
        return null;
    }

    private static JSONObject findCamera(JSONArray orgns, long nid, int cid) {
        for (int i = 0; orgns != null && i < orgns.length(); i++) {
            JSONObject o = orgns.optJSONObject(i);
            JSONArray stores = o.optJSONArray("stores");
            for (int j = 0; stores != null && j < stores.length(); j++) {
                JSONArray cams = stores.optJSONObject(j).optJSONArray("cameras");
                for (int k = 0; cams != null && k < cams.length(); k++) {
                    JSONObject c = cams.optJSONObject(k);
                    if (c.optLong("nid") == nid && c.optInt("cid") == cid) return c;
                }
            }
            JSONObject found = findCamera(o.optJSONArray("orgns"), nid, cid);
            if (found != null) return found;
        }
        return null;
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    }

    private static long parse(String time) {
        try {
            return format().parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static File mkParent(String path) {
        File f = new File(path);
        f.getParentFile().mkdirs();
        return f;
    }

    /** A playing stream; run() is one tick on the main looper. */
    static final class Stream implements Runnable {
        final int handle = newHandle();
        final int kind, cid;
        final long nid, lengthMs;
        final TGClientSDK.YuvCallBack yuv;
        final TGClientSDK.TGNotify notify;
        volatile long posMs;
        OutputStream record;

        Stream(int kind, long nid, int cid, TGClientSDK.YuvCallBack yuv, TGClientSDK.TGNotify notify, long lengthMs) {
            this.kind = kind;
            this.nid = nid;
            this.cid = cid;
            this.yuv = yuv;
            this.notify = notify;
            this.lengthMs = lengthMs;
        }

        /** A moving gradient tinted per camera (I420). */
        byte[] frame() {
            byte[] f = new byte[W * H * 3 / 2];
            int shift = (int) (posMs / FRAME_MS) * 4;
            for (int y = 0; y < H; y++) {
                for (int x = 0; x < W; x++) {
                    f[y * W + x] = (byte) (x + y + shift);
                }
            }
            int u = (int) (nid * 37 + cid * 53) & 0x7f, v = (int) (nid * 11 + cid * 29) & 0x7f;
            for (int i = W * H; i < f.length; i++) {
                f[i] = (byte) (i < W * H * 5 / 4 ? 64 + u : 64 + v);
            }
            return f;
        }

        void progress(final String key, final int value) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (notify != null) notify.onCallback(handle, key, value, 0);
                }
            }, 0);
        }

        @Override
        public void run() {
            if (streams.get(handle) != this) {
                return;
            }
            byte[] f = frame();
            long ts = posMs * 10000;
            yuv.onYuvCallback(handle, f, f.length, 0, 0, 0, W, H, ts, 0);
            yuv.onYuvCallback(handle, PCM, PCM.length, 101, 4, 8000, 16, 1, ts, 0);
            synchronized (this) {
                if (record != null) {
                    try {
                        record.write(f);
                    } catch (IOException e) {
                        close();
                    }
                }
            }
            posMs += FRAME_MS;
            int sec = (int) (posMs / 1000);
            if (kind == DEVICE_RECORD) {
                notify.onCallback(handle, "playback_time", sec, 0);
            } else if (kind == CLOUD_FILE) {
                notify.onCallback(handle, "play_file_time", sec, 0);
            }
            if (lengthMs >= 0 && posMs >= lengthMs) {
                notify.onCallback(handle, kind == CLOUD_FILE ? "play_finished" : "playback_stop", 0, 0);
                return;
            }
            post(this, FRAME_MS);
        }

        synchronized void close() {
            if (record != null) {
                try {
                    record.close();
                } catch (IOException ignored) {
                }
                record = null;
            }
        }
    }
}
