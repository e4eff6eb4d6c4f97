package com.tg.chainstore.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tg.chainstore.R;
import com.tg.chainstore.entity.FileInfo;
import com.zentalix.yuanjian.family.Utils.ReturnCode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

/**
 * 工具类
 */
public class ToolUtils {

    /**
     * 设备号，作为请求的clientId；取不到IMEI时用ANDROID_ID
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }

    /**
     * 登录视频平台用的节点号，由设备号得出
     */
    public static long getUniqueId(Context context) {
        return getImei(context).hashCode() & 0x7fffffffL;
    }

    public static void showTip(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param isText true：text即提示内容；false：text是字符串资源的名字
     */
    public static void showTip(Context context, String text, boolean isText) {
        if (!isText) {
            text = context.getString(context.getResources().getIdentifier(text, "string", context.getPackageName()));
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 视频平台错误码的提示
     */
    public static void getErrorInfo(Context context, int errorCode) {
        int resId;
        switch (errorCode) {
            case ReturnCode.SUCCESS: resId = R.string.errcode_success; break;
            case ReturnCode.EMPTY_VOD_FILE: resId = R.string.errcode_empty_vod_file; break;
            case ReturnCode.LOGIN_FAIL: resId = R.string.errcode_login_fail; break;
            case ReturnCode.TCS_LOAD: resId = R.string.errcode_tcs_load; break;
            case ReturnCode.USER_EXPIRE: resId = R.string.errcode_user_expire; break;
            case ReturnCode.CAMERA_OFFLINE: resId = R.string.errcode_camera_offline; break;
            case ReturnCode.SAME_USENAME: resId = R.string.errcode_same_usename; break;
            case ReturnCode.LOGIN_OTHER_PLACE: resId = R.string.errcode_login_other_place; break;
            case ReturnCode.SERVER_BUSY: resId = R.string.errcode_server_busy; break;
            case ReturnCode.USER_NOT_LOGIN: resId = R.string.errcode_user_not_login; break;
            case ReturnCode.DEVICE_ILLEGAL: resId = R.string.errcode_device_illegal; break;
            case ReturnCode.DEVICE_EXISTED: resId = R.string.errcode_device_existed; break;
            case ReturnCode.ACCOUNT_DISABLE: resId = R.string.errcode_account_disable; break;
            case ReturnCode.LOGIN_USER_NUMBER_LIMIT: resId = R.string.errcode_login_user_number_limit; break;
            case ReturnCode.DEVICE_CLOSED: resId = R.string.errcode_device_closed; break;
            case ReturnCode.ALARM_SERVER_OFFLINE: resId = R.string.errcode_alarm_server_offline; break;
            case ReturnCode.ES_NOT_AUTHORIZE: resId = R.string.errcode_es_not_authorize; break;
            case ReturnCode.VOD_SERVER_OFFLINE: resId = R.string.errcode_vod_server_offline; break;
            case ReturnCode.WRONG_JSON_FORMAT: resId = R.string.errcode_wrong_json_format; break;
            case ReturnCode.DATA_OVERFLOW: resId = R.string.errcode_data_overflow; break;
            case ReturnCode.DECRYPT_FAIL: resId = R.string.errcode_decrypt_fail; break;
            case ReturnCode.NODE_OFFLINE: resId = R.string.errcode_node_offline; break;
            case ReturnCode.VS_SERVER_OFFLINE: resId = R.string.errcode_vs_server_offline; break;
            case ReturnCode.NETWORK_ERROR: resId = R.string.errcode_network_error; break;
            case ReturnCode.RECONNECT: resId = R.string.errcode_reconnect; break;
            case ReturnCode.FEE_ACCOUNT: resId = R.string.errcode_fee_account; break;
            case ReturnCode.VERSION_UPDATE: resId = R.string.errcode_version_update; break;
            case ReturnCode.IPC_IDENTIFY_USER_EXISTS: resId = R.string.errcode_ipc_identify_user_exists; break;
            case ReturnCode.IPC_IDENTIFY_ILLEGAL_DEV: resId = R.string.errcode_ipc_identify_illegal_dev; break;
            case ReturnCode.IPC_IDENTIFY_DEV_NOT_ACTIVATED: resId = R.string.errcode_ipc_identify_dev_not_activated; break;
            case ReturnCode.IPC_IDENTIFY_BINDCAM_ALREADY: resId = R.string.errcode_ipc_identify_bindcam_already; break;
            case ReturnCode.IPC_IDENTIFY_BINDCAM_ERROR: resId = R.string.errcode_ipc_identify_bindcam_error; break;
            default: resId = R.string.errcode_unknow_error; break;
        }
        showTip(context, resId);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 截图、录像等文件名：IMG_时间戳
     */
    public static String getImageName() {
        return "IMG_" + System.currentTimeMillis();
    }

    /**
     * 用户的图片(isVideo为false)或录像目录
     */
    public static String getUserParh(Context context, boolean isVideo) {
        return FileUtils.getUserPath(context, isVideo);
    }

    /**
     * 毫秒数显示为 时:分:秒
     */
    public static String formatTime(long time) {
        long s = time / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /**
     * @return 1 中文，2 英文（Constants.CHINESE / ENGLISH）
     */
    public static int getLanguageType(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return language.startsWith("zh") ? Constants.CHINESE : Constants.ENGLISH;
    }

    public static boolean deleteFile(File file) {
        return file.exists() && file.delete();
    }

    public static Bitmap getDiskBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 质量压缩到100K以内
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length / 1024 > 100 && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int be = 1;
        if (width > 0 && height > 0) {
            be = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * 嵌套在列表项里的ListView按全部子项设置高度
     */
    public static void setListViewHeightBasedOnChildren2(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * 嵌套在列表项里的GridView按全部行设置高度
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int columns = Math.max(1, gridView.getNumColumns());
        int rows = (adapter.getCount() + columns - 1) / columns;
        int totalHeight = 0;
        for (int i = 0; i < rows; i++) {
            View item = adapter.getView(i * columns, null, gridView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = totalHeight + gridView.getVerticalSpacing() * Math.max(0, rows - 1);
        gridView.setLayoutParams(params);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return 栈顶Activity的类名(不含包名)，取不到时为null
     */
    public static String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName().replaceAll(".*\\.", "");
    }

    /**
     * 推送别名为账号
     */
    public static void setAliasAndTags(Context context, String alias) {
        JPushInterface.setAliasAndTags(context, alias, null);
    }

    public static boolean isPhone(String phone) {
        return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
    }

    public static boolean isEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /**
     * 本应用收到的流量(字节)
     */
    public static long getTotalBytes(Context context) {
        long bytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static ArrayList<FileInfo> filterBySuffix(ArrayList<FileInfo> fileInfos, String suffix) {
        ArrayList<FileInfo> result = new ArrayList<FileInfo>();
        for (FileInfo fileInfo : fileInfos) {
            if (fileInfo.getName() != null && fileInfo.getName().endsWith(suffix)) {
                result.add(fileInfo);
            }
        }
        return result;
    }

    public static boolean checkIsIp(String ip) {
        return ip != null && Pattern.matches("^((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)$", ip);
    }

    /**
     * 域名：以点分隔，最后一段是字母
     */
    public static boolean checkIsHostName(String host) {
        return host != null && Pattern.matches("^([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}$", host);
    }
}
