package com.tg.chainstore.activity;

import android.support.v4.app.Fragment;

/**
 * 主界面底部Tab页的Fragment基类
 */
public class TabFragment extends Fragment {
}
