/*
 * Shows recent entries, one row each, with a name and a time text taken directly from RecentInfo.
 * The list is held by reference: setLs swaps it and refreshes, while changes made through getLs
 * need an explicit notifyDataSetChanged.
 */
package com.tg.chainstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.entity.RecentInfo;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends BaseAdapter {

	Context context;
	List<RecentInfo> recentList;

	/**
	 * Starts with an empty list so getCount works before setLs is called.
	 */
	public RecentAdapter(Context context) {
		this(context, new ArrayList<RecentInfo>());
	}

	public RecentAdapter(Context context, List<RecentInfo> recentList) {
		this.recentList = recentList;
		this.context = context;
	}

	public List<RecentInfo> getLs() {
		return recentList;
	}

	public void setLs(List<RecentInfo> recentList) {
		this.recentList = recentList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return recentList.size();
	}

	@Override
	public Object getItem(int position) {
		return recentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecentHolder vh;
		if (convertView == null) {
			vh = new RecentHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.li_recent, null);
			vh.nameView = (TextView) convertView
					.findViewById(R.id.li_tv_recent_name);
			vh.timeView = (TextView) convertView
					.findViewById(R.id.li_tv_recent_time);
			convertView.setTag(vh);
		} else {
			vh = (RecentHolder) convertView.getTag();
		}

		// The time is shown exactly as RecentInfo stores it, with no formatting here.
		RecentInfo recent = recentList.get(position);
		vh.nameView.setText(recent.getName());
		vh.timeView.setText(recent.getTime());

		return convertView;
	}

	final class RecentHolder {
		TextView nameView;
		TextView timeView;
	}
}
