/*
 * Shows search results as rows with a store name, a fixed store icon, a call button, a favorite
 * toggle and an arrow, one row per record in the list. Row views are inflated once and then reused
 * through a holder kept in the view's tag. Each tap is passed by position to the SearchCallBack
 * given at construction. The adapter itself never changes a record, so a row's look changes only
 * after new data is set and the row is bound again.
 */
package com.tg.chainstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.json.searchstore.RecordList;

import java.util.ArrayList;
import java.util.List;

public class SearchStoreAdapter extends BaseAdapter {

    private SearchCallBack callBack;
    /**
     * Starts empty so getCount works before setList is called; setList stores the caller's list
     * itself, and passing null there would make getCount throw.
     */
    private List<RecordList> list = new ArrayList<>();
    Context context;

    public SearchStoreAdapter(Context context, SearchCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * Returns the live backing list, so edits made through it appear only after the adapter is
     * notified of a change.
     */
    public List<RecordList> getList() {
        return list;
    }

    public void setList(List<RecordList> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        SearchViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_organize, null);
            holder = new SearchViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }

        holder.nameText.setText(list.get(position).getOrgnName());

        // 店名点击
        holder.nameText.setOnClickListener(v -> callBack.onItemSelect(position));

        holder.iconView.setImageResource(R.drawable.store);

        holder.telView.setOnClickListener(v -> callBack.onCallClick(position));

        // The favorite icon is chosen from the record on every bind, because a reused view still
        // shows the previous row's icon.
        if (list.get(position).isFavChecked()) {
            holder.favoriteView.setImageResource(R.drawable.favorited);
        } else {
            holder.favoriteView.setImageResource(R.drawable.unfavorite);
        }

        // The callback gets the requested new state, which is the inverse of the current flag: a
        // record with isFavChecked true reports false. The record itself is not changed here.
        holder.favoriteView.setOnClickListener(v -> {
            RecordList recordList = list.get(position);
            callBack.onFavoriteClick(position, !recordList.isFavChecked());
        });
        // The arrow and the name both report onItemSelect for the same position.
        holder.rightView.setOnClickListener(v -> callBack.onItemSelect(position));
        return view;
    }

    final class SearchViewHolder {

        TextView nameText;
        ImageView iconView;
        ImageView rightView;
        ImageView telView;
        ImageView favoriteView;

        SearchViewHolder(View view) {
            nameText = view.findViewById(R.id.list_item_tv_organize_name);
            iconView = view.findViewById(R.id.list_item_iv_organize_icon);
            favoriteView = view.findViewById(R.id.li_cb_favorite);
            favoriteView.setVisibility(View.VISIBLE);
            telView = view.findViewById(R.id.li_cb_tel);
            telView.setVisibility(View.VISIBLE);
            rightView = view.findViewById(R.id.list_item_iv_organize_right);
        }
    }

    public interface SearchCallBack {
        void onCallClick(int position);

        void onItemSelect(int position);

        void onFavoriteClick(int position, boolean isChecked);
    }
}
