/*
 * Colors the areas behind the status and navigation bars by adding plain Views to the activity's
 * decor view. Each View is sized to the platform's own bar-height dimension and pinned to the top
 * or bottom. The enable methods create each strip the first time they are enabled, and after that
 * they only toggle its visibility, so repeated calls never add duplicates. setTintColor colors
 * only strips that already exist, so it has to follow the enable calls to have any effect.
 */
package com.tg.chainstore.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 半透明状态栏/导航栏下的着色：在窗口的DecorView顶部和底部各加一个与系统栏等高的色块
 */
public class SystemBarTintManager {

    private final ViewGroup decorView;
    private final Activity activity;
    private View statusBarTintView;
    private View navBarTintView;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
        this.decorView = (ViewGroup) activity.getWindow().getDecorView();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        // The strip is created only on the first enable. Disabling before any enable leaves the
        // field null, and nothing happens.
        if (enabled && statusBarTintView == null) {
            statusBarTintView = addTintView("status_bar_height", Gravity.TOP);
        }
        if (statusBarTintView != null) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (enabled && navBarTintView == null) {
            navBarTintView = addTintView("navigation_bar_height", Gravity.BOTTOM);
        }
        if (navBarTintView != null) {
            navBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setTintColor(int color) {
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundColor(color);
        }
        if (navBarTintView != null) {
            navBarTintView.setBackgroundColor(color);
        }
    }

    private View addTintView(String dimenName, int gravity) {
        Resources res = activity.getResources();
        // Looks up the system's own dimension resource by name. An id of 0 means the platform has
        // no such dimension, and the strip then gets height 0.
        int id = res.getIdentifier(dimenName, "dimen", "android");
        int height = id > 0 ? res.getDimensionPixelSize(id) : 0;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, gravity);
        View view = new View(activity);
        view.setLayoutParams(params);
        // The FrameLayout params take effect because the decor view is a FrameLayout, so gravity
        // places the strip at the top or bottom.
        decorView.addView(view);
        return view;
    }
}
