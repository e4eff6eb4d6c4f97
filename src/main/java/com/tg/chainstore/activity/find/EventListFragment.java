/*
 * Shows one paged list of visit events, fetched with the current user's id sent as handlerId when
 * the list type is 1 and as accountId otherwise. Pull-to-refresh and taps on the empty-view tip go
 * through refreshData, which resets pageIndex to 0. Pull-up goes through onLoadMore, which moves
 * pageIndex forward. Both post to the main-thread handler, which starts an EventListTask. The task
 * fetches the page in the background; on the main thread it then stops the refresh indicators,
 * parses the JSON reply, and either replaces the events list (page 0) or adds to it before handing
 * it to the adapter.
 */
package com.tg.chainstore.activity.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.adapter.EventListAdapter;
import com.tg.chainstore.entity.EventType;
import com.tg.chainstore.entity.UserInfo;
import com.tg.chainstore.entity.VisitEvent;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.request.GetEventListRequest;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.RefreshTime;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.chainstore.view.swipemenu.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept for the constructor that takes a list type; the type also goes into the arguments, so a
 * fragment the system re-creates through the no-argument constructor gets it back in onCreate.
 */
@SuppressLint("ValidFragment")
public class EventListFragment extends Fragment implements IXListViewListener {
    /**
     * Page size sent with each request; a reply with exactly this many records is taken to mean
     * another page may follow.
     */
    public static final int PAGE_COUNT = 10;

    private EventListAdapter adapter;
    private PullToRefreshSwipeMenuListView listView;
    private View contentView;
    private View emptyView;
    private LoadingDialog loadingDialog;
    private Context context;
    /**
     * Chooses which request field carries the current user's id in EventListTask: 1 means
     * handlerId, anything else accountId. Set by the constructor and restored from the arguments
     * in onCreate.
     */
    private int listType;

    private Handler handler;
    /**
     * Every event loaded so far, in page order; it is passed to the adapter after each successful
     * page, and row position p opens events.get(p - 1).
     */
    private ArrayList<VisitEvent> events = new ArrayList<VisitEvent>();

    /**
     * Set after each successful page: true only when that page came back full.
     */
    private boolean hasMore;

    /**
     * Zero-based page number of the last page requested; refreshData sets it to 0 and onLoadMore
     * moves it forward.
     */
    private int pageIndex = 0;

    public EventListFragment() {
    }

