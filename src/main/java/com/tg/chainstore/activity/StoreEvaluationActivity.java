/*
 * Shows a store ranking for the signed-in user: the user picks an appraisal template and a period,
 * and the screen lists up to ten stores with their scores. onCreate computes the date range and
 * starts TemplateThread, which loads the templates; its message 1 then triggers a pull-to-refresh
 * for the first template. Each refresh runs onHeaderRefresh, which starts a ReportThread using the
 * current modelId, beginTime and endTime. The worker threads never touch views; they hand results
 * back through the main-thread handler, and the report rows are swapped in just before message 2
 * closes the refresh header.
 */
package com.tg.chainstore.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.entity.AppraisalReport;
import com.tg.chainstore.entity.ModelInfo;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.request.AppraisalReportRequest;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.MyListView;
import com.tg.chainstore.view.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店评分
 */
public class StoreEvaluationActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

    //title
    private ImageView titleLeftIcon;
    private TextView titleCenterText;
    private TextView titleRightText;

    // 顶部tab
    private TextView thisWeekText;
    private TextView lastWeekText;
    private TextView lastMonthText;
    
    // 模板
    private Spinner modelSpinner;
    /**
     * Appended by TemplateThread on a worker thread and read on the UI thread; entry i must match
     * modelNames entry i, because the spinner position indexes both lists.
     */
    List<ModelInfo> models = new ArrayList<ModelInfo>();
    private ArrayAdapter modelAdapter;
    /**
     * Backing list of modelAdapter, so new names show only after message 1 calls
     * notifyDataSetChanged.
     */
    private List<String> modelNames = new ArrayList<String>();
    /**
     * Template id sent with every report request; it is set to the first template by message 1 and
     * then by each spinner selection.
     */
    int modelId;
    
    private LoadingDialog loadingDialog;
    
    PullToRefreshView refreshView;
    
    private MyListView reportList;
    private ReportAdapter reportAdapter;
    private List<AppraisalReport> reports = new ArrayList<AppraisalReport>();
    
    private int periodType = 1;//1,本周，2，上周，3，上一月
    /**
     * Filled by refreshDateRange as "yyyy-MM-dd HH:mm:ss" strings that span whole days; they are
     * empty only until onCreate first calls it.
     */
    private String beginTime = "";
    private String endTime = "";
	
    /**
     * Lets the spinner's first selection callback pass without a refresh, because message 1
     * already starts the first load.
     */
    boolean firstSelectionPending = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_evaluation);
        
        // Must run before any refresh, since onHeaderRefresh copies these strings; periodType
        // starts at 1, so the first load covers the current week.
        refreshDateRange();

        titleLeftIcon = (ImageView) findViewById(R.id.iv_inner_title_left);
        titleLeftIcon.setOnClickListener(this);
        titleCenterText = (TextView) findViewById(R.id.tv_inner_title_center);
        titleCenterText.setText(R.string.store_rank);
        titleRightText = (TextView) findViewById(R.id.tv_inner_title_right);
        // The right title is hidden, but its click case still starts a refresh if it is ever
        // shown.
        titleRightText.setVisibility(View.GONE);
        titleRightText.setText(R.string.refresh);
        titleRightText.setOnClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.dynamic_list);
        refreshView.setOnHeaderRefreshListener(this);
        
        lastWeekText = (TextView) findViewById(R.id.tv_last_week);
        lastWeekText.setOnClickListener(this);
        lastMonthText = (TextView) findViewById(R.id.tv_last_month);
        lastMonthText.setOnClickListener(this);
        thisWeekText = (TextView) findViewById(R.id.tv_this_week);
        thisWeekText.setOnClickListener(this);
        
        modelSpinner = (Spinner) findViewById(R.id.spinner_model_type);
        modelAdapter = new ArrayAdapter<String>(this, R.layout.spinner_model_type_item, modelNames);
        modelAdapter.setDropDownViewResource(R.layout.spinner_model_type_dropdown_item);
        modelSpinner.setAdapter(modelAdapter);
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relies on models and modelNames having been appended in the same order, so the
                // spinner position picks the template whose name is shown.
                modelId = models.get(position).getId();
                // After the first selection, each user pick reloads the report for the newly
                // chosen template.
                if (firstSelectionPending == false) {
                    refreshView.headerRefreshing();
                }
                firstSelectionPending = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
        
        reportList = (MyListView) findViewById(R.id.lv_appraisal);
        reportAdapter = new ReportAdapter();
        reportList.setAdapter(reportAdapter);
        
        // The dialog stays open until TemplateThread posts dissmissDialog, which it does after
        // success, server errors, a null response and JSON parse failures alike.
        showDialog(getString(R.string.loading));
        new TemplateThread().start();
    }

    public void showDialog(String title) {
        loadingDialog = LoadingDialog.getInstance(this, title);
        loadingDialog.show();
    }
    
    public void dissmissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Each period tab highlights itself, greys out the other two, recomputes the range and then
     * refreshes, in that order, so the new request carries the new dates.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        case R.id.iv_inner_title_left:
            finish();
            break;
            
        case R.id.tv_this_week:
            thisWeekText.setTextColor(getResources().getColor(R.color.theme_color));
            lastMonthText.setTextColor(getResources().getColor(R.color.gray_3));
            lastWeekText.setTextColor(getResources().getColor(R.color.gray_3));
            periodType = 1;
            refreshDateRange();
            refreshView.headerRefreshing();
            break;
            
        case R.id.tv_last_week:
            lastWeekText.setTextColor(getResources().getColor(R.color.theme_color));
            lastMonthText.setTextColor(getResources().getColor(R.color.gray_3));
            thisWeekText.setTextColor(getResources().getColor(R.color.gray_3));
            periodType = 2;
            refreshDateRange();
            refreshView.headerRefreshing();
            break;
            
        case R.id.tv_last_month:
            lastMonthText.setTextColor(getResources().getColor(R.color.theme_color));
            lastWeekText.setTextColor(getResources().getColor(R.color.gray_3));
            thisWeekText.setTextColor(getResources().getColor(R.color.gray_3));
            periodType = 3;
            refreshDateRange();
            refreshView.headerRefreshing();
            break;
            
        case R.id.tv_inner_title_right:
            refreshView.headerRefreshing();
            break;
            
        default:
            break;
        }
    }
              
	/**
	 * Sets beginTime and endTime from periodType: 1 is the Monday-to-Sunday week containing today,
	 * 2 is the week containing the day seven days back, and 3 is the whole previous calendar
	 * month.
	 */
	private void refreshDateRange() {
        if (periodType == 1) {
            setWeekRange(new Date());
        } else if (periodType == 2) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -7);
            setWeekRange(calendar.getTime());
        } else if (periodType == 3) {
            Calendar calendar = Calendar.getInstance();
            // Stepping back one month first and then setting day 1 gives the previous month's
            // first day, even when today is the 31st and the earlier month is shorter.
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            SimpleDateFormat nowFormat = new SimpleDateFormat("yyyy-MM-dd");
            String strNow = nowFormat.format(calendar.getTime());
            beginTime = strNow + " 00:00:00";
            calendar = Calendar.getInstance();
            // Day 0 is out of range, so the lenient Calendar rolls it back to the last day of the
            // previous month, whether that is the 28th, 29th, 30th or 31st.
            calendar.set(Calendar.DAY_OF_MONTH, 0);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String str = dateFormat.format(calendar.getTime());
            endTime = str + " 23:59:59";
        }
	}
	
	/**
	 * Moves the given day back to the Monday of its week, then adds six days to reach Sunday. For
	 * example, on a Wednesday two days are subtracted to reach Monday, and Monday plus six gives
	 * Sunday.
	 */
	private void setWeekRange(Date now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as the first day of the week, but this range treats Sunday as the
        // last day, so Sunday goes back six days.
        if (weekday == Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, -6);
        } else if (weekday == Calendar.MONDAY) {
            calendar.add(Calendar.DATE, 0);
        } else if (weekday == Calendar.TUESDAY) {
            calendar.add(Calendar.DATE, -1);
        } else if (weekday == Calendar.WEDNESDAY) {
            calendar.add(Calendar.DATE, -2);
        } else if (weekday == Calendar.THURSDAY) {
            calendar.add(Calendar.DATE, -3);
        } else if (weekday == Calendar.FRIDAY) {
            calendar.add(Calendar.DATE, -4);
        } else if (weekday == Calendar.SATURDAY) {
            calendar.add(Calendar.DATE, -5);
        }
        Date beginDate = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String str = dateFormat.format(beginDate);
        beginTime = str + " 00:00:00";
        
        calendar.setTime(beginDate);
        calendar.add(Calendar.DATE, 6);
        Date endDate = calendar.getTime();
        SimpleDateFormat endDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String endStr = endDateFormat.format(endDate);
        endTime = endStr + " 23:59:59";
	}
    
    /**
     * Loads the user's appraisal templates on a worker thread and fills models and modelNames; any
     * tips, the spinner update and the dialog dismissal are handed to the main thread through the
     * handler.
     */
    final class TemplateThread extends Thread {

        @Override
        public void run() {
            super.run();
            String result = HttpUtil.getAppraisalTemplateList(TgApplication.getCurrentUser().getId());
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a "result" of "0" counts as success; any other value shows the server's
                    // "message" text instead.
                    if (jsonObject.getString("result").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("recordList");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                int id = obj.getInt("id");
                                String name = obj.getString("name");
                                ModelInfo model = new ModelInfo();
                                model.setId(id);
                                model.setName(name);
                                // The lists grow on this worker thread while the adapter is not
                                // told; message 1 later makes the spinner read them on the UI
                                // thread.
                                models.add(model);
                                modelNames.add(model.getName());
                            }
                        }
                    } else {
                       final String message = jsonObject.getString("message");
                       handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            ToolUtils.showTip(StoreEvaluationActivity.this, message, true);
                        }
                    });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        ToolUtils.showTip(getActivity(), R.string.loading_error);
                    }
                });
            }
            // Sent on every path, including failures. With no templates loaded, message 1 only
            // refreshes the spinner and no report is requested.
            handler.sendEmptyMessage(1);
            // Posted after message 1 on the same handler queue, so the dialog closes only after
            // the spinner update and first refresh have been handled.
            handler.post(new Runnable() {
                
                @Override
                public void run() {
                    dissmissDialog();
                }
            });
            
        }
    }

    /**
     * Builds the request from the template, start time and end time as they stand at this moment,
     * with organisation id 0, then starts a ReportThread. A later tab or template change needs a
     * new refresh to take effect.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        AppraisalReportRequest request = new AppraisalReportRequest();
        request.setAccountId(TgApplication.getCurrentUser().getId());
        request.setTempId(modelId);
        request.setOrgnId(0);
        request.setBeginTime(beginTime);
        request.setEndTime(endTime);
        new ReportThread(request).start();
    }
    
    /**
     * Fetches and parses one report off the UI thread. On a null response, a non-"0" result or a
     * JSON parse error, the current list is kept and only a tip or a stack trace is produced.
     */
    final class ReportThread extends Thread {
        
        AppraisalReportRequest request;
        
        public ReportThread(AppraisalReportRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            super.run();
            String result = HttpUtil.getAppraisalReport(request);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("result").equals("0")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("recordList");
                        // The old rows are replaced only after a successful response; on error or a
                        // null result the previous list stays visible. The new rows are gathered
                        // here and swapped in on the UI thread, where the list reads them.
                        final List<AppraisalReport> rows = new ArrayList<AppraisalReport>();
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String name = obj.getString("orgnName");
                                // If a score is missing or not numeric, getDouble throws, the
                                // whole parse stops, and the list shown before stays unchanged.
                                Double score = obj.getDouble("score");
                                AppraisalReport report = new AppraisalReport();
                                report.setOrgnName(name);
                                report.setScore(score);
                                rows.add(report);
                            }
                            // 只保留前10条
                            while (rows.size() > 10) {
                                rows.remove(rows.size() - 1);
                            }
                        }
                        // Posted before message 2 on the same queue, so the rows are replaced
                        // before the refresh header closes and the adapter is notified again.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                reports.clear();
                                reports.addAll(rows);
                                reportAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                       final String message = jsonObject.getString("message");
                       handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            ToolUtils.showTip(StoreEvaluationActivity.this, message, true);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        ToolUtils.showTip(getActivity(), R.string.loading_error);
                    }
                });
            }
            // Sent whatever the outcome, so the pull-to-refresh header always closes, even after a
            // failed request.
            handler.sendEmptyMessage(2);
        }
    }
    
    /**
     * Renders reports as ranked rows: a rank number, the store name, the score as text and the
     * score again as a progress bar.
     */
    final class ReportAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public Object getItem(int position) {
            return reports.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and the view holder stored in its tag, so findViewById runs
            // only when a row is first inflated.
            ReportViewHolder holder = null;
            // 避免多次创建对象
            if (convertView == null) {
                // 填充item
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_appraisal, null);
                // 创建新对象
                holder = new ReportViewHolder();
                // 寻找控件
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_appraisal_name);
                holder.scoreText = (TextView) convertView.findViewById(R.id.tv_appraisal_score);
                holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.ps_line);
                convertView.setTag(holder);
            } else {
                holder = (ReportViewHolder) convertView.getTag();
            }
            // Ranks are 1-based, so position 0 is shown as "1.".
            holder.numText.setText((position + 1) + ".");
            holder.nameText.setText(reports.get(position).getOrgnName());
            holder.scoreText.setText(reports.get(position).getScore() + "");
            // The cast truncates the score for the bar, so a score of 87.6 fills to 87 while the
            // text still shows 87.6.
            holder.progressBar.setProgress((int)reports.get(position).getScore());
            // Every row gets its own drawable by rank, and the list never holds more than ten
            // rows, so a recycled row never keeps a colour from a different rank.
            if (position == 0) {
                holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color));
            } else if (position == 1) {
                holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color2));
            } else if (position == 2) {
                holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color3));
            } else if (position == 3) {
                holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color4));
            } else if (position == 4) {
                holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color5));
            } else if (position == 5) {
                holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color6));
            } else if (position == 6) {
                holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color7));
            } else if (position == 7) {
                holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color8));
            } else if (position == 8) {
                holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color9));
            } else if (position == 9) {
                holder.progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_color10));
            } 
            return convertView;
        }

        final class ReportViewHolder {
            public TextView nameText;
            public TextView scoreText;
            public TextView numText;
            ProgressBar progressBar;
        }
    }
    
    
    /**
     * Created together with the activity on the main thread, so it is bound to the main looper and
     * all posted work runs where views may be touched; what 1 means templates are loaded and what
     * 2 means a report request finished.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                // When the spinner reports its first selection after this update,
                // firstSelectionPending keeps that callback from starting a second refresh.
                modelAdapter.notifyDataSetChanged();
                if (models.size() > 0) {
                    modelId = models.get(0).getId();
                    // Selects the first template and starts the first report load; if no templates
                    // arrived, nothing is requested.
                    refreshView.headerRefreshing();
                }
                break;
                
            case 2:
                // Ends the refresh animation started by headerRefreshing or by the user's pull.
                refreshView.onHeaderRefreshComplete();
                reportAdapter.notifyDataSetChanged();
                break;
            }
        }
    };
}
