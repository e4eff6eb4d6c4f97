/*
 * Application subclass that stores itself as a static context at startup and installs the crash
 * handler. It then sets the debug flag from the manifest and starts push, analytics encryption,
 * the image loader and crash reporting. Static fields hold process-wide session state: the session
 * cookie and the current user, which getCurrentUser rebuilds lazily from the last saved account in
 * PreferencesHelper. The static getters rely on onCreate having set instance first.
 */
package com.tg.chainstore.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.tg.chainstore.entity.UserInfo;
import com.zentalix.yuanjian.family.Utils.CrashHandler;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class TgApplication extends Application {

    private static Application instance;
    private static String cookie = "";
    private static UserInfo currentUser;

    /**
     * 获取当前登录用户
     */
    public static UserInfo getCurrentUser() {
        PreferencesHelper pHelper = new PreferencesHelper(instance);
        // Rebuilt only when no user is cached, so setCurrentUser(null) makes the next call reload
        // it from preferences. With nothing saved, the user has id 0 and an empty name and
        // password.
        if (currentUser == null) {
            currentUser = new UserInfo();
            currentUser.setId(pHelper.getLong(
                    PreferencesHelper.LATELY_ACCOUNT_ID, 0));
            currentUser.setAccName(pHelper
                    .getString(PreferencesHelper.LATELY_ACCOUNT));
            currentUser.setAccPwd(pHelper
                    .getString(PreferencesHelper.LATELY_PASSWORD));
        }
        return currentUser;
    }

    /**
     * 设置当前登录用户
     */
    public static void setCurrentUser(UserInfo entity) {
        currentUser = entity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set before the SDKs start, so an uncaught exception later in startup goes to
        // CrashHandler unless an SDK started below installs its own default handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Must run before JPushInterface.setDebugMode and CrashReport.initCrashReport, since
        // both read LogUtil.isDebug.
        setDebug();
        JPushInterface.resumePush(this);
        JPushInterface.init(this);
        JPushInterface.setDebugMode(LogUtil.isDebug);
        AnalyticsConfig.enableEncrypt(true);
        initImageLoader(getApplicationContext());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID",
                LogUtil.isDebug);
        // Turns off the analytics library's own capture of uncaught exceptions.
        MobclickAgent.setCatchUncaughtExceptions(false);
    }

    /**
     * 判断程序是否是Debug版本
     */
    public void setDebug() {
        // Defaults to false, so a failure to read ApplicationInfo leaves debug mode off.
        boolean isDebug = false;
        try {
            ApplicationInfo applicationInfo = this.getApplicationInfo();
            // True only when the manifest marks the app debuggable.
            isDebug = (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.isDebug = isDebug;
    }

    /**
     * 获取Cookie
     */
    public static String getCookie() {
        return cookie;

    }

    /**
     * 设置Cookie
     */
    public static void setCookie(String cookie) {
        TgApplication.cookie = cookie;
    }

    /**
     * @return {@link Application}
     */
    public static Application getContext() {
        return instance;
    }

    /**
     * 初始化UIL引擎
     */
    public static void initImageLoader(Context context) {
        // Background loads run two steps below normal thread priority and the newest requests are
        // served first. Each image is kept in memory at one size only, and disk files are named by
        // an MD5 hash of the image address within a 50 MB cache.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Debug logs are written whatever the value of LogUtil.isDebug.
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }
}
