/*
 * Backs a dropdown of strings in which each row has a label and a delete icon. Clicks are not
 * handled here; they are reported to the supplied Handler as Messages. A label click sends what =
 * 1 with the row index under "selectIndex", and a delete click sends what = 2 with it under
 * "deleteIndex". The options list is kept by reference, so the caller owns it.
 */
package com.tg.chainstore.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;

import java.util.ArrayList;

public class OptionsAdapter extends BaseAdapter {

	/**
	 * The initializer is replaced by the constructor argument, so a null argument makes getCount
	 * throw.
	 */
	private ArrayList<String> options = new ArrayList<String>();
	private Activity activity = null;
	private Handler handler;
	private boolean showDelete;

	public OptionsAdapter(Activity activity, Handler handler, ArrayList<String> options,
			boolean showDelete) {
		this.activity = activity;
		this.handler = handler;
		this.options = options;
		this.showDelete = showDelete;
	}

	public int getCount() {
		return this.options.size();
	}

	public Object getItem(int position) {
		return options.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View v, ViewGroup parent) {
		OptionsHolder holder;
		if (v == null) {
			holder = new OptionsHolder();
			v = LayoutInflater.from(activity).inflate(
					R.layout.dropdown_account_item, null);
			holder.label = (TextView) v.findViewById(R.id.item_text);
			holder.deleteButton = (ImageView) v.findViewById(R.id.delImage);
			v.setTag(holder);
		} else {
			holder = (OptionsHolder) v.getTag();
		}
		
		// The visibility is set on every bind because a recycled row keeps whatever state it had
		// before.
		if (showDelete) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.GONE);
		}

		holder.label.setText(this.options.get(position));
		// Listeners are reattached on each bind so that a recycled row reports its current
		// position and not the position it was first bound to.
		holder.label.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("selectIndex", position);
				msg.setData(b);
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putInt("deleteIndex", position);
				msg.setData(b);
				msg.what = 2;
				handler.sendMessage(msg);
			}
		});

		return v;
	}

	final class OptionsHolder {
		TextView label;
		ImageView deleteButton;
	}
}
