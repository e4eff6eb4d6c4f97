/*
 * Receives taps on menu buttons together with the SwipeMenu object the tapped button belongs to.
 */
package com.tg.chainstore.view.swipemenu.interfaces;

import com.tg.chainstore.view.swipemenu.bean.SwipeMenu;

/**
 * 侧滑菜单项点击：position 为适配器中的行，index 为菜单项序号
 */
public interface OnMenuItemClickListener {

    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
