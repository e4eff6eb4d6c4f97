/*
 * Callbacks the list invokes when the user triggers a refresh or asks for more rows.
 */
package com.tg.chainstore.view.pulltorefresh.interfaces;

/**
 * 下拉刷新、上拉加载更多的回调
 */
public interface IXListViewListener {

    void onRefresh();

    void onLoadMore();
}
