/*
 * Shows the current account's recently played stores from the local database, after purging
 * expired records, and opens the player for a tapped record. The records field and the adapter's
 * list must stay in step, because taps read records by position. The clear action deletes the
 * account's rows, queries again, and puts the new list into both.
 */
package com.tg.chainstore.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.activity.play.PlayVideoActivity3;
import com.tg.chainstore.adapter.RecentAdapter;
import com.tg.chainstore.db.DatabaseHelper;
import com.tg.chainstore.db.RecentDao;
import com.tg.chainstore.entity.RecentInfo;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.view.dialog.ConfirmDialog;

import java.util.List;

/**
 * 最近记录
 * 
 *
 */
public class RecentActivity extends BaseActivity {
    ImageView backButton;
    private View emptyView;
    private DatabaseHelper dbHelper;
    private List<RecentInfo> records;
    private RecentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);

        // initData loads the records and builds the adapter before initView binds them and sets
        // the empty view's visibility.
        initData();
        initTitle();
        initView();
    }

    public void initData() {
        dbHelper = DatabaseHelper.getInstance(this);
        // 清除过期记录
        RecentDao.clearOvertimeRecord(dbHelper);
        // 获取当前用户的最近记录
        records = RecentDao.getRecentStore(dbHelper, TgApplication.getCurrentUser().getAccName());
        adapter = new RecentAdapter(this, records);
    }

    public void initTitle() {
        backButton = (ImageView) findViewById(R.id.iv_inner_title_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        TextView titleLabel = (TextView) findViewById(R.id.tv_inner_title_center);
        titleLabel.setText(R.string.recent);
        TextView clearButton = (TextView) findViewById(R.id.tv_inner_title_right);
        clearButton.setText(R.string.clear);
        clearButton.setTextColor(getResources().getColor(R.color.gray_6));
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Rows are deleted only inside confirmYes, after the user confirms.
                new ConfirmDialog(RecentActivity.this, getString(R.string.tip), getString(R.string.clear_recent_record)) {
                    @Override
                    public void confirmYes() {
                        super.confirmYes();
                        RecentDao.deleteAllRecord(dbHelper, TgApplication.getCurrentUser().getAccName());
                        // The list is queried again and assigned to both records and the adapter,
                        // so later taps index the same list the adapter shows.
                        records = RecentDao.getRecentStore(dbHelper, TgApplication.getCurrentUser().getAccName());
                        adapter.setLs(records);
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }.show();
            }
        });
        clearButton.setVisibility(View.VISIBLE);
    }

    public void initView() {
        ListView listView = (ListView) findViewById(R.id.lv_recent);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RecentActivity.this, PlayVideoActivity3.class);
                DeviceInfo info = new DeviceInfo();
                info.setDeviceName(records.get(position).getName());
                // The node id joins the two ids with an underscore: nid 12 and cid 3 give 12_3.
                info.setNodeId(records.get(position).getNid() + "_" + records.get(position).getCid());
                // Online and status are set to fixed values here rather than read from the record
                // before the player opens.
                info.setOnline("yes");
                info.setDeviceStatus("on");

                intent.putExtra("device_info", info);
                startActivity(intent);
            }
        });
        // 设置没有记录时的显示提示
        emptyView = findViewById(R.id.view_empty);
        TextView emptyTextView = (TextView) findViewById(R.id.tv_tip);
        emptyTextView.setText(R.string.no_data_recent);
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

}
