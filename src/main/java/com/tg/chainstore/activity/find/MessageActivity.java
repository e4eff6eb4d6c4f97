/*
 * Shows the message center with three entries: system, alarm and event. Tapping one opens
 * MessageListActivity with the matching type in the "EXTRA_ACTIVITY_TYPE" extra, and the title's
 * back arrow closes the screen.
 */
package com.tg.chainstore.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;

public class MessageActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        ImageView left = (ImageView) findViewById(R.id.iv_inner_title_left);

        left.setOnClickListener(this);


        TextView title = (TextView) findViewById(R.id.tv_inner_title_center);
        title.setText(R.string.message_center);

        findViewById(R.id.ll_system).setOnClickListener(this);
        findViewById(R.id.ll_alarm).setOnClickListener(this);
        findViewById(R.id.ll_event).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is built on every click but started only for the three entry rows; the back
        // arrow just finishes.
        Intent intent = new Intent(this, MessageListActivity.class);
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.ll_system:
                intent.putExtra("EXTRA_ACTIVITY_TYPE", MessageListActivity.TYPE_SYSTEM);
                startActivity(intent);
                break;
            case R.id.ll_event:
                intent.putExtra("EXTRA_ACTIVITY_TYPE", MessageListActivity.TYPE_EVENT);
                startActivity(intent);
                break;
            case R.id.ll_alarm:
                intent.putExtra("EXTRA_ACTIVITY_TYPE", MessageListActivity.TYPE_ALARM);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
