/*
 * Shows a Stack of DeviceNodeInfo as rows, each row displaying the node's name. Rows follow Stack
 * index order, so row 0 is the bottom of the stack, the first node pushed. The stack is shared by
 * reference: setHeaderNodes refreshes the view, but a caller that pushes onto or pops from the
 * stack returned by getHeaderNodes must call notifyDataSetChanged itself.
 */
package com.tg.chainstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.entity.DeviceNodeInfo;

import java.util.Stack;

public class OrganizeMenuAdapter extends BaseAdapter {
	private Stack<DeviceNodeInfo> headerNodes;
    private Context context;

    public OrganizeMenuAdapter(Context context) {
    	this(context, new Stack<DeviceNodeInfo>());
    }

    public OrganizeMenuAdapter(Context context, Stack<DeviceNodeInfo> headerNodes) {
        this.context = context;
        this.headerNodes = headerNodes;
    }

    public Stack<DeviceNodeInfo> getHeaderNodes() {
		return headerNodes;
	}

	public void setHeaderNodes(Stack<DeviceNodeInfo> headerNodes) {
		this.headerNodes = headerNodes;
		this.notifyDataSetChanged();
	}

	@Override
    public int getCount() {
        // A null stack passed to the two-argument constructor makes this throw.
        return headerNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return headerNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	MenuHolder holder;
        // A new row's holder is stored as the view tag so that recycled rows skip findViewById.
        if (convertView == null) {
        	holder = new MenuHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_organize_index, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_organize_index);
            convertView.setTag(holder);
        } else {
        	holder = (MenuHolder) convertView.getTag();
        }

        holder.titleView.setText(headerNodes.get(position).getName());
    
        return convertView;
    }

    final class MenuHolder {
        TextView titleView;
    }

}
