/*
 * Shows the current user's visit plans in a pull-to-refresh list, where each row can be swiped to
 * delete it or switched on or off. Loading goes through loadMore, which starts LoadVisitListTask
 * only when page is 0 or hasMore is set. That task parses the JSON reply into VisitPlan objects,
 * clears visitPlans on page 0, appends the rest and hands the list to the adapter. SwitchPlanTask
 * and DeletePlanTask each make one server call for a row position and then update that row or
 * remove it from visitPlans. A registered receiver flips a plan's status when the detail screen
 * reports a change. The load and delete tasks end in finishLoading, while the switch task only
 * dismisses the loading dialog.
 */
package com.tg.chainstore.activity.find;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.adapter.ShopListAdapter;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.entity.PlanTime;
import com.tg.chainstore.entity.VisitPlan;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.RefreshTime;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.chainstore.view.swipemenu.MenuUtils;
import com.tg.chainstore.view.swipemenu.PullToRefreshSwipeMenuListView;
import com.tg.chainstore.view.swipemenu.bean.SwipeMenu;
import com.tg.chainstore.view.swipemenu.bean.SwipeMenuItem;
import com.tg.chainstore.view.swipemenu.interfaces.OnMenuItemClickListener;
import com.tg.chainstore.view.swipemenu.interfaces.SwipeMenuCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 陈列拜访
 */
