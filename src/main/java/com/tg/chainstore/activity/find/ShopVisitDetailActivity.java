/*
 * Shows one visit plan, received as a serialized VisitPlan extra: its name, picture, shop count,
 * visit times and on/off status, plus two PicListFragment tabs. showTab hides the other tab's
 * fragment, then shows the chosen one or creates it under tag "0" or "1". Because of those tags,
 * onCreate can find fragments restored after recreation and reuse them. Toggling the status
 * checkbox starts SwitchStatusTask. On success it updates the status text and visitPlan.status and
 * broadcasts ACTION_REFRESH_LIST with the plan id so that ShopVisitActivity flips its own copy. On
 * failure it sets the checkbox back without firing the listener again.
 */
package com.tg.chainstore.activity.find;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.entity.PlanTime;
import com.tg.chainstore.entity.VisitPlan;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 计划详细
 */
public class ShopVisitDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView defaultButton;
    private TextView timeButton;

    private TextView nameText;
    private ImageView shopImage;
    private TextView shopCountText;
    private TextView timeText;
    private TextView statusText;
    private CheckBox statusSwitch;

    /**
     * Read once from the intent and used by the header, both fragments and the task; the task
     * writes status into it.
     */
    public VisitPlan visitPlan;

    public static final String EXTRA_VISIT_PLAN = "EXTRA_VISIT_PLAN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_visit_detail);

        // The caller must put a VisitPlan under EXTRA_VISIT_PLAN, because the fields below read it
        // directly.
        visitPlan = (VisitPlan) getIntent().getSerializableExtra(EXTRA_VISIT_PLAN);

        ImageView leftImg = (ImageView) findViewById(R.id.iv_inner_title_left);
        TextView titleView = (TextView) findViewById(R.id.tv_inner_title_center);
        leftImg.setOnClickListener(this);
        titleView.setText(R.string.plan_detail);

        defaultButton = (TextView) findViewById(R.id.btn_default);
        timeButton = (TextView) findViewById(R.id.btn_time);
        defaultButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.txt_name);
        shopImage = (ImageView) findViewById(R.id.img_shop);
        shopCountText = (TextView) findViewById(R.id.txt_shop_count);
        timeText = (TextView) findViewById(R.id.txt_time);
        statusText = (TextView) findViewById(R.id.txt_status);
        statusSwitch = (CheckBox) findViewById(R.id.switch_status);

        nameText.setText(visitPlan.name);
        imageLoader.displayImage(visitPlan.imgUrl, shopImage, options);
        // Fills the shop_count format with the number of organizations, so three entries in
        // orgnList give 3.
        shopCountText.setText(String.format(getString(R.string.shop_count), visitPlan.orgnList.size()));
        if (visitPlan.status == 1) {
            statusText.setText(getString(R.string.status_open));
            statusText.setTextColor(getResources().getColor(R.color.text_green));
        } else {
            statusText.setText(getString(R.string.status_close));
            statusText.setTextColor(getResources().getColor(R.color.red));
        }
        // Removing the listener before setChecked keeps the initial state from sending a switch
        // request.
        statusSwitch.setOnCheckedChangeListener(null);
        statusSwitch.setChecked(visitPlan.status == 1);
        statusSwitch.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        List<PlanTime> times = visitPlan.times;
        // With no times, timeText keeps whatever the layout gives it.
        if (!times.isEmpty()) {
            String timeStr = "";
            // Joins the non-empty times with spaces, so 08:30, an empty entry and 14:00 give 08:30
            // 14:00. If every entry is empty, the select-visit-time prompt is shown instead.
            for (PlanTime time : times) {
                if (!TextUtils.isEmpty(time.time)) {
                    if (TextUtils.isEmpty(timeStr)) {
                        timeStr = time.time;
                    } else {
                        timeStr += " " + time.time;
                    }
                }
            }
            timeText.setText(
                    TextUtils.isEmpty(timeStr) ?
                            getString(R.string.select_visit_time) :
                            timeStr
            );
        }

        // After recreation the fragment manager has restored the tabs' lists under their tags;
        // they are reused rather than added again.
        defaultFragment = (PicListFragment) getFragmentManager().findFragmentByTag("0");
        timeFragment = (PicListFragment) getFragmentManager().findFragmentByTag("1");
        // Opens on the time tab and creates its fragment unless one was found by tag.
        showTab(1);
    }

    /**
     * Null until showTab creates them or onCreate finds restored ones by tag.
     */
    PicListFragment defaultFragment;
    PicListFragment timeFragment;

    private void showTab(int index) {
        android.app.FragmentManager fm = getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        // 0 selects the default tab; every other value selects the time tab.
        if (index == 0) {
            // 默认
            defaultButton.setBackground(getResources().getDrawable(R.drawable.left_press));
            timeButton.setBackground(getResources().getDrawable(R.drawable.right_normal));
            defaultButton.setTextColor(getResources().getColor(R.color.white));
            timeButton.setTextColor(getResources().getColor(R.color.gray_3));
            if (timeFragment != null) {
                ft.hide(timeFragment);
            }
            if (defaultFragment == null) {
                defaultFragment = new PicListFragment(
                        PicListFragment.TYPE_DEFAULT,
                        visitPlan
                );
                // The tag must match the lookup in onCreate, or a recreated activity would add a
                // second fragment.
                ft.add(R.id.f_content, defaultFragment, "0");
            } else {
                ft.show(defaultFragment);
            }
        } else {
            // 时间轴
            defaultButton.setBackground(getResources().getDrawable(R.drawable.left_normal));
            timeButton.setBackground(getResources().getDrawable(R.drawable.right_press));
            defaultButton.setTextColor(getResources().getColor(R.color.gray_3));
            timeButton.setTextColor(getResources().getColor(R.color.white));
            if (defaultFragment != null) {
                ft.hide(defaultFragment);
            }
            if (timeFragment == null) {
                timeFragment = new PicListFragment(
                        PicListFragment.TYPE_TIME,
                        visitPlan
                );
                ft.add(R.id.f_content, timeFragment, "1");
            } else {
                ft.show(timeFragment);
            }
        }

        // Lets the commit go through even after the state has been saved, at the cost of the
        // change possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.btn_default:
                showTab(0);
                break;
            case R.id.btn_time:
                showTab(1);
                break;
            case R.id.iv_set_title_right:
                Intent it = new Intent();
                it.setClass(this, AddVisitPlanActivity.class);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    public class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each user toggle starts a request straight away, without a loading dialog.
            new SwitchStatusTask(isChecked).execute();
        }

    }

    /**
     * 切换计划状态
     */
    private final class SwitchStatusTask extends AsyncTask {

        private boolean isChecked;

        @Override
        protected Object doInBackground(Object... params) {
            // Sends the same switch request as the list screen, for the plan shown here.
            return HttpUtil.switchPlan(
                    TgApplication.getCurrentUser().getId(),
                    visitPlan.id,
                    isChecked ? 1 : 0
            );
        }

        @Override
        protected void onPostExecute(Object result) {
            String res = (String) result;
            super.onPostExecute(res);
            try {
                JSONObject resObj = new JSONObject(res);
                int ret = resObj.optInt("result");
                String msg = resObj.optString("message");
                if (ret == 0) {
                    if (isChecked) {
                        statusText.setText(getString(R.string.status_open));
                        statusText.setTextColor(getResources().getColor(R.color.text_green));
                        visitPlan.status = 1;
                        ToolUtils.showTip(ShopVisitDetailActivity.this, R.string.open_success);
                    } else {
                        statusText.setText(getString(R.string.status_close));
                        statusText.setTextColor(getResources().getColor(R.color.red));
                        visitPlan.status = 0;
                        ToolUtils.showTip(ShopVisitDetailActivity.this, R.string.close_success);
                    }
                    // 发送广播刷新
                    Intent intent = new Intent(ShopVisitActivity.ACTION_REFRESH_LIST);
                    intent.putExtra(ShopVisitActivity.EXTRA_PLAN_ID, visitPlan.id);
                    sendBroadcast(intent);
                } else {
                    ToolUtils.showTip(ShopVisitDetailActivity.this, msg, true);
                    // Puts the checkbox back so that it matches the unchanged status text and
                    // visitPlan.status.
                    revertSwitch();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToolUtils.showTip(ShopVisitDetailActivity.this, R.string.network_exception);
                revertSwitch();
            }
        }

        SwitchStatusTask(boolean isChecked) {
            this.isChecked = isChecked;
        }

        /**
         * Detaches the listener before setting the old state so that the rollback does not start
         * another SwitchStatusTask, then attaches a new one.
         */
        private void revertSwitch() {
            statusSwitch.setOnCheckedChangeListener(null);
            statusSwitch.setChecked(!isChecked);
            statusSwitch.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        }

    }

}
