/*
 * Shows a title and a block of text chosen by an int extra. Type 0 shows the built-in numbered
 * help text, type 5 shows a title and message passed in the intent, and any other value leaves
 * both views as the layout sets them. The extra keys and type values are public constants for the
 * callers that build the intent.
 */
package com.tg.chainstore.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;

/**
 * 帮助界面.
 *
 */
public class ProtocolActivity extends BaseActivity {

    public static final String EXTRA_TYPE_ACTIVITY = "EXTRA_TYPE_ACTIVITY";
    public static final String EXTRA_MESSAGE_TITLE = "EXTRA_MESSAGE_TITLE";
    public static final String EXTRA_MESSAGE_CONTENT = "EXTRA_MESSAGE_CONTENT";


    public static final int TYPE_NOTIFY_NORMAL = 0;
    public static final int TYPE_NOTIFY_MESSAGE = 5;

    /**
     * Static, so the value is shared by all instances and outlives this activity; it is
     * overwritten on each onCreate that has an intent.
     */
    public static int typeActivity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_activity);

        TextView txtTitle = (TextView) findViewById(R.id.tv_inner_title_center);
        // 返回按钮监听
        ImageView imgBack = (ImageView) findViewById(R.id.iv_inner_title_left);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolActivity.this.finish();
            }
        });

        if (getIntent() != null) {
            // A missing type extra falls back to TYPE_NOTIFY_NORMAL, which shows the help text.
            typeActivity = getIntent().getIntExtra(EXTRA_TYPE_ACTIVITY,
                    ProtocolActivity.TYPE_NOTIFY_NORMAL);
        }
        TextView txtMessage = (TextView) findViewById(R.id.tv_message);

        switch (typeActivity) {
            case ProtocolActivity.TYPE_NOTIFY_NORMAL:
                txtTitle.setText(R.string.more_help);
                String s = "";
                // Each item is numbered and followed by a blank line, giving "1、" plus the help1
                // text, then a blank line, and so on through 4.
                s += "1、" + getString(R.string.help1) + "\n\n";
                s += "2、" + getString(R.string.help2) + "\n\n";
                s += "3、" + getString(R.string.help3) + "\n\n";
                s += "4、" + getString(R.string.help4) + "\n\n";
                txtMessage.setText(s);
                break;
            case ProtocolActivity.TYPE_NOTIFY_MESSAGE:
                // A missing extra gives null, which TextView shows as empty text.
                String messageText = getIntent().getStringExtra(
                        EXTRA_MESSAGE_CONTENT);
                String textTitle = getIntent().getStringExtra(
                        EXTRA_MESSAGE_TITLE);
                txtMessage.setText(messageText);
                txtTitle.setText(textTitle);
                break;
            default:
                break;
        }

    }
}
