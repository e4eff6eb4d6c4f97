/*
 * Lets the user edit a working copy of the visit plan times held in
 * AddVisitPlanActivity.allTimeList. Tapping a row opens a TimePopupWindow preset to that row's
 * time. Committing the wheel runs timeSelectListener, which rejects a time within 5 minutes of
 * another filled entry and otherwise stores it in the selected row. Swiping a row offers a delete
 * item that blanks its time, so the row shows its description again. The confirm button writes the
 * copies back to the shared list, and the back button drops them.
 */
package com.tg.chainstore.activity.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.entity.PlanTime;
import com.tg.chainstore.utils.TimeFormat;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.TimePopupWindow;
import com.tg.chainstore.view.pickview.WheelTime;
import com.tg.chainstore.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.chainstore.view.swipemenu.MenuUtils;
import com.tg.chainstore.view.swipemenu.PullToRefreshSwipeMenuListView;
import com.tg.chainstore.view.swipemenu.bean.SwipeMenu;
import com.tg.chainstore.view.swipemenu.bean.SwipeMenuItem;
import com.tg.chainstore.view.swipemenu.interfaces.OnMenuItemClickListener;
import com.tg.chainstore.view.swipemenu.interfaces.SwipeMenuCreator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SetVisitPlanTimeActivity extends BaseActivity implements View.OnClickListener, IXListViewListener {

    TimeAdapter adapter;

    TimePopupWindow popupWindow;

    List<PlanTime> planTimes = new ArrayList<>();
    /**
     * Index into planTimes of the row being edited, or -1 when none. It is set on a row tap and
     * reset only after a time is accepted, so a rejected time leaves the same row selected.
     */
    int selectedIndex = -1;

    TimePopupWindow.OnTimeSelectListener timeSelectListener = new TimePopupWindow.OnTimeSelectListener() {

        @Override
        public void onTimeSelect(Date date) {
            // The fixed "HH:mm" pattern makes each later split(":") yield exactly an hour field
            // and a minute field.
            String time = TimeFormat.formatDate("HH:mm", date);
            if (selectedIndex != -1) {
                try {
                    for (PlanTime plan : planTimes) {
                        // Entries are skipped by id, not by position, so the edited row is skipped
                        // along with any other entry sharing its id. Blank entries are skipped
                        // too.
                        if (!TextUtils.isEmpty(plan.time) && planTimes.get(selectedIndex).id != plan.id) {
                            int hour = Integer.parseInt(time.split(":")[0]);
                            int otherHour = Integer.parseInt(plan.time.split(":")[0]);
                            int minute = Integer.parseInt(time.split(":")[1]);
                            int otherMinute = Integer.parseInt(plan.time.split(":")[1]);
                            // Treat times around midnight as adjacent
                            if (otherHour == 0 && hour == 23) {
                                // Example: a new time of 23:58 against an existing 00:02 gives
                                // otherHour 24, so 1438 is compared with 1442, a difference of 4,
                                // and the time is rejected.
                                otherHour = 24;
                            }
                            if (hour == 0 && otherHour == 23) {
                                hour = 24;
                            }

                            // Reject times less than 5 minutes away from another plan time
                            int difference = Math.abs(hour * 60 + minute - (otherHour * 60 + otherMinute));
                            // Example: 10:04 against an existing 10:00 gives 4 and is rejected,
                            // while 10:05 gives 5 and is accepted. Returning here keeps the popup
                            // open.
                            if (difference < 5) {
                                ToolUtils.showTip(SetVisitPlanTimeActivity.this, R.string.select_visit_time_tip);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse error in any stored time ends the comparisons early, and the new
                    // time is then accepted without checking the remaining entries.
                    e.printStackTrace();
                }
                planTimes.get(selectedIndex).time = time;
                // The adapter already holds this same list, so this call mainly triggers
                // notifyDataSetChanged to redraw the rows.
                adapter.setPlanTimes(planTimes);
                selectedIndex = -1;
                popupWindow.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_visit_plan_time);
        findViewById(R.id.iv_inner_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.set_plan_time);
        findViewById(R.id.tv_sure).setOnClickListener(this);

        adapter = new TimeAdapter(this);
        final PullToRefreshSwipeMenuListView view = (PullToRefreshSwipeMenuListView) findViewById(R.id.mListView);
        view.setAdapter(adapter);
        view.setPullRefreshEnable(false);
        view.setPullLoadEnable(false);
        view.setMenuCreator(creator);
        view.setXListViewListener(this);
        view.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The creator adds only one menu item, so index 0 is the delete item. Blanking the
                // time keeps the row in place, and it falls back to showing its describe text.
                switch (index) {
                    case 0:
                        planTimes.get(position).time = "";
                        adapter.setPlanTimes(planTimes);
                        view.closeSwipeMenu();
                        break;
                }
            }
        });
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the list header
                if (position != 0) {
                    // Converts the list position to a planTimes index.
                    selectedIndex = position - 1;
                    Date date = new Date();
                    try {
                        PlanTime planTime = planTimes.get(selectedIndex);
                        if (!TextUtils.isEmpty(planTime.time)) {
                            // Presets the popup wheels to the row's stored time. Empty or
                            // unparsable times fall back to 00:00.
                            date.setHours(Integer.parseInt(planTime.time.split(":")[0]));
                            date.setMinutes(Integer.parseInt(planTime.time.split(":")[1]));
                        } else {
                            date.setHours(0);
                            date.setMinutes(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        date.setHours(0);
                        date.setMinutes(0);
                    }
                    popupWindow.setTime(date);
                }
            }
        });

        popupWindow = new TimePopupWindow(getActivity(), TimePopupWindow.Type.HOURS_MINS);
        popupWindow.setCommitListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (timeSelectListener != null) {
                    try {
                        // Commit reads the wheel's text, parses it with WheelTime.dateFormat and
                        // runs the same listener as direct selection. On a parse failure the popup
                        // stays open and nothing changes.
                        Date date = WheelTime.dateFormat.parse(popupWindow.wheelTime.getTime());
                        timeSelectListener.onTimeSelect(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        popupWindow.setOnTimeSelectListener(timeSelectListener);
        popupWindow.setCyclic(true);

        // Field-by-field copies let edits stay private until the confirm button, so backing out
        // leaves the shared entries untouched.
        for (PlanTime sharedTime : AddVisitPlanActivity.allTimeList) {
            PlanTime copy = new PlanTime();
            copy.id = sharedTime.id;
            copy.time = sharedTime.time;
            copy.describe = sharedTime.describe;
            planTimes.add(copy);
        }
        adapter.setPlanTimes(planTimes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // Replaces the shared list's contents with the edited copies. The back button
                // finishes without doing this.
                AddVisitPlanActivity.allTimeList.clear();
                AddVisitPlanActivity.allTimeList.addAll(planTimes);
                finish();
                break;
            case R.id.iv_inner_title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the working list is emptied. After a confirm, allTimeList holds its own references
        // to the same PlanTime objects, so it keeps its entries.
        planTimes.clear();
    }

    /**
     * Shows each entry's time, or its describe text when the time is empty.
     */
    public class TimeAdapter extends BaseAdapter {

        private Context context;
        private List<PlanTime> planTimes;

        TimeAdapter(Context context) {
            super();
            planTimes = new ArrayList<>();
            this.context = context;
        }

        final void setPlanTimes(List<PlanTime> datas) {
            // Keeps the caller's list reference rather than a copy, so later changes to that list
            // appear after the next notify.
            this.planTimes = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return planTimes.size();
        }

        @Override
        public Object getItem(int position) {
            return planTimes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_visit_time_listview, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row is a single text view, so a blanked time and an unset time look the same.
            holder.nameView.setText(TextUtils.isEmpty(planTimes.get(position).time) ? planTimes.get(position).describe : planTimes.get(position).time);
            return convertView;
        }

        public class ViewHolder {
            TextView nameView;

            public ViewHolder(View convertView) {
                nameView = (TextView) convertView.findViewById(R.id.txt_name);
            }
        }
    }

    /**
     * Left empty because pull-to-refresh and load-more are both disabled in onCreate.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Builds one red delete item, 90dp wide, for every row. Its id of 1 is separate from the menu
     * index 0 that the click handler checks.
     */
    public SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(MenuUtils.dp2px(90, getActivity()));
            deleteItem.setIcon(R.drawable.icon_delete);
            deleteItem.setId(1);
            menu.addMenuItem(deleteItem);
        }
    };
}
