/*
 * Shows the current user's store count, camera count and camera online rate in three animated
 * number views, and hosts an organize fragment below them. A status request is queued one second
 * after creation and again on each pull-down. StoreStatusThread sends the reply string to the
 * handler as message 3, and parseStoreStatusData then fills the views. The favorites and search
 * screens are opened for a result, so that a changed favorites list can make the organize fragment
 * refresh.
 */
package com.tg.chainstore.activity.store;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.OrganizeFragment;
import com.tg.chainstore.activity.TabFragment;
import com.tg.chainstore.json.storestatus.StoreStatusRoot;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.DefaultThreadPool;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.PullToRefreshView;
import com.tg.chainstore.view.risenumber.RiseNumberTextView;

public class CameraFragment extends TabFragment implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    LinearLayout organizeContainer;
    OrganizeFragment organizeFragment;
    PullToRefreshView refreshView;
    private RiseNumberTextView storeCountView;// 门店数量
    private RiseNumberTextView monitorPointView;// 监控点数量
    private RiseNumberTextView onlineRateView;// 在线率

    /**
     * Bound to the looper of the thread that creates the fragment, so replies posted from pool
     * threads are handled there and may update views. Message 3 carries the raw reply from
     * StoreStatusThread, which may be null.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    String result = (String) msg.obj;
                    parseStoreStatusData(result);
                    // Ends the pull-down spinner whether or not parsing succeeded; the 5 second
                    // fallback in onHeaderRefresh may call this a second time.
                    refreshView.onHeaderRefreshComplete();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted to the handler so that it runs one second later on the handler's thread;
        // getStoreStatus only queues the network work.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                getStoreStatus();
            }
        }, 1000);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_camera_page, null);
        storeCountView = (RiseNumberTextView) contentView.findViewById(R.id.tv_store_count);
        refreshView = (PullToRefreshView) contentView.findViewById(R.id.ptrv_store_status);
        refreshView.setOnHeaderRefreshListener(this);
        // Only pulling down is supported: there is no footer listener and the footer is hidden,
        // which is why onFooterRefresh is empty.
        refreshView.setOnFooterRefreshListener(null);
        refreshView.setFooterVisible(false);

        monitorPointView = (RiseNumberTextView) contentView.findViewById(R.id.tv_monitory_point);
        onlineRateView = (RiseNumberTextView) contentView.findViewById(R.id.tv_online_rate);
        TextView favoriteButton = (TextView) contentView.findViewById(R.id.tv_favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // 进入收藏页面
                Intent intent = new Intent(getActivity(), FavoriteActivity.class);
                // Request code 0 is shared with the search screen; onActivityResult tells the two
                // replies apart only by the favoriteList extra.
                startActivityForResult(intent, 0);
            }
        });
        TextView recentButton = (TextView) contentView.findViewById(R.id.tv_recent);
        recentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecentActivity.class);
                startActivity(intent);
            }
        });
        TextView searchButton = (TextView) contentView.findViewById(R.id.tv_search_store);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchStoreActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        organizeContainer = (LinearLayout) contentView.findViewById(R.id.ll_organize_container);
        organizeFragment = OrganizeFragment.newInstance(0, 0);
        // Each time the view is created, a new OrganizeFragment replaces whatever the container
        // held, using the activity's fragment manager.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.ll_organize_container, organizeFragment)
                .commit();
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FavoriteActivity adds the favoriteList extra only after a successful delete has set its
        // resultIntent, so the organize fragment is told to refresh only when a favorite was
        // removed.
        if (requestCode == 0 && data != null && data.getStringExtra("favoriteList") != null)
            organizeFragment.notiyf();
    }

    /**
     * The request is keyed by the current user, whose id StoreStatusThread sends as the account id.
     */
    public void getStoreStatus() {
        long userId = TgApplication.getCurrentUser().getId();
        DefaultThreadPool.getInstance().execute(new StoreStatusThread(userId));
    }

    public void parseStoreStatusData(String result) {
        // A null or empty reply, as from a failed request, shows the get-fail tip and leaves the
        // numbers as they were.
        if (TextUtils.isEmpty(result)) {
            ToolUtils.showTip(getActivity(), R.string.get_fail);
        } else {
            StoreStatusRoot statusRoot;
            try {
                statusRoot = new Gson().fromJson(result, StoreStatusRoot.class);
            } catch (JsonSyntaxException e) {
                statusRoot = null;
            }
            // A malformed reply, or one without a "datas" object, is a data exception.
            if (statusRoot == null || statusRoot.getDatas() == null) {
                ToolUtils.showTip(getActivity(), R.string.data_exception);
            } else {
                int offlineNum = statusRoot.getDatas().getOfflineCameraCount();
                int onlineNum = statusRoot.getDatas().getOnlineCameraCount();
                int storeNum = statusRoot.getDatas().getStoreCount();
                // 刷新ui
                monitorPointView.withNumber(offlineNum + onlineNum);
                monitorPointView.setDuration(1000);
                monitorPointView.start();

                // With no cameras the rate is set to 0 instead of dividing 0 by 0, which gives NaN
                // in float math. For example, 3 online and 1 offline give 300 / 4 = 75.0.
                if ((offlineNum + onlineNum) == 0)
                    onlineRateView.withNumber(0);
                else
                    onlineRateView.withNumber(((float) onlineNum * 100) / (float) (offlineNum + onlineNum));
                onlineRateView.setDuration(1000);
                onlineRateView.start();

                storeCountView.withNumber(storeNum);
                storeCountView.setDuration(1000);
                storeCountView.start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
    }

    /**
     * Starts a new request and schedules a completion after 5 seconds, so the spinner stops even
     * if no reply reaches the handler. A reply that arrives earlier completes the refresh first.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        getStoreStatus();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                refreshView.onHeaderRefreshComplete();
            }
        }, 5000);
    }

    /**
     * Handed to the thread pool as a Runnable, so run executes on a pool worker. The reply,
     * possibly null, goes back to the handler as message 3.
     */
    final class StoreStatusThread extends Thread {
        long accountId;

        StoreStatusThread(long id) {
            this.accountId = id;
        }

        @Override
        public final void run() {
            super.run();
            String resultStr = HttpUtil.getStoreStatus(accountId);
            handler.obtainMessage(3, resultStr).sendToTarget();
        }
    }
}