public class ShopVisitActivity extends BaseActivity implements
        View.OnClickListener, ShopListAdapter.SwitchPlanListener,
        IXListViewListener {

    private PullToRefreshSwipeMenuListView listView;
    private ShopListAdapter adapter;
    private View emptyView;

    /**
     * Backing list shared by every task and the receiver. Row positions from the adapter and the
     * swipe menu index into it, and this same instance is passed to the adapter after each change.
     */
    private List<VisitPlan> visitPlans = new ArrayList<>();
    /**
     * Page the next reply belongs to; 0 makes the reply replace visitPlans instead of being
     * appended.
     */
    int page = 0;
    /**
     * Set after each successful load to whether the reply held exactly PAGE_COUNT records, so 10
     * records gives true and 7 gives false.
     */
    boolean hasMore;
    public static final int PAGE_COUNT = 10;
    private Handler handler;

    /**
     * Keeps the dialog from the latest showDialog call so that dismissDialog closes that one.
     */
    private LoadingDialog loadingDialog;

    private RefreshReceiver refreshReceiver;

    /**
     * Sent by ShopVisitDetailActivity after a successful status change, with the plan's id under
     * EXTRA_PLAN_ID.
     */
    public static final String ACTION_REFRESH_LIST = "com.tg.chainstore.REFRESH_LIST";
    public static final String EXTRA_PLAN_ID = "EXTRA_PLAN_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_visit);

        // Created on the main thread, so runnables posted by onRefresh and onLoadMore run there
        // and may touch views.
        handler = new Handler();

        ImageView leftImg = (ImageView) findViewById(R.id.iv_inner_title_left);
        TextView titleView = (TextView) findViewById(R.id.tv_inner_title_center);
        ImageView rightImg = (ImageView) findViewById(R.id.iv_set_title_right);
        leftImg.setOnClickListener(this);
        rightImg.setOnClickListener(this);
        rightImg.setVisibility(View.VISIBLE);
        titleView.setText(R.string.shop_visit);

        adapter = new ShopListAdapter(this, this);

        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.mListView);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Pull-up loading starts disabled, so only the pull-down refresh gesture is offered.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // index is the item's place in the swipe menu; creator adds a single delete item,
                // which is index 0.
                switch (index) {
                    case 0: // delete
                        // 删除该条计划
                        showDialog(null);
                        // position is the row in visitPlans, passed as an Integer array that
                        // DeletePlanTask unpacks; its finishLoading closes the dialog.
                        new DeletePlanTask().execute(new Integer[]{position});
                        break;
                }
            }
        });

        emptyView = findViewById(R.id.view_empty);

        TextView tipView = (TextView) findViewById(R.id.tv_tip);
        tipView.setText(R.string.no_data_tip_1);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries from the empty view; loadMore only fetches when page is still 0 or
                // hasMore is set, otherwise it shows a tip and closes the dialog.
                showDialog(null);
                loadMore();
            }
        });

        refreshList();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_LIST);

        refreshReceiver = new RefreshReceiver();
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        showDialog(null);
        // Posted with no delay, so the page reset and fetch run on a later turn of the main queue.
        // hasMore is left alone because page 0 alone is enough for loadMore to fetch.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 0;
                // Stores the time that finishLoading later shows on the list header.
                RefreshTime.setRefreshTime(getApplicationContext());

                loadMore();
            }
        }, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.iv_set_title_right:
                Intent it = new Intent();
                it.setClass(this, AddVisitPlanActivity.class);
                // The same request code is checked in onActivityResult to decide whether to
                // reload.
                startActivityForResult(it, REQUEST_CODE_ADD_PLAN);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    public static final int REQUEST_CODE_ADD_PLAN = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the add-plan request reloads from page 0; a cancelled add leaves the
        // list as it is.
        if ((requestCode == REQUEST_CODE_ADD_PLAN) && (resultCode == RESULT_OK)) {
            // 成功添加计划，刷新列表
            refreshList();
        }
    }

    @Override
    public void onRefresh() {
        // Called by the list on pull-down. Besides resetting page, it sets hasMore so a fetch is
        // allowed even after a short previous page.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 0;
                hasMore = true;
                RefreshTime.setRefreshTime(getApplicationContext());

                loadMore();
            }
        }, 0);
    }

    private void loadMore() {
        // Page 0 always fetches. Later pages fetch only while the previous reply was full: a last
        // reply of 10 fetches, while 4 shows the no-more-data tip and stops the spinners.
        if (hasMore || (page == 0)) {
            new LoadVisitListTask().execute();
        } else {
            ToolUtils.showTip(this, R.string.no_more_data);
            finishLoading();
        }
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stays on page 0 while nothing is loaded so the reply replaces the list;
                // otherwise it advances one page before the fetch check.
                if (visitPlans.isEmpty()) {
                    page = 0;
                } else {
                    page++;
                }

                loadMore();
            }
        }, 0);
    }

    /**
     * 加载结束后刷新所有组件
     */
    final void finishLoading() {
        // Called after loads, deletes and a refused loadMore so that both list spinners stop and
        // the dialog closes.
        listView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        listView.stopRefresh();
        listView.stopLoadMore();
        dismissDialog();
    }

    public void showDialog(String tip) {
        loadingDialog = LoadingDialog.getInstance(this, tip);
        loadingDialog.show();
    }

    public void dismissDialog() {
        // Null only before the first showDialog call.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // 列表项侧滑菜单样式
    public SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());

            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                    0x25)));
            // set item width
            deleteItem.setWidth(MenuUtils.dp2px(90, BaseActivity.getActivity()));
            // set a icon
            deleteItem.setIcon(R.drawable.icon_delete);
            // The click listener switches on the item's index, not on this id.
            deleteItem.setId(1);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    @Override
    public void onSwitch(ShopListAdapter.ViewHolder holder, int position, boolean isChecked) {
        showDialog(null);
        new SwitchPlanTask(holder, position, isChecked).execute();
    }

    /**
     * 拉取拜访列表
     */
    private final class LoadVisitListTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            // Requests the visit list for the current user's id; the reply string goes to
            // onPostExecute on the main thread.
            return HttpUtil.getVisitList(TgApplication.getCurrentUser().getId());
        }

        @Override
        protected void onPostExecute(Object result) {
            String res = (String) result;
            super.onPostExecute(res);
            try {
                JSONObject resObj = new JSONObject(res);
                // 0 means success. Any other value shows the server message and leaves visitPlans
                // untouched.
                int ret = resObj.optInt("result");
                String msg = resObj.optString("message");
                if (ret == 0) {
                    List<VisitPlan> recordList = new ArrayList<>();
                    // A missing recordList throws JSONException, which the catch below turns into
                    // a network-exception tip.
                    JSONArray recordListObj = resObj.getJSONArray("recordList");
                    for (int i = 0; i < recordListObj.length(); i++) {
                        VisitPlan visitPlan = new VisitPlan();
                        JSONObject recordItem = recordListObj.getJSONObject(i);
                        visitPlan.id = recordItem.optInt("id");
                        visitPlan.name = recordItem.optString("name");
                        visitPlan.status = recordItem.optInt("status");
                        visitPlan.imgUrl = recordItem.optString("thumbnail");

                        // getString followed by re-parsing lets the field be a string holding a
                        // JSON array. A missing or unparsable field throws and drops the whole
                        // reply into the catch.
                        JSONArray orgnList = new JSONArray(recordItem.getString("orgnList"));
                        for (int j = 0; j < orgnList.length(); j++) {
                            JSONObject orgn = orgnList.getJSONObject(j);
                            OrganizeInfo2 orgInfo = new OrganizeInfo2();
                            orgInfo.setId(orgn.optInt("id"));
                            orgInfo.setOrgnName(orgn.optString("name"));
                            visitPlan.orgnList.add(orgInfo);
                        }
                        JSONArray deviceList = new JSONArray(recordItem.getString("deviceList"));
                        for (int j = 0; j < deviceList.length(); j++) {
                            JSONObject device = deviceList.getJSONObject(j);
                            DeviceInfo deviceInfo = new DeviceInfo();
                            deviceInfo.setId(device.optInt("id"));
                            deviceInfo.setDeviceName(device.optString("name"));
                            // Joins the node id and the channel, so node id N1 with channel 2
                            // becomes N1_2.
                            deviceInfo.setNodeId(device.optString("nodeId")
                                    + "_"
                                    + device.optInt("channel"));
                            visitPlan.deviceList.add(deviceInfo);
                        }
                        JSONArray times = new JSONArray(recordItem.getString("times"));
                        for (int j = 0; j < times.length(); j++) {
                            PlanTime planTime = new PlanTime();
                            // The id is the entry's index in times, not a value from the server.
                            planTime.id = j;
                            // 取前面5位
                            if (!TextUtils.isEmpty(times.optString(j))
                                    && (times.optString(j).length() >= 5)) {
                                planTime.time = times.optString(j).substring(0, 5);
                            }
                            visitPlan.times.add(planTime);
                        }
                        recordList.add(visitPlan);
                    }
                    // A full page of PAGE_COUNT records means another page may exist.
                    hasMore = recordList.size() == PAGE_COUNT;
                    // A reply for page 0 replaces the old rows instead of adding to them.
                    if (page == 0) {
                        visitPlans.clear();
                    }
                    visitPlans.addAll(recordList);
                    adapter.setVisitPlanList(visitPlans);
                    // The empty view follows the merged list, not just this reply.
                    emptyView.setVisibility(visitPlans.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    ToolUtils.showTip(ShopVisitActivity.this, msg, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToolUtils.showTip(ShopVisitActivity.this, R.string.network_exception);
            }
            // Runs after success, a server error or a parse failure, so the spinners and dialog
            // never stay up.
            finishLoading();
        }
    }

    /**
     * 切换计划状态
     */
    private final class SwitchPlanTask extends AsyncTask {

        private ShopListAdapter.ViewHolder holder;
        private int position;
        private boolean isChecked;

        @Override
        protected Object doInBackground(Object... params) {
            // position indexes visitPlans; the status is sent as 1 when checked and 0 otherwise.
            return HttpUtil.switchPlan(
                    TgApplication.getCurrentUser().getId(),
                    visitPlans.get(position).id,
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
                    // The row's views and the in-memory status are updated together so that
                    // rebinding the row shows the same state.
                    if (isChecked) {
                        holder.status.setText(getString(R.string.status_open));
                        holder.status.setTextColor(getResources().getColor(R.color.text_green));
                        visitPlans.get(position).status = 1;
                        ToolUtils.showTip(ShopVisitActivity.this, R.string.open_success);
                    } else {
                        holder.status.setText(getString(R.string.status_close));
                        holder.status.setTextColor(getResources().getColor(R.color.red));
                        visitPlans.get(position).status = 0;
                        ToolUtils.showTip(ShopVisitActivity.this, R.string.close_success);
                    }
                } else {
                    // A rejected change puts the switch back to its previous state before the
                    // message is shown.
                    revertSwitch();
                    ToolUtils.showTip(ShopVisitActivity.this, msg, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToolUtils.showTip(ShopVisitActivity.this, R.string.network_exception);
                revertSwitch();
            }

            // Only the dialog from onSwitch is closed, because this task never starts the list's
            // spinners.
            dismissDialog();
        }

        SwitchPlanTask(ShopListAdapter.ViewHolder holder, int position, boolean isChecked) {
            this.holder = holder;
            this.position = position;
            this.isChecked = isChecked;
        }

        /**
         * Detaching the listener first stops the rollback from calling onSwitch and sending
         * another request. A fresh adapter listener is then attached for the same holder and
         * position.
         */
        private void revertSwitch() {
            holder.statusSwitch.setOnCheckedChangeListener(null);
            holder.statusSwitch.setChecked(!isChecked);
            holder.statusSwitch.setOnCheckedChangeListener(adapter.new MyOnCheckedChangeListener(holder, position));
        }

    }

    /**
     * 删除计划
     */
    final class DeletePlanTask extends AsyncTask {
        /**
         * Set in doInBackground and read in onPostExecute to find the row to remove.
         */
        int position;

        @Override
        protected Object doInBackground(Object... params) {
            // The Integer array given to execute arrives as the varargs array itself, so this cast
            // recovers it.
            position = ((Integer[]) params)[0];
            return HttpUtil.deletePlan(
                    TgApplication.getCurrentUser().getId(),
                    visitPlans.get(position).id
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
                    // 删除成功，刷新列表
                    visitPlans.remove(visitPlans.get(position));
                    adapter.setVisitPlanList(visitPlans);
                }
                // The server message is shown for both success and failure.
                ToolUtils.showTip(ShopVisitActivity.this, msg, true);

                emptyView.setVisibility(visitPlans.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                ToolUtils.showTip(ShopVisitActivity.this, R.string.network_exception);
            }

            // Closes the dialog opened by the swipe-menu click.
            finishLoading();
        }

    }

    /**
     * Keeps the list in step with status changes made on the detail screen while this activity
     * stays alive.
     */
    private final class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_REFRESH_LIST.equals(intent.getAction())) {
                // Defaults to 0 when the extra is missing; only a plan with a matching id is
                // touched.
                int planId = intent.getIntExtra(EXTRA_PLAN_ID, 0);
                for (VisitPlan plan : visitPlans) {
                    if (plan.id == planId) {
                        // Flips the stored status instead of reading a new value, which matches
                        // the one broadcast sent after each successful switch. Only the first
                        // matching plan is changed.
                        plan.status = plan.status == 0 ? 1 : 0;
                        adapter.setVisitPlanList(visitPlans);
                        break;
                    }
                }
            }

        }

    }

}
