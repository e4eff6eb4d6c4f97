/*
 * Fetches a batch of inspection recordings for the current user and lists them. Each row can play
 * the device live, play its recording from the recorded start time, or download its picture to
 * start a visit event. VisitImageLoadTask runs the request off the UI thread and, on success,
 * swaps the parsed records into imageList, which the adapter callbacks index by position. The
 * title's right button repeats the same load, and each load or download is framed by showDialog
 * and dismissDialog.
 */
package com.tg.chainstore.activity.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.activity.play.PlayVideoActivity3;
import com.tg.chainstore.adapter.AutoVisitListAdapter;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.entity.VisitShopImage;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.DownLoadUtil;
import com.tg.chainstore.utils.FileUtils;
import com.tg.chainstore.utils.RefreshTime;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.swipemenu.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AutoVisitActivity extends BaseActivity implements View.OnClickListener,
        AutoVisitListAdapter.OnItemButtonClickListener {

    private PullToRefreshSwipeMenuListView listView;
    private AutoVisitListAdapter adapter;
    /**
     * Row positions reported by the adapter are looked up here, so this must match what was last
     * passed to setImageList.
     */
    List<VisitShopImage> imageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_visit);
        ((ImageView) findViewById(R.id.iv_inner_title_left)).setOnClickListener(this);
        TextView centerText = ((TextView) findViewById(R.id.tv_inner_title_center));
        centerText.setText(R.string.shake_to_visit);
        TextView nextText = (TextView) findViewById(R.id.tv_inner_title_right);
        nextText.setText(R.string.next_visits);
        nextText.setOnClickListener(this);
        nextText.setVisibility(View.VISIBLE);
        adapter = new AutoVisitListAdapter(this, this);
        listView = ((PullToRefreshSwipeMenuListView) findViewById(R.id.mListView));
        listView.setAdapter(adapter);
        // Pull gestures are disabled, so reloading only happens through the right title button.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        loadVisitPictures();
    }

    private void loadVisitPictures() {
        showDialog(getString(R.string.get_visit_pic_tip));
        new VisitImageLoadTask().execute();
    }

    public void showDialog(String msg) {
        // The message and the 40000L value are passed to BaseActivity's showProgressDialog as is.
        showProgressDialog(false, msg, 40000L);
    }

    public void dismissDialog() {
        closeProgressDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_inner_title_right:
                loadVisitPictures();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClickPlay(int position) {
        // Builds a DeviceInfo from the record's device id, node id and name, with online and
        // status set to "yes" and "on", and passes it to the player.
        VisitShopImage shopImage = imageList.get(position);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setOnline("yes");
        deviceInfo.setDeviceStatus("on");
        deviceInfo.setDeviceId(shopImage.deviceId);
        deviceInfo.setNodeId(shopImage.deviceNodeId);
        deviceInfo.setDeviceName(shopImage.device_name);
        Intent intent = new Intent(this, PlayVideoActivity3.class);
        intent.putExtra("device_info", deviceInfo);
        startActivity(intent);
    }

    @Override
    public void onClickHistory(int position) {
        VisitShopImage shopImage = imageList.get(position);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setOnline("yes");
        deviceInfo.setDeviceStatus("on");
        deviceInfo.setDeviceId(shopImage.deviceId);
        deviceInfo.setNodeId(shopImage.deviceNodeId);
        deviceInfo.setDeviceName(shopImage.device_name);
        // Same device setup as onClickPlay; the only difference is the record's begintime passed
        // as EXTRA_PLAY_START_TIME.
        Intent intent = new Intent(getActivity(), PlayVideoActivity3.class);
        intent.putExtra("device_info", deviceInfo);
        intent.putExtra("EXTRA_PLAY_START_TIME", shopImage.begintime);
        startActivity(intent);
    }

    @Override
    public void onClickPic(final int position) {
        showDialog(getString(R.string.pic_buffering));
        // A fixed file name, so each download overwrites the previous picture; the path is final
        // so the callback can pass it on.
        final String fileName = FileUtils.getUserCachePath(this) + "/create_event.jpg";
        DownLoadUtil.download(imageList.get(position).fileUrl, fileName, new DownLoadUtil.DownloadCallback() {
            @Override
            public void onDownloadStart(int progress) {

            }

            @Override
            public void onDownloadProgress(int progress) {

            }

            @Override
            public void onDownloadEnd(int result) {
                // The dialog is dismissed first on every outcome; -1 and 0 each show their own
                // tip. Any other result opens CreateVisitEventActivity with the file path and an
                // OrganizeInfo2 holding the record's org id and name.
                dismissDialog();
                if (result == -1) {
                    ToolUtils.showTip(AutoVisitActivity.this, R.string.create_event_tip_4);
                } else if (result == 0) {
                    ToolUtils.showTip(AutoVisitActivity.this, R.string.create_event_tip_3);
                } else {
                    Intent intent = new Intent(AutoVisitActivity.this, CreateVisitEventActivity.class);
                    intent.putExtra("EXTRA_VISIT_SHOP_IMAGE_BITMAP", fileName);
                    OrganizeInfo2 organizeInfo = new OrganizeInfo2();
                    organizeInfo.setId(imageList.get(position).orgnId);
                    organizeInfo.setOrgnName(imageList.get(position).orgnName);
                    intent.putExtra("EXTRA_VISIT_SHOP", organizeInfo);
                    startActivity(intent);
                }
            }
        });
    }

    private final class VisitImageLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected final String doInBackground(String... params) {
            // Runs off the UI thread; the reply text goes to onPostExecute unparsed.
            return HttpUtil.randomInspectionPicture(TgApplication.getCurrentUser().getId());
        }

        @Override
        protected final void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null or malformed reply, or a missing recordList array, throws and shows the
                // network error tip without touching imageList.
                JSONObject jsonData = new JSONObject(result);
                int res = jsonData.optInt("result");
                String msg = jsonData.optString("message");
                if (res == 0) {
                    // Records are parsed into a new list first, so an exception partway through
                    // leaves the shown list unchanged.
                    List<VisitShopImage> images = new ArrayList<>();
                    JSONArray jsonArray = jsonData.getJSONArray("recordList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        VisitShopImage image = new VisitShopImage();
                        JSONObject jso = jsonArray.getJSONObject(i);
                        // optInt and optString give 0 or an empty string for missing fields, so a
                        // record with gaps is still parsed and added.
                        image.id = jso.optInt("id");
                        image.service_id = jso.optInt("service_id");
                        image.size = jso.optInt("size");
                        image.device_name = jso.optString("deviceName");
                        image.deviceId = jso.optInt("deviceId");
                        image.deviceNodeId = jso.optString("deviceNodeId");
                        image.begintime = jso.optString("begintime");
                        image.endtime = jso.optString("endtime");
                        image.recordType = jso.optInt("recordType");
                        image.fileName = jso.optString("fileName");
                        image.fileUrl = jso.optString("fileUrl");
                        image.orgnName = jso.optString("orgnName");
                        image.orgnId = jso.optInt("orgnId");
                        images.add(image);
                    }
                    imageList.clear();
                    imageList.addAll(images);
                    adapter.setImageList(imageList);
                    // An empty recordList still replaces the old list, then the no-data tip is
                    // shown.
                    if (imageList.isEmpty()) {
                        ToolUtils.showTip(AutoVisitActivity.this, R.string.no_data);
                    }
                } else {
                    ToolUtils.showTip(AutoVisitActivity.this, msg, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToolUtils.showTip(AutoVisitActivity.this, R.string.network_exception);
            }
            // These steps run after every outcome (success, server error or exception) and end by
            // dismissing the dialog.
            listView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
            listView.stopRefresh();
            listView.stopLoadMore();
            dismissDialog();
        }
    }
}
