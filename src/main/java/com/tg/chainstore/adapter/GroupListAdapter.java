/*
 * Shows one row per Group, each with a name label and a nested ListView of that group's users.
 * Each row owns a UserInfoListAdapter that shares the adapter's selectListener. The inner list is
 * resized to fit its rows after binding.
 */
package com.tg.chainstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.entity.Group;
import com.tg.chainstore.utils.ToolUtils;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private Context context;

	private List<Group> groups;

	private UserInfoListAdapter.SelectListener selectListener;

	public GroupListAdapter(Context context, UserInfoListAdapter.SelectListener selectListener) {
		this.context = context;
		this.selectListener = selectListener;
	}

	public void setListData(List<Group> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, before setListData is called, counts as zero rows.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int i) {
		return groups == null ? null : groups.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (null == view) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_group2, null);
			holder = new ViewHolder(view);
			// The inner user adapter is created only when a row is inflated, and is reused
			// whenever that row view is recycled for another group.
			holder.userAdapter = new UserInfoListAdapter(context, selectListener);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// An empty or null groupName falls back to a fixed label.
		holder.nameView.setText(TextUtils.isEmpty(groups.get(i).groupName) ? "全部" : groups.get(i).groupName);
		holder.userAdapter.userInfos = groups.get(i).userList;
		// The adapter is set again after its userInfos is replaced, so the recycled inner list
		// reads the new group's users.
		holder.listView.setAdapter(holder.userAdapter);
		// This runs after the adapter is set, so the height is computed from this group's rows.
		ToolUtils.setListViewHeightBasedOnChildren2(holder.listView);
		return view;
	}

	public static class ViewHolder {

		TextView nameView;
		
		ListView listView;

		UserInfoListAdapter userAdapter;
		
		public ViewHolder(View v) {
			nameView = (TextView) v.findViewById(R.id.textView);
			listView = (ListView) v.findViewById(R.id.mListView);
		}
	}

}
