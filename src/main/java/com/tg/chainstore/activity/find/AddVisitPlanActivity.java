/*
 * Collects a plan name, a set of devices and a set of visit times, then posts them as a new visit
 * plan and closes with RESULT_OK once the server reports success. Devices arrive through
 * ChooseEntranceStore's result intent. Times are read back in onResume from the static
 * allTimeList, which onCreate fills with ten slots and onDestroy clears. On confirm, onClick
 * checks all three inputs and folds the selections into comma-joined strings on an
 * AddVisitPlanRequest. It then hands that request to PlanSubmitTask, whose background call and
 * UI-thread result handling both read it through the activity field.
 */
package com.tg.chainstore.activity.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.activity.ChooseEntranceStore;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.entity.PlanTime;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.request.AddVisitPlanRequest;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddVisitPlanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Protected and static so code outside this instance can reach the slots; onCreate appends ten
     * entries with ids 1 to 10 and no time, and onResume treats any entry whose time is non-empty
     * as selected.
     */
    protected static List<PlanTime> allTimeList = new ArrayList<>();
    private EditText planNameEdit;
    private TextView selectDeviceText, selectTimeText;
    private LoadingDialog loadingDialog;
    private AddVisitPlanRequest addPlanRequest;
    /**
     * Replaced wholesale by onActivityResult; may hold entries that are not DeviceInfo, which the
     * display and the request both ignore.
     */
    private List<OrganizeInfo2> selectedOrganizes = new ArrayList<>();
    /**
     * Rebuilt on every onResume from allTimeList, in slot order.
     */
    private List<PlanTime> selectedTimes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_plan);
        findViewById(R.id.iv_inner_title_left).setOnClickListener(this);
        TextView centerText = ((TextView) findViewById(R.id.tv_inner_title_center));
        centerText.setText(R.string.add_plan);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        planNameEdit = (EditText) findViewById(R.id.et_plan_name);
        selectDeviceText = (TextView) findViewById(R.id.tv_select_device);
        selectDeviceText.setOnClickListener(this);
        selectTimeText = (TextView) findViewById(R.id.tv_select_time);
        selectTimeText.setOnClickListener(this);
        // Each slot's describe text is the select_visit_time_2 format string filled with its
        // 1-based number, e.g. index 2 gets 3.
        for (int i = 0; i < 10; i++) {
            PlanTime time = new PlanTime();
            time.id = i + 1;
            time.describe = String.format(getString(R.string.select_visit_time_2), (i + 1));
            allTimeList.add(time);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing matters because the list is static; without it the next onCreate would append
        // ten more slots after the old ones.
        allTimeList.clear();
    }

    public void showDialog(String msg) {
        loadingDialog = LoadingDialog.getInstance(this, msg);
        loadingDialog.show();
    }

    public void dissmissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two navigation cases below use this intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_sure:
                // All three inputs must be present; the name is checked untrimmed, so a name made
                // only of spaces passes.
                if (TextUtils.isEmpty(planNameEdit.getText().toString())
                        || selectedOrganizes.isEmpty() || selectedTimes.isEmpty()) {
                    ToolUtils.showTip(this, R.string.complete_plan_info_tip);
                    return;
                }
                // The dialog stays up until PlanSubmitTask's onPostExecute dismisses it.
                showDialog(getString(R.string.creating_plan));
                addPlanRequest = new AddVisitPlanRequest();
                // The request is kept in a field because PlanSubmitTask reads it from its
                // background thread.
                addPlanRequest.accountId = TgApplication.getCurrentUser().getId();
                addPlanRequest.name = planNameEdit.getText().toString();
                for (int i = 0; i < selectedOrganizes.size(); i++) {
                    OrganizeInfo2 info2 = selectedOrganizes.get(i);
                    if (info2 instanceof DeviceInfo) {
                        DeviceInfo deviceInfo = (DeviceInfo) info2;
                        // Ids are joined with commas, e.g. orgn 7 and 7 with devices 3 and 5 give
                        // orgnIds "7" and deviceIds "3,5". The first device sets the strings rather
                        // than appending; entries that are not devices are skipped.
                        if (addPlanRequest.orgnIds == null) {
                            addPlanRequest.orgnIds = deviceInfo.getOrgnId() + "";
                            addPlanRequest.deviceIds = deviceInfo.getDeviceId() + "";
                        } else {
                            // Skips an org id already present, matched as a whole list entry, so 1
                            // is still added when 12 is already listed.
                            if (!("," + addPlanRequest.orgnIds + ",").contains("," + deviceInfo.getOrgnId() + ",")) {
                                addPlanRequest.orgnIds += "," + deviceInfo.getOrgnId();
                            }
                            addPlanRequest.deviceIds += "," + deviceInfo.getDeviceId();
                        }
                    }
                }
                addPlanRequest.times = selectTimeText.getText().toString();
                // Every time gets ":00" appended and the entries are comma-joined, e.g. times
                // 08:30 and 14:00 give "08:30:00,14:00:00".
                for (int i = 0; i < selectedTimes.size(); i++) {
                    PlanTime time = selectedTimes.get(i);
                    if (i == 0) {
                        addPlanRequest.times = time.time + ":00";
                    } else {
                        addPlanRequest.times += "," + time.time + ":00";
                    }
                }
                new PlanSubmitTask().execute();
                break;
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_select_device:
                intent.setClass(AddVisitPlanActivity.this, ChooseEntranceStore.class);
                intent.putExtra("choose_type", true);
                // The request code is matched in onActivityResult. "choose_type" set to true is
                // passed to the chooser as is.
                startActivityForResult(intent, ChooseEntranceStore.REQUEST_CODE_SELECT_STORE);
                break;
            case R.id.tv_select_time:
                intent.setClass(AddVisitPlanActivity.this, SetVisitPlanTimeActivity.class);
                // Opened without a result; the chosen times are picked up in onResume when this
                // screen comes back to the front.
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so the list exactly mirrors the slots that currently have a time; if
        // allTimeList is empty the label is left untouched.
        selectedTimes.clear();
        if (!allTimeList.isEmpty()) {
            String timeStr = "";
            for (PlanTime time : allTimeList) {
                if (!TextUtils.isEmpty(time.time)) {
                    selectedTimes.add(time);
                    if (TextUtils.isEmpty(timeStr)) {
                        timeStr = time.time;
                    } else {
                        timeStr += "," + time.time;
                    }
                }
            }
            // With no slot set, the prompt string is shown instead of an empty label.
            selectTimeText.setText(TextUtils.isEmpty(timeStr) ? getString(R.string.select_visit_time) : timeStr);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ChooseEntranceStore.REQUEST_CODE_SELECT_STORE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The whole selection is replaced, not merged; only DeviceInfo entries
                    // contribute names, each followed by two spaces.
                    selectedOrganizes = (List<OrganizeInfo2>) data.getSerializableExtra("loi");
                    StringBuilder deviceNames = new StringBuilder();
                    for (OrganizeInfo2 info2 : selectedOrganizes) {
                        if (info2 instanceof DeviceInfo) {
                            DeviceInfo deviceInfo = (DeviceInfo) info2;
                            deviceNames.append(deviceInfo.getDeviceName()).append("  ");
                        }
                    }
                    selectDeviceText.setText(deviceNames.toString());
                }
            }
        }
    }

    private final class PlanSubmitTask extends AsyncTask<String, Integer, String> {

        @Override
        protected final String doInBackground(String... params) {
            // Runs off the UI thread and returns the raw reply text, which onPostExecute parses.
            return HttpUtil.addVisitPlan(addPlanRequest);
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null or non-JSON reply throws here and lands in the catch, which shows the
                // network error tip.
                JSONObject obj = new JSONObject(result);
                // optInt gives 0 when "result" is absent, so only a non-zero code shows the
                // server's message.
                int res = obj.optInt("result");
                String msg = obj.optString("message");
                if (res == 0) {
                    ToolUtils.showTip(AddVisitPlanActivity.this, R.string.create_success);
                    setResult(RESULT_OK);
                    finish();
                } else
                    ToolUtils.showTip(AddVisitPlanActivity.this, msg, true);
            } catch (Exception e) {
                e.printStackTrace();
                ToolUtils.showTip(AddVisitPlanActivity.this, R.string.network_exception);
            }
            // Runs on every path, including after finish() on success.
            dissmissDialog();
        }

    }

}
