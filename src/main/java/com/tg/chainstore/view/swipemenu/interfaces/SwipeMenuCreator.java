/*
 * Fills an empty SwipeMenu with items each time the list builds a new row layout.
 */
package com.tg.chainstore.view.swipemenu.interfaces;

import com.tg.chainstore.view.swipemenu.bean.SwipeMenu;

/**
 * 为列表每一行创建侧滑菜单
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
