/*
 * Wraps the project's ProgressDialog so callers get a dialog whose text is fixed when it is
 * created, through one of two factories; the no-message factory stores null.
 */
package com.tg.chainstore.utils;

import android.content.Context;

/**
 * 带提示文字的加载等待框，即ProgressDialog（9秒无响应自动关闭）
 */
public class LoadingDialog extends ProgressDialog {

    private String message;

    private LoadingDialog(Context context, String message) {
        super(true, context);
        this.message = message;
    }

    public static LoadingDialog getInstance(Context context) {
        return new LoadingDialog(context, null);
    }

    public static LoadingDialog getInstance(Context context, String message) {
        return new LoadingDialog(context, message);
    }

    @Override
    public void show() {
        // Forwards the no-argument show to the parent's message overload, using the stored text.
        show(message);
    }
}
