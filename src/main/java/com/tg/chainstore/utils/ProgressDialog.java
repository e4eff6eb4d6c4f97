/*
 * Shows a modal loading spinner with an optional message and takes it down by itself after a
 * timeout. show posts a delayed message 1 to the handler. If that message fires before dismiss or
 * a cancel, the handler shows a no-response tip and closes the dialog. dismiss and the cancel
 * listener both remove the pending message, so a closed dialog does not raise the tip later. The
 * handler is bound to the looper of the thread that builds this object, normally the UI thread.
 */
package com.tg.chainstore.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.chainstore.R;

/**
 * 加载等待View
 */
@SuppressLint("HandlerLeak")
public class ProgressDialog {

    private Context context;
    private Dialog dialog;
    private ImageView progressIcon;
    private TextView messageView;
    private Animation rotateAnimation;

    /**
     * Message 1 is the timeout signal; any other code is ignored.
     */
    Handler handler = new Handler() {
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    ToolUtils.showTip(context, R.string.no_response);
                    dismiss();
                    break;
            }
        }
    };

    public ProgressDialog(boolean isCancel, Context context) {
        initDialog(isCancel, context);
    }

    /**
     * Called by the constructor. isCancel controls both the back key and outside taps, and the
     * inner LinearLayout, not the inflated root, becomes the dialog content.
     */
    public void initDialog(boolean isCancel, Context context) {
        this.context = context;
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.dialog_progress, null);
        LinearLayout layout = (LinearLayout) view
                .findViewById(R.id.dialog_ll_progress);
        progressIcon = (ImageView) view.findViewById(R.id.dialog_iv_progress);
        messageView = (TextView) view.findViewById(R.id.dialog_tv_text);
        this.rotateAnimation = AnimationUtils.loadAnimation(this.context,
                R.anim.anim_loading);
        this.progressIcon.startAnimation(this.rotateAnimation);
        this.dialog = new Dialog(this.context, R.style.loading_dialog);
        this.dialog.setCancelable(isCancel);
        this.dialog.setCanceledOnTouchOutside(isCancel);
        // A cancel by the back key or an outside tap drops the pending timeout, as dismiss() does.
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                handler.removeMessages(1);
            }
        });
        this.dialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void show(String message, long showTime) {
        // A second show while the dialog is visible is ignored entirely, so it neither changes the
        // message nor restarts the timeout.
        if (this.dialog != null && !this.dialog.isShowing()) {
            if (TextUtils.isEmpty(message)) {
                this.messageView.setVisibility(View.GONE);
            } else {
                this.messageView.setText(message);
                this.messageView.setVisibility(View.VISIBLE);
            }
            // -1 selects the default timeout of 9000 ms. Any other value is used as the delay in
            // milliseconds, so show(3000) closes the dialog after 3 s.
            if (showTime == -1) {
                this.handler.sendEmptyMessageDelayed(1, 9000);
            } else {
                this.handler.sendEmptyMessageDelayed(1, showTime);
            }
            // Restarted on each show so the spinner runs whenever the dialog appears.
            this.progressIcon.startAnimation(this.rotateAnimation);
            this.dialog.show();
        }
    }

    public void show(String message) {
        show(message, -1);
    }

    public void show(long showTime) {
        show("", showTime);
    }

    public void show() {
        show("", -1);
    }

    public void dismiss() {
        // Removes the pending timeout first, so a call while the dialog is hidden still clears the
        // timeout and otherwise does nothing.
        this.handler.removeMessages(1);
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (this.dialog != null) {
            return this.dialog.isShowing();
        }
        return false;
    }
}
