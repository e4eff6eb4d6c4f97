/*
 * Shows a full-width popup that lists the given devices. Each row shows the device name and a
 * checkbox that is checked only when the online value is exactly "yes". Tapping a row closes the
 * popup and starts PlayVideoActivity3, passing that device under the "device_info" extra. Clicking
 * the view with id text only closes the popup. The adapter reads the caller's list directly, by
 * position.
 */
package com.tg.chainstore.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.play.PlayVideoActivity3;
import com.tg.chainstore.json.devicelist.DeviceInfo;

import java.util.List;

/**
 * 底部弹出的监控点列表：每行显示名称与是否在线，点击一行即打开该监控点的播放页
 */
public class ItemPopwindow extends PopupWindow {

    public ItemPopwindow(final Activity activity, final List<DeviceInfo> devices) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_item, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, together with outside touch and a background drawable, lets a touch
        // outside or the back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        // Color 0 is fully transparent, but it still gives the window a background drawable, which
        // outside-touch dismissal relies on.
        setBackgroundDrawable(new ColorDrawable(0));

        ListView listView = (ListView) view.findViewById(R.id.lv_pop_item);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return devices.size();
            }

            @Override
            public Object getItem(int position) {
                return devices.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The item id is just the position.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when the list passes no recycled view; otherwise the
                // recycled row is refilled.
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.li_store_device, parent, false);
                }
                DeviceInfo device = devices.get(position);
                ((TextView) convertView.findViewById(R.id.li_tv_device_name)).setText(device.getDeviceName());
                ((CheckBox) convertView.findViewById(R.id.li_cb_device_online)).setChecked("yes".equals(device.getOnline()));
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                Intent intent = new Intent(activity, PlayVideoActivity3.class);
                // The DeviceInfo object itself is put in the intent, so it has to match one of
                // putExtra's parcelable or serializable overloads.
                intent.putExtra("device_info", devices.get(position));
                activity.startActivity(intent);
            }
        });
        view.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only closes the popup, without opening anything.
                dismiss();
            }
        });
    }
}
