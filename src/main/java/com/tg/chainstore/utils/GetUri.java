package com.tg.chainstore.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 应用市场中本应用的页面
 */
public class GetUri {

    public static Intent getIntent(Context context) {
        // The market: scheme needs an app store to handle it; check with judge before starting the
        // intent.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    /**
     * @return true：没有能打开该intent的应用
     */
    public static boolean judge(Context context, Intent intent) {
        // Note that true means the intent cannot be handled. startActivity with that intent would
        // throw ActivityNotFoundException.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
