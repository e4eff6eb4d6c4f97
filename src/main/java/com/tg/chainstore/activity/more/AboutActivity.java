/*
 * Shows the about screen: a title bar with a back arrow, the app version, and two text sections
 * that check boxes show or hide. Tapping the logo or the first row asks GetUri for an intent and
 * starts it only when GetUri.judge returns false for it. Each check-box listener switches a scroll
 * view and its text view together, so each pair always shares one visibility. All wiring happens
 * once in onCreate.
 */
package com.tg.chainstore.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.utils.GetUri;
import com.tg.chainstore.utils.ToolUtils;

/**
 * 关于我们.
 *
 */
public class AboutActivity extends BaseActivity {

    /**
     * Fields rather than locals so the anonymous check-box listeners can still reach these views
     * after onCreate returns; they are assigned only in onCreate.
     */
    private ScrollView topScrollView;
    private ScrollView bottomScrollView;
    private TextView topText;
    private TextView bottomText;

    /**
     * Suppresses the lint warning for setting concatenated text ("v" plus the version name) on the
     * version label.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_activity);
        ImageView imgInnerTitleLeft;
        TextView tvInnerTitle;
        TextView tvVersion;

        ImageView imgLogo = (ImageView) findViewById(R.id.image);
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A fresh intent is built on every tap, and it is started only when judge returns
                // false; the first-row listener below follows the same path.
                Intent intent = GetUri.getIntent(AboutActivity.this);
                if (!GetUri.judge(AboutActivity.this, intent))
                    startActivity(intent);
            }
        });

        // Only language types 1 and 2 set a logo background here; any other value keeps whatever
        // background the layout gives the image.
        if (ToolUtils.getLanguageType(AboutActivity.this) == 1) {
            imgLogo.setBackgroundResource(R.drawable.yuanjian_logo);
        } else if (ToolUtils.getLanguageType(AboutActivity.this) == 2) {
            imgLogo.setBackgroundResource(R.drawable.yuanjian_logo);
        }
        RelativeLayout rela0 = (RelativeLayout) findViewById(R.id.rel0);
        rela0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = GetUri.getIntent(AboutActivity.this);
                if (!GetUri.judge(AboutActivity.this, intent))
                    startActivity(intent);
            }
        });
        CheckBox cb_sevice = (CheckBox) findViewById(R.id.cb_sevice);
        final CheckBox cb_service_item = (CheckBox) findViewById(R.id.cb_service_item);
        tvVersion = (TextView) findViewById(R.id.version);
        // Prefixes the version name with "v"; a version name of 2.1 is shown as v2.1.
        tvVersion.setText("v" + ToolUtils.getVersionName(this));
        imgInnerTitleLeft = (ImageView) findViewById(R.id.iv_inner_title_left);
        tvInnerTitle = (TextView) findViewById(R.id.tv_inner_title_center);
        tvInnerTitle.setText(R.string._aboutus);

        topScrollView = (ScrollView) findViewById(R.id.sc0);
        bottomScrollView = (ScrollView) findViewById(R.id.sc1);

        topText = (TextView) findViewById(R.id.tv0);
        bottomText = (TextView) findViewById(R.id.tv1);
        imgInnerTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checked shows the first section and unchecked uses GONE, so the hidden section also
        // gives up its space; the starting state comes from the layout because this listener fires
        // only on later changes.
        cb_sevice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    topScrollView.setVisibility(View.VISIBLE);
                    topText.setVisibility(View.VISIBLE);
                } else {
                    topScrollView.setVisibility(View.GONE);
                    topText.setVisibility(View.GONE);
                }
            }
        });
        // Same toggle for the second section, independent of the first box, so both sections can
        // be open at once.
        cb_service_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bottomScrollView.setVisibility(View.VISIBLE);
                    bottomText.setVisibility(View.VISIBLE);
                } else {
                    bottomScrollView.setVisibility(View.GONE);
                    bottomText.setVisibility(View.GONE);
                }
            }
        });
        TextView btWeb = (TextView) findViewById(R.id.web);
        // Gives the web text view focus once everything else is wired, so it, rather than the
        // layout's first focusable view, starts focused.
        btWeb.requestFocus();
    }
}
