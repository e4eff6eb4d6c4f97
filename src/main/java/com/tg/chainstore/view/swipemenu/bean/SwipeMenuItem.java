/*
 * Holds one menu button's id, background, icon and width in pixels; the Context given to the
 * constructor is used only to load the icon from a resource id. The width sets both the button
 * width and the row's total menu width, so an unset width of 0 gives a button with no space.
 */
package com.tg.chainstore.view.swipemenu.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一项：背景、宽度、图标
 */
public class SwipeMenuItem {

    private Context context;
    private int id;
    private Drawable background;
    private Drawable icon;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(int resId) {
        // The drawable is loaded at once, so the context must be usable when setIcon is called.
        this.icon = context.getResources().getDrawable(resId);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