    @SuppressLint("ValidFragment")
    public EventListFragment(int type) {
        super();
        this.listType = type;
        Bundle args = new Bundle();
        args.putInt("listType", type);
        setArguments(args);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Row positions are one ahead of events, so position 0 has no event and is ignored;
            // for example, position 3 opens events.get(2).
            if (position != 0) {
                Intent intent = new Intent(context, EventDetailActivity.class);
                // Result comes back to the hosting activity under REQUEST_DEAL_EVENT, not to this
                // fragment.
                intent.putExtra("EXTRA_VISIT_EVENT", events.get(position - 1));
                ((Activity) context).startActivityForResult(intent, EventCenterActivity.REQUEST_DEAL_EVENT);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            listType = getArguments().getInt("listType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation. If it is still attached to an earlier
        // container it is detached first, because Android refuses to add a view that already has a
        // parent.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.fragment_pic_list, container, false);
        }

        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list, adapter and empty-view tip are wired here, and then the first page is loaded
        // with the loading dialog shown.
        handler = new Handler();
        adapter = new EventListAdapter(context);
        listView = (PullToRefreshSwipeMenuListView) contentView.findViewById(R.id.img_list);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(itemClickListener);

        emptyView = contentView.findViewById(R.id.view_empty);
        TextView tv = (TextView) contentView.findViewById(R.id.tv_tip);
        tv.setText(R.string.no_data_tip_1);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshListShowDialog();
            }
        });

        refreshListShowDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoadMore() {
        // Posted with no delay, so the work runs on the main thread after the list's own callback
        // has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With nothing loaded yet, load-more asks for page 0; otherwise it asks for the
                // next page. Example: with 20 events and pageIndex 1, pageIndex becomes 2 and is
                // fetched only if the last page was full. After a short page the tip is shown and
                // the indicators are stopped.
                if (events.isEmpty()) {
                    pageIndex = 0;
                } else {
                    pageIndex++;
                }
                if (hasMore || pageIndex == 0) {
                    //  加载更多
                    new EventListTask().execute();
                } else {
                    ToolUtils.showTip(context, R.string.no_more_data);
                    finishRefreshing();
                }

            }
        }, 0);
    }

    public void refreshListShowDialog() {
        showDialog(null);
        refreshData();
    }

    private void refreshData() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Records the refresh time that finishRefreshing later sets on the list.
                RefreshTime.setRefreshTime(context);
                // Back to the first page, so the condition below holds and a successful reply
                // replaces the whole list.
                pageIndex = 0;
                if (hasMore || pageIndex == 0) {
                    //  加载更多
                    new EventListTask().execute();
                } else {
                    ToolUtils.showTip(context, R.string.no_more_data);
                    finishRefreshing();
                }

            }
        }, 0);
    }

    /**
     * Called at the start of every reply, so the pull indicators and loading dialog are stopped
     * whatever the reply holds.
     */
    private void finishRefreshing() {
        listView.setRefreshTime(RefreshTime.getRefreshTime(context));
        listView.stopRefresh();
        listView.stopLoadMore();
        this.dismissDialog();
    }

    /**
     * Runs one page request: doInBackground builds and sends it off the main thread, and
     * onPostExecute parses the reply on the main thread. A new instance is needed for every
     * request, as an AsyncTask executes only once.
     */
    private final class EventListTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {

            GetEventListRequest request = new GetEventListRequest();

            // List type 1 puts the current user's id in handlerId, and any other type puts it in
            // accountId; the other field is sent as "0".
            if (EventListFragment.this.listType == 1) {
                request.handlerId = "" + TgApplication.getCurrentUser().getId();
                request.accountId = "0";
            } else {
                request.accountId = "" + TgApplication.getCurrentUser().getId();
                request.handlerId = "0";
            }

            request.pageNum = pageIndex;
            request.pageSize = PAGE_COUNT;

            return HttpUtil.getEventList(request);
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = (String) o;
            super.onPostExecute(result);

            finishRefreshing();

            try {
                JSONObject obj = new JSONObject(result);
                int ret = obj.optInt("result");
                String message = obj.optString("message");

                // Result 0 means success; any other value shows the reply's message as a tip.
                if (ret == 0) {//  获取成功
                    List<VisitEvent> list = new ArrayList<VisitEvent>();
                    JSONArray arr = obj.getJSONArray("recordList");
                    for (int i = 0; i < arr.length(); i++) {
                        VisitEvent event = new VisitEvent();
                        JSONObject eventObj = arr.getJSONObject(i);

                        event.id = eventObj.optInt("id");
                        event.accountId = eventObj.optInt("accountId");
                        event.content = eventObj.optString("context");

                        // handlers and types arrive as JSON text inside each record and are parsed
                        // a second time. If either is missing, optString gives an empty string and
                        // the JSONArray constructor throws, so the catch below drops the whole
                        // page.
                        JSONArray handlers = new JSONArray(eventObj.optString("handlers"));

                        for (int j = 0; j < handlers.length(); j++) {
                            JSONObject userInfo = handlers.getJSONObject(j);
                            UserInfo user = new UserInfo();

                            user.setId(userInfo.optInt("accountId"));
                            user.setAccNickName(userInfo.optString("accNickName"));
                            user.setAccName(userInfo.optString("accName"));

                            event.handlers.add(user);
                        }

                        event.fileId = eventObj.optString("fileId");
                        event.orgnId = eventObj.optInt("orgnId");
                        event.orgnName = eventObj.optString("orgnName");
                        event.fileUrl = eventObj.optString("fileUrl");
                        event.remark = eventObj.optString("remark");
                        event.status = eventObj.optInt("status");
                        JSONArray types = new JSONArray(eventObj.optString("types"));

                        for (int j = 0; j < types.length(); j++) {
                            JSONObject typeObj = types.getJSONObject(j);
                            EventType eventType = new EventType();

                            eventType.id = typeObj.optInt("typeId");
                            eventType.typeName = typeObj.optString("typeName");

                            event.typeList.add(eventType);
                        }

                        event.createTime = eventObj.optString("createTime");


                        // Each event records which list it came from, using this fragment's list
                        // type.
                        event.eventType = listType;
                        list.add(event);
                    }

                    // A full page of 10 records allows another load-more; a page of 7 marks the
                    // last page.
                    hasMore = list.size() == PAGE_COUNT;
                    // Page 0 comes from a refresh, so the old list is dropped instead of being
                    // extended.
                    if (pageIndex == 0)//  清空数据
                        events.clear();

                    events.addAll(list);
                    adapter.setEventList(events);

                    // The empty view appears only when no event is loaded after this page.
                    emptyView.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);

                } else {
                    ToolUtils.showTip(context, message, true);
                    // The failed page is not skipped: the next load-more asks for it again.
                    if (pageIndex > 0) {
                        pageIndex--;
                    }
                }


            } catch (JSONException e) {
                // An unparsable reply is treated like a failed page: a network tip is shown and
                // the page number rolls back as in the error branch.
                e.printStackTrace();
                ToolUtils.showTip(context, R.string.network_exception);
                if (pageIndex > 0) {
                    pageIndex--;
                }
            }
        }
    }

    /**
     * Uses getActivity(), so the fragment must be attached; each call keeps the latest dialog for
     * dismissDialog.
     */
    public void showDialog(String msg) {
        loadingDialog = LoadingDialog.getInstance(getActivity(), msg);
        loadingDialog.show();
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
