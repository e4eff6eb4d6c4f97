/*
 * Searches stores by keyword and lets the user favorite a result, call it, or open its camera
 * list. Each network request runs on DefaultThreadPool and posts its reply string to the handler
 * under a code: 1 for search, 5 for cameras, 456 to add a favorite and 123 to remove one. All view
 * changes therefore happen on the handler's thread. The adapter reports taps back through the
 * SearchCallBack methods. A favorite reply is applied to the row saved in selectedPosition, and
 * any successful one sets favoriteChanged, which back() reports to the caller.
 */
package com.tg.chainstore.activity.store;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.adapter.SearchStoreAdapter;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.json.devicelist.GsonDeviceRoot;
import com.tg.chainstore.json.searchstore.RecordList;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.DefaultThreadPool;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.ItemPopwindow;
import com.tg.chainstore.view.dialog.TelDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店搜索：按名称查找门店，可收藏或取消收藏；收藏有变化时返回"favoriteList"
 */
public class SearchStoreActivity extends BaseActivity implements SearchStoreAdapter.SearchCallBack {
    private EditText searchInput;
    private View clearButton;
    private SearchStoreAdapter adapter;
    /**
     * Cast to int once in onCreate and passed to every HttpUtil call.
     */
    private int userId;
    /**
     * Row whose favorite request is pending; onFavoriteClick sets it and the 456 or 123 reply
     * reads it.
     */
    private int selectedPosition;
    /** 收藏是否有变化 */
    private boolean favoriteChanged;
    /**
     * Replaced by every search or camera request; dissmissDialog closes only the latest one, and
     * favorite requests show none.
     */
    private LoadingDialog loadingDialog;
    private ItemPopwindow popWindow;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply arrives as a String in msg.obj; the favorite branch checks it for null.
            String json = (String) msg.obj;
            switch (msg.what) {
                case 1:// search result
                    dissmissDialog();
                    // parseStores never returns null, so an empty list alone decides whether the
                    // "none found" tip is shown.
                    List<RecordList> stores = parseStores(json);
                    adapter.setList(stores);
                    if (stores.isEmpty()) {
                        ToolUtils.showTip(SearchStoreActivity.this, R.string.search_store_none);
                    }
                    break;
                case 456:// add favorite
                case 123:// del favorite
                    // A missing reply gives a generic failure tip and leaves the row's mark
                    // unchanged.
                    if (json == null) {
                        ToolUtils.showTip(SearchStoreActivity.this, R.string.get_fail);
                        break;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.optInt("result") == 0) {
                            favoriteChanged = true;
                            // Both codes share this branch: 456 sets the row's favorite mark to
                            // true and 123 sets it to false, so the check box follows the server's
                            // confirmation.
                            adapter.getList().get(selectedPosition).setFavChecked(msg.what == 456);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A nonzero result shows the server's message, and the row keeps its
                            // old mark.
                            ToolUtils.showTip(SearchStoreActivity.this, jsonObject.optString("message"), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5:// camera list of a store
                    dissmissDialog();
                    List<DeviceInfo> devices = parseDeviceListJson(json);
                    // Any open popup is closed first so only one camera list is on screen.
                    if (popWindow != null && popWindow.isShowing()) {
                        popWindow.dismiss();
                    }
                    // An empty or unparseable reply still opens the popup, with an empty device
                    // list.
                    popWindow = new ItemPopwindow(SearchStoreActivity.this, devices);
                    popWindow.showAtLocation((View) findViewById(R.id.ll_search_store_main), Gravity.BOTTOM, 0, 0);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_store);
        userId = (int) TgApplication.getCurrentUser().getId();

        findViewById(R.id.iv_search_store_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        searchInput = (EditText) findViewById(R.id.et_search_store);
        clearButton = findViewById(R.id.iv_clear_search);
        // Hidden at start because the box starts empty. afterTextChanged then shows it whenever
        // text is present and hides it again after the clear button empties the box.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs the same search as the button; returning true
                // consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_search_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        adapter = new SearchStoreAdapter(this, this);
        ((ListView) findViewById(R.id.lv_search_store)).setAdapter(adapter);
    }

    private void search() {
        ToolUtils.hideKeyBoard(this);
        // The keywords are trimmed, and an empty keyword is still sent.
        final String keywords = searchInput.getText().toString().trim();
        loadingDialog = LoadingDialog.getInstance(this, getString(R.string.loading));
        loadingDialog.show();
        DefaultThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; sendToTarget hands the reply to the handler under code 1.
                handler.obtainMessage(1, HttpUtil.findStore(userId, 0, keywords)).sendToTarget();
            }
        });
    }

    private void dissmissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** 解析搜索结果的recordList，出错时为空列表 */
    private List<RecordList> parseStores(String json) {
        List<RecordList> stores = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A nonzero result shows the server's message and leaves stores null, which becomes an
            // empty list below.
            if (jsonObject.optInt("result") != 0) {
                ToolUtils.showTip(this, jsonObject.optString("message"), true);
            } else {
                // Only the recordList array goes to Gson, and a TypeToken supplies the element
                // type that a plain List class would lose; any exception here is caught below.
                stores = new Gson().fromJson(jsonObject.getJSONArray("recordList").toString(),
                        new TypeToken<List<RecordList>>() {
                        }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stores == null ? new ArrayList<RecordList>() : stores;
    }

    /**
     * Maps the whole reply onto GsonDeviceRoot and takes its recordList; a parse error or absent
     * list gives an empty list.
     */
    private List<DeviceInfo> parseDeviceListJson(String json) {
        List<DeviceInfo> devices = null;
        try {
            devices = new Gson().fromJson(json, GsonDeviceRoot.class).getRecordList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devices == null ? new ArrayList<DeviceInfo>() : devices;
    }

    @Override
    public void onItemSelect(int position) {
        // The store id is read here on the activity's thread, before the request is queued.
        final int storeId = adapter.getList().get(position).getId();
        loadingDialog = LoadingDialog.getInstance(this, getString(R.string.loading));
        loadingDialog.show();
        DefaultThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(5, HttpUtil.getCameraByOrganize(storeId)).sendToTarget();
            }
        });
    }

    @Override
    public void onCallClick(int position) {
        // The dialer opens only after the user confirms in TelDialog; ACTION_DIAL fills in the
        // number without placing the call.
        final String phone = adapter.getList().get(position).getContactPhone();
        new TelDialog(this, getString(R.string.tip_call_title), phone) {
            @Override
            public void configmYes() {
                super.configmYes();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }.show();
    }

    /** isChecked是要设成的收藏状态 */
    @Override
    public void onFavoriteClick(int position, final boolean isChecked) {
        // Saved before the request is queued so the reply updates the row that was tapped.
        selectedPosition = position;
        final int storeId = adapter.getList().get(position).getId();
        DefaultThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (isChecked) {
                    handler.obtainMessage(456, HttpUtil.addFavoriteStore(userId, storeId)).sendToTarget();
                } else {
                    handler.obtainMessage(123, HttpUtil.delFavoriteStore(userId, storeId)).sendToTarget();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through back() too, so the changed-favorites extra is never
        // lost.
        back();
    }

    /** 收藏有变化时带上"favoriteList"，CameraFragment据此刷新收藏标记 */
    private void back() {
        Intent intent = new Intent();
        if (favoriteChanged) {
            intent.putExtra("favoriteList", "favoriteList");
        }
        // RESULT_OK is set in both cases; only the extra tells the caller whether favorites
        // changed.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
