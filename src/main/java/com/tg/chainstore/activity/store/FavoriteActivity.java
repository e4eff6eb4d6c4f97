/*
 * Lists the current user's favorite stores. The star on each row adds or removes that favorite,
 * and tapping a row shows the store's cameras in a popup. Every network call runs off the main
 * thread and returns its reply to the handler under a message code: 789 for the list, 456 for add,
 * 123 for delete and 5 for cameras. Add and delete also send the store id in arg1. favoriteList is
 * the same object that the adapter reads, so the handler edits it and then notifies the adapter. A
 * successful delete sets resultIntent, which makes both back paths return the favoriteList extra
 * to the caller.
 */
package com.tg.chainstore.activity.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.entity.FavoriteInfo;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.json.devicelist.GsonDeviceRoot;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.DefaultThreadPool;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.ItemPopwindow;
import com.tg.chainstore.view.MyListView;
import com.tg.chainstore.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏夹
 * 
 *
 */
public class FavoriteActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    private PullToRefreshView pullView;
    private View emptyView;
    private FavoriteAdapter favoriteAdapter;
    /**
     * This is the same list object as favoriteAdapter.favorites from initData on, and it is only
     * changed inside the handler.
     */
    List<FavoriteInfo> favoriteList;
    /**
     * Narrowed from the user's long id because the favorite request threads take int ids.
     */
    private int userId;
    private LoadingDialog loadingDialog;
    /**
     * Stays null until a delete succeeds. The back handlers use that to decide whether to add the
     * favoriteList extra.
     */
    private Intent resultIntent;
    /**
     * Only one popup is kept; a new camera list replaces any popup still showing.
     */
    private ItemPopwindow popWindow;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json;
            switch (msg.what) {
                // The row is found by the store id the request was sent for (arg1), so a second
                // tap before this reply arrives does not change which row gets updated.
                case 456:// add favorite
                    json = (String) msg.obj;
                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // optInt returns 0 for a missing key, and 0 is the value treated as
                            // success below.
                            int result = jsonObject.optInt("result");
                            String message = jsonObject.optString("message");
                            if (result == 0) {
                                // Every row with that store id is marked, and its star redraws on
                                // the notify that follows.
                                for (FavoriteInfo info : favoriteList) {
                                    if (info.getId() == msg.arg1) {
                                        info.setFavorite(true);
                                    }
                                }
                                favoriteAdapter.notifyDataSetChanged();
                                emptyView.setVisibility(favoriteList.isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                ToolUtils.showTip(FavoriteActivity.this, message, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 123:// del favorite
                    json = (String) msg.obj;
                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int result = jsonObject.optInt("result");
                            String message = jsonObject.optString("message");
                            if (result == 0) {
                                // Records that the list lost a row; the back handlers report this
                                // to the caller.
                                resultIntent = new Intent();
                                // The update is skipped if the store's row left the list while
                                // the delete request was in flight.
                                int position = -1;
                                // The loop does not stop at a match, so if ids repeat, the last
                                // matching row is the one removed.
                                for (int i = 0; i < favoriteList.size(); i++) {
                                    if (favoriteList.get(i).getId() == msg.arg1) {
                                        position = i;
                                    }
                                }
                                if (position >= 0) {
                                    favoriteList.get(position).setFavorite(false);
                                    favoriteList.remove(position);
                                    favoriteAdapter.notifyDataSetChanged();
                                    emptyView.setVisibility(favoriteList.isEmpty() ? View.VISIBLE : View.GONE);
                                }
                            } else {
                                ToolUtils.showTip(FavoriteActivity.this, message, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 789:// favorite list
                    json = (String) msg.obj;
                    if (json != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int result = jsonObject.optInt("result");
                            String message = jsonObject.optString("message");
                            if (result == 0) {
                                // The list is rebuilt from scratch on each successful reply,
                                // keeping only the name, id and phone of each record.
                                favoriteList.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("recordList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    FavoriteInfo info = new FavoriteInfo();
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    info.setOrgnName(item.optString("orgnName"));
                                    info.setId(item.optInt("id"));
                                    info.setContactPhone(item.optString("contactPhone"));
                                    favoriteList.add(info);
                                }
                                favoriteAdapter.notifyDataSetChanged();
                                emptyView.setVisibility(favoriteList.isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                ToolUtils.showTip(FavoriteActivity.this, message, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Completes the pull-down once a reply string arrived, whether it parsed,
                        // failed or carried a non-zero result.
                        pullView.onHeaderRefreshComplete();
                    }
                    break;

                case 5:
                    // Closes the loading dialog opened by getDeviceList before parsing, so it goes
                    // away even when the device list comes back empty.
                    dissmissDialog();
                    String resultStr = (String) msg.obj;
                    // 解析json数据
                    List<DeviceInfo> devices = parseDeviceListJson(resultStr);

                    // Any open popup is dismissed first so that two never stack. A new popup is
                    // then shown, even for an empty device list.
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                        popWindow = null;
                    }
                    popWindow = new ItemPopwindow(FavoriteActivity.this, devices);
                    popWindow.showAtLocation((View) findViewById(R.id.ll_content), Gravity.BOTTOM, 0, 0);
                    break;

                default:
                    break;
            }
        }
    };

    // 展示装载对话框
    public void showDialog(String message) {
        // The field is replaced by whatever getInstance returns, and dissmissDialog closes only
        // the dialog held there.
        loadingDialog = LoadingDialog.getInstance(this, message);
        loadingDialog.show();
    }

    // 取消装载对话框
    public void dissmissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        emptyView = findViewById(R.id.view_empty);
        TextView emptyTextView = (TextView) findViewById(R.id.tv_tip);
        emptyTextView.setText(R.string.no_data_tip_1);
        emptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Tapping the empty-state tip starts a pull-down refresh from code, which gives
                // the user a retry.
                pullView.headerRefreshing();
            }
        });

        // initData must run before initView, which binds favoriteAdapter and reads favoriteList.
        initData();
        initTitle();
        initView();
    }

    public void initData() {
        userId = (int) TgApplication.getCurrentUser().getId();
        favoriteList = new ArrayList<FavoriteInfo>();
        favoriteAdapter = new FavoriteAdapter();
        favoriteAdapter.favorites = favoriteList;
    }

    public void initTitle() {
        ImageView backButton = (ImageView) findViewById(R.id.iv_inner_title_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Before any delete this returns RESULT_OK with an empty intent. After a delete it
                // adds the favoriteList extra, which makes CameraFragment refresh its organize
                // list.
                if (resultIntent == null) {
                    resultIntent = new Intent();
                } else {
                    resultIntent.putExtra("favoriteList", "favoriteList");
                }
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });
        TextView titleLabel = (TextView) findViewById(R.id.tv_inner_title_center);
        titleLabel.setText(R.string.favorites);
    }

    public void initView() {
        MyListView listView = (MyListView) findViewById(R.id.lv_favorite);
        pullView = (PullToRefreshView) findViewById(R.id.pullView);
        pullView.setOnHeaderRefreshListener(this);
        // Called after the listener is registered. The favorites request itself is only ever
        // started from onHeaderRefresh.
        pullView.headerRefreshing();

        listView.setAdapter(favoriteAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row ids are store ids, and the store id is sent as the organize id of the camera
                // request.
                getDeviceList(favoriteList.get(position).getId());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first down event of a back press, returning the same result as the
        // title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (resultIntent == null) {
                resultIntent = new Intent();
            } else {
                resultIntent.putExtra("favoriteList", "favoriteList");
            }
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void getDeviceList(int organizeId) {
        // The dialog stays up until message 5 arrives.
        showDialog(getString(R.string.loading));
        DefaultThreadPool.getInstance().execute(new CameraListTask(organizeId));
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Each refresh starts a new thread. Overlapping pulls each post their own 789 reply, and
        // each reply clears and refills the list.
        new FavoriteListThread(userId).start();
    }

    @SuppressLint("InflateParams")
    final class FavoriteAdapter extends BaseAdapter {
        List<FavoriteInfo> favorites;

        @Override
        public int getCount() {
            return favorites.size();
        }

        @Override
        public Object getItem(int position) {
            return favorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row position, not the store id; the store id comes from
            // getItem(position).getId().
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the view tag, so the child views are looked
            // up once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(FavoriteActivity.this).inflate(R.layout.li_favorite, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.li_tv_favorite_name);
                holder.favoriteView = (ImageView) convertView.findViewById(R.id.li_cb_favorite);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(favorites.get(position).getOrgnName());
            if (favorites.get(position).isFavorite()) {
                holder.favoriteView.setImageResource(R.drawable.favorited);
            } else {
                holder.favoriteView.setImageResource(R.drawable.unfavorite);
            }
            // A new listener is set on each bind, so a recycled star acts on the row it currently
            // shows.
            holder.favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The request carries the store's id, by which the reply handler finds its row.
                    if (favorites.get(position).isFavorite()) {
                        new DeleteFavoriteThread(userId, favorites.get(position).getId()).start();
                    } else {
                        new AddFavoriteThread(userId, favorites.get(position).getId()).start();
                    }
                }
            });
            return convertView;
        }

        final class ViewHolder {
            TextView nameView;
            ImageView favoriteView;
        }
    }

    final class FavoriteListThread extends Thread {
        int userId;

        FavoriteListThread(int id) {
            this.userId = id;
        }

        @Override
        public void run() {
            super.run();
            String resultStr = HttpUtil.selFavoriteStore(userId);
            handler.obtainMessage(789, resultStr).sendToTarget();
        }
    }

    final class AddFavoriteThread extends Thread {
        int userId;
        int storeId;

        AddFavoriteThread(int userId, int storeId) {
            this.userId = userId;
            this.storeId = storeId;
        }

        @Override
        public void run() {
            super.run();
            String resultStr = HttpUtil.addFavoriteStore(userId, storeId);
            // arg1 carries storeId back so that the handler marks the row the request was made
            // for.
            handler.obtainMessage(456, storeId, 0, resultStr).sendToTarget();
        }
    }

    final class DeleteFavoriteThread extends Thread {
        int userId;
        int storeId;

        DeleteFavoriteThread(int userId, int storeId) {
            this.userId = userId;
            this.storeId = storeId;
        }

        @Override
        public void run() {
            super.run();
            String resultStr = HttpUtil.delFavoriteStore(userId, storeId);
            // As with add, arg1 carries storeId so that case 123 can find and remove the matching
            // row.
            handler.obtainMessage(123, storeId, 0, resultStr).sendToTarget();
        }
    }

    /**
     * Unlike the favorite threads, this runs on the shared pool. A null reply still reaches case
     * 5, which closes the dialog.
     */
    final class CameraListTask implements Runnable {
        int organizeId;

        CameraListTask(int id) {
            this.organizeId = id;
        }

        @Override
        public final void run() {
            String resultStr = HttpUtil.getCameraByOrganize(organizeId);
            handler.obtainMessage(5, resultStr).sendToTarget();
        }
    }

    public List<DeviceInfo> parseDeviceListJson(String json) {
        List<DeviceInfo> devices;
        try {
            Gson gson = new Gson();
            // Gson returns null for a null or empty string, so getRecordList then throws and the
            // catch supplies the empty list.
            GsonDeviceRoot deviceRoot = gson.fromJson(json, GsonDeviceRoot.class);
            // A reply that fails to parse, or one without "recordList", gives an empty list.
            devices = deviceRoot.getRecordList();
            if (devices == null) {
                devices = new ArrayList<DeviceInfo>();
            }
        } catch (Exception e) {
            e.printStackTrace();
            devices = new ArrayList<DeviceInfo>();
        }
        return devices;
    }
}
