/*
 * Lists visit plans. Each row shows the plan name, its store count, an image loaded by Universal
 * Image Loader, an open or closed status with a toggle, and its visit times. Rows reuse inflated
 * views through a ViewHolder kept in the view tag. Toggle changes go to the SwitchPlanListener
 * along with the holder and position, and a tap on the image opens ShopVisitDetailActivity with
 * the plan at that position.
 */
package com.tg.chainstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.find.ShopVisitDetailActivity;
import com.tg.chainstore.entity.PlanTime;
import com.tg.chainstore.entity.VisitPlan;
import com.tg.chainstore.utils.DisplayImageOptionsBuilder;
import com.tg.chainstore.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The display options and the loader are set once in the constructor and shared by every row's
     * image request.
     */
    public DisplayImageOptions options;
    public ImageLoader imageLoader;
    private List<VisitPlan> visitPlans = new ArrayList<>();
    private SwitchPlanListener switchListener;

    public ShopListAdapter(Context context, SwitchPlanListener switchListener) {
        this.context = context;
        this.switchListener = switchListener;
        options = DisplayImageOptionsBuilder.getDefaultOptions();
        imageLoader = ImageLoader.getInstance();
    }

    public void setVisitPlanList(List<VisitPlan> visitPlanList) {
        this.visitPlans = visitPlanList;
        // Stores the caller's list itself rather than a copy; passing null would make getCount
        // throw.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visitPlans.size();
    }

    @Override
    public Object getItem(int i) {
        return visitPlans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_visit_plan_listview, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        VisitPlan plan = visitPlans.get(position);
        holder.nameText.setText(plan.name);
        holder.shopCountText.setText(String.format(context.getString(R.string.shop_count), plan.orgnList.size()));

        imageLoader.displayImage(plan.imgUrl, holder.shopImage, options);

        // Only a status of exactly 1 counts as open and is shown in green; every other value,
        // including 0 or a negative number, shows closed in red.
        if (plan.status == 1) {
            holder.status.setText(context.getString(R.string.status_open));
            holder.status.setTextColor(context.getResources().getColor(R.color.text_green));
        } else {
            holder.status.setText(context.getString(R.string.status_close));
            holder.status.setTextColor(context.getResources().getColor(R.color.red));
        }
        holder.statusSwitch.setVisibility(View.VISIBLE);
        // The listener is removed before setChecked so that setting the state of a reused row does
        // not fire onSwitch for a change the user never made. It is attached again afterwards so
        // that real taps are reported with this row's position.
        holder.statusSwitch.setOnCheckedChangeListener(null);
        holder.statusSwitch.setChecked(plan.status == 1);
        holder.statusSwitch.setOnCheckedChangeListener(new MyOnCheckedChangeListener(holder, position));

        // plan.times is read without a null check, so every plan must carry a list, even if it is
        // empty.
        List<PlanTime> times = plan.times;

        // Non-empty times are joined with single spaces, for example "09:00", "" and "14:00" give
        // "09:00 14:00". If all are empty, or the list is, a prompt is shown instead.
        if (!times.isEmpty()) {
            String timeStr = "";
            for (PlanTime time : times) {
                if (!TextUtils.isEmpty(time.time)) {
                    if (TextUtils.isEmpty(timeStr)) {
                        timeStr = time.time;
                    } else {
                        timeStr += " " + time.time;
                    }
                }
            }

            holder.timeText.setText(TextUtils.isEmpty(timeStr) ? context.getString(R.string.select_visit_time) : timeStr);
        } else {
            holder.timeText.setText(context.getString(R.string.select_visit_time));
        }
        // A new listener is made on each bind and captures the current position; the plan itself
        // is read from visitPlans only when the image is tapped.
        VisitDetailClickListener clickListener = new VisitDetailClickListener(position);
        holder.shopImage.setOnClickListener(clickListener);
        return view;
    }

    /**
     * Holds a row's views. status and statusSwitch are public so that a SwitchPlanListener
     * receiving the holder can update them.
     */
    public class ViewHolder {
        TextView nameText;
        TextView shopCountText;
        ImageView shopImage;
        MarqueeTextView timeText;
        public TextView status;
        public CheckBox statusSwitch;

        public ViewHolder(View view) {
            nameText = view.findViewById(R.id.txt_name);
            shopImage = view.findViewById(R.id.img_shop);
            shopCountText = view.findViewById(R.id.txt_shop_count);
            timeText = view.findViewById(R.id.txt_time);
            status = view.findViewById(R.id.txt_status);
            statusSwitch = view.findViewById(R.id.switch_status);
        }


    }

    private final class VisitDetailClickListener implements View.OnClickListener {

        int position;

        VisitDetailClickListener(int position) {
            this.position = position;
        }

        @Override
        public final void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, ShopVisitDetailActivity.class);
            // The extra is looked up at click time, so it is whatever plan sits at this position
            // after any replacement of the list.
            intent.putExtra("EXTRA_VISIT_PLAN", visitPlans.get(position));
            context.startActivity(intent);
        }
    }

    /**
     * Forwards switch changes with the holder and position to this adapter's listener.
     */
    public class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private ViewHolder holder;
        private int position;

        public MyOnCheckedChangeListener(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isChecked is the switch's new state; the adapter does not write it back to the
            // plan's status.
            switchListener.onSwitch(holder, position, isChecked);
        }
    }

    public interface SwitchPlanListener {
        void onSwitch(ViewHolder holder, int position, boolean isChecked);
    }
}
