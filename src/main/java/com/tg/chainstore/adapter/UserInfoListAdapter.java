/*
 * Lists users as rows reading "nickname(account)", each with a checkbox whose background drawable
 * follows that user's isCheck flag. userInfos is package-visible and filled from outside, and a
 * null list shows no rows. Ticking a row flips the user's flag, redraws its checkbox background
 * and passes that user to the SelectListener.
 */
package com.tg.chainstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.entity.UserInfo;

import java.util.List;

public class UserInfoListAdapter extends BaseAdapter {
    private Context context;
    List<UserInfo> userInfos;
    private SelectListener selectListener;

    UserInfoListAdapter(Context context, SelectListener selectListener) {
        this.context = context;
        this.selectListener = selectListener;
    }

    @Override
    public int getCount() {
        // Treating null as zero rows also means the list never calls getView, which reads
        // userInfos without a check, before a list is set.
        return userInfos == null ? 0 : userInfos.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return userInfos == null ? null : userInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserInfoViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group, null);
            holder = new UserInfoViewHolder(convertView);
            // The bottom padding of 10 pixels is applied only when the row is inflated, so reused
            // rows keep it.
            convertView.setPadding(0, 0, 0, 10);
            convertView.setTag(holder);
        } else {
            holder = (UserInfoViewHolder) convertView.getTag();
        }
        String accNickName = userInfos.get(position).getAccNickName();
        String accName = userInfos.get(position).getAccName();
        // For nickname "Shop" and account "s01" the row reads "Shop(s01)"; a null part is printed
        // as "null".
        holder.textView.setText(accNickName + "(" + accName + ")");
        setCheckBackground(userInfos.get(position).isCheck, holder);
        UserInfoViewHolder finalHolder = holder;
        // The stored flag is toggled on each change event instead of being copied from isChecked,
        // and the drawable is then redrawn from that flag.
        holder.checkBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            userInfos.get(position).isCheck = !userInfos.get(position).isCheck;
            setCheckBackground(userInfos.get(position).isCheck, finalHolder);
            selectListener.selectUser(userInfos.get(position));
        });
        return convertView;
    }

    /**
     * The checked look comes from the checkbox background: icon_checked when selected,
     * icon_checked2 otherwise.
     */
    private void setCheckBackground(boolean isCheck, UserInfoViewHolder holder) {
        if (isCheck) {
            holder.checkBox.setBackground(context.getResources().getDrawable(R.drawable.icon_checked));
        } else {
            holder.checkBox.setBackground(context.getResources().getDrawable(R.drawable.icon_checked2));
        }
    }

    final class UserInfoViewHolder {
        TextView textView;
        CheckBox checkBox;

        public UserInfoViewHolder(View convertView) {
            textView = convertView.findViewById(R.id.textView);
            // Text colour, size and padding are set in code here, once for each inflated row.
            textView.setTextColor(context.getResources().getColor(R.color.gray_6));
            textView.setTextSize(14f);
            textView.setPadding(50, 30, 30, 30);
            checkBox = convertView.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.VISIBLE);
        }

    }

    public interface SelectListener {
        void selectUser(UserInfo userInfo);
    }
}
