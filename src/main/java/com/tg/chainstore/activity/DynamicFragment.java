/*
 * Shows a store dashboard with three parts: today's passenger flow against the same day a week
 * earlier as a line chart, today's event counts by type as a pie chart, and a top-ten appraisal
 * ranking for a model chosen in a spinner. onHeaderRefresh starts each load for the chosen store.
 * Worker threads call HttpUtil, parse the JSON and hand the results to the UI-thread handler. The
 * handler draws the charts or starts the next request. The flow load runs as a two-request chain
 * through msgLoadFlow. The model list (code 4) leads to a report request whose end is code 5.
 */
package com.tg.chainstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendForm;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.tg.chainstore.R;
import com.tg.chainstore.db.DatabaseStore;
import com.tg.chainstore.entity.AlarmStat;
import com.tg.chainstore.entity.AppraisalReport;
import com.tg.chainstore.entity.ChooseStore;
import com.tg.chainstore.entity.ModelInfo;
import com.tg.chainstore.entity.StatisticsPoint;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.request.AppraisalReportRequest;
import com.tg.chainstore.request.EventStatRequest;
import com.tg.chainstore.request.PassengerFlowRequest;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.PreferencesHelper;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.MyListView;
import com.tg.chainstore.view.PullToRefreshView;
import com.tg.chainstore.view.PullToRefreshView.OnHeaderRefreshListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicFragment extends TabFragment implements
		OnHeaderRefreshListener {
	private PieChart pieChart;
	private LineChart mChart;
	private TextView txtInNum;
	private TextView txtLastInNum;
	private TextView txtIncrease;
	protected String[] mMonths = new String[] { "Jan", "Feb", "Mar", "Apr",
			"May", "Jun", "Jul", "Aug", "Sep", "Okt", "Nov", "Dec" };
	private MyListView appraisalList;
	private AppraisalAdapter appraisalAdapter;
	/**
	 * Today's flow points; x is an "HH:mm" label and y is the in-traffic count. Only points up to
	 * the current time of day are kept.
	 */
	private List<StatisticsPoint> inFlowPoints = new ArrayList<StatisticsPoint>();
	/**
	 * Flow points for the same window one week earlier, all kept. The line chart and the totals
	 * compare them with inFlowPoints.
	 */
	private List<StatisticsPoint> outFlowPoints = new ArrayList<StatisticsPoint>();
	/**
	 * Set by the handler before each flow thread starts. The thread reads this field, not its own
	 * flag, to choose which list to fill and whether to chain a second request.
	 */
	private boolean loadingInFlow;
	/**
	 * Slices for the pie, at most maxPieSlices types plus one merged entry. Replaced only on the
	 * UI thread.
	 */
	private List<AlarmStat> alarmStats = new ArrayList<>();
	/**
	 * Store id for every request. It stays -1 when no store is chosen, and onHeaderRefresh then
	 * loads nothing.
	 */
	private int orgnId = -1;
	/**
	 * Six types plus one merged slice gives seven slices, matching the seven palette colours in
	 * the pie case.
	 */
	private final int maxPieSlices = 6;
	private Spinner modelSpinner;
	/**
	 * Backs modelAdapter and runs parallel to models. Index i in the spinner is models.get(i).
	 */
	private List<String> modelNames = new ArrayList<>();
	private ArrayAdapter modelAdapter;
	private String beginTime = "", endTime = "";
	/**
	 * Template id of the model shown in the spinner, sent as tempId in each report request.
	 */
	private int selectedModelId;
	private List<ModelInfo> models = new ArrayList<>();
	/**
	 * Backs AppraisalAdapter, at most ten entries, refilled only on the UI thread.
	 */
	private List<AppraisalReport> appraisalReports = new ArrayList<>();
	private LoadingDialog loadingDialog;
	/**
	 * False until the spinner's first selection callback, or until an empty model list arrives. It
	 * decides whether case 4 sends the report request itself and whether a selection shows the
	 * loading dialog.
	 */
	private boolean modelsLoaded = false;
	/**
	 * Codes 4 and 5 are used as plain literals by AppraisalTemplateThread and
	 * AppraisalReportThread.
	 */
	private final int msgLoadFlow = 1, msgDrawFlow = 2,
			msgDrawEventPie = 3;
	private ChooseStore chooseStore;
	private LinearLayout noStoreLayout;
	private PreferencesHelper preferencesHelper;
	PullToRefreshView refreshView;

	/**
	 * Bound to the looper of the thread that creates the fragment. Worker threads only post here,
	 * so all view and list updates made through it run on that thread in queue order.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Loads one passenger-flow series. arg1 1 (sent by onHeaderRefresh) loads today, from
			// 23:00 yesterday to 23:00 today, into inFlowPoints; the thread then sends this
			// message again with arg1 0, which loads the same day a week ago into outFlowPoints
			// and answers with msgDrawFlow. For example, if today is a Thursday, that second
			// window runs from the Wednesday two weeks back to the Wednesday of last week, both
			// at 23:00.
			case msgLoadFlow: {
				// onHeaderRefresh sends arg1 1. The thread's re-send uses sendEmptyMessage, so
				// arg1 is 0 and the week-ago load follows.
				loadingInFlow = msg.arg1 == 1;
				Calendar beginCal = Calendar.getInstance();
				beginCal.setTime(new Date());
				beginCal.add(Calendar.DATE, loadingInFlow ? 0 : -7);
				Date day = beginCal.getTime();

				PassengerFlowRequest request = new PassengerFlowRequest();
				request.setOrgnIds(String.valueOf(orgnId));
				request.setDensity(3);
				Calendar cal = Calendar.getInstance();
				cal.setTime(day);
				// The window starts at 23:00 on the day before the target day and ends at 23:00 on
				// the target day, a 24-hour span.
				cal.add(Calendar.DATE, -1);
				Date beforeDay = cal.getTime();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String begintime = sdf.format(beforeDay) + " 23:00:00";
				String endtime = sdf.format(day) + " 23:00:00";
				request.setBegintime(begintime);
				request.setEndtime(endtime);
				request.setClientId(ToolUtils.getImei(getActivity()));

				new PassengerFlowThread(request, loadingInFlow).start();
				break;
			}
			case msgDrawFlow:

				if (getActivity() == null) {
					return;
				}
				refreshView.onHeaderRefreshComplete();
				// The longer series gives the x labels so that neither line's indices run past the
				// label list.
				ArrayList<String> xVals = new ArrayList<String>();
				if (inFlowPoints.size() >= outFlowPoints.size()) {
					for (int i = 0; i < inFlowPoints.size(); i++) {
						xVals.add(inFlowPoints.get(i).getX());
					}
				} else {
					for (int i = 0; i < outFlowPoints.size(); i++) {
						xVals.add(outFlowPoints.get(i).getX());
					}
				}

				// Entries are placed by list index, not by time, so both lines share slots 0, 1, 2
				// and so on. The labels come from whichever series is longer.
				ArrayList<Entry> endValues = new ArrayList<>();
				for (int i = 0; i < inFlowPoints.size(); i++) {
					Entry e = new Entry(inFlowPoints.get(i).getY(), i);
					endValues.add(e);
				}

				ArrayList<Entry> startValues = new ArrayList<>();
				for (int i = 0; i < outFlowPoints.size(); i++) {
					Entry s = new Entry(outFlowPoints.get(i).getY(), i);
					startValues.add(s);
				}

				LineDataSet set2 = new LineDataSet(endValues, "入客流");
				set2.setLineWidth(1.75f);
				set2.setCircleSize(3f);
				set2.setColor(getResources().getColor(R.color.dial_title_color));
				set2.setCircleColor(getResources().getColor(
						R.color.dial_title_color));
				set2.setHighLightColor(getResources().getColor(
						R.color.dial_title_color));
				set2.setCircleColorHole(getResources().getColor(
						R.color.dial_title_color));
				set2.setValueFormatter(new ValueFormatter() {
					@Override
					public String getFormattedValue(float value,
							Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
						
						return String.valueOf((int)value);
					}
				});
				LineDataSet set1 = new LineDataSet(startValues, "出客流");
				set1.setLineWidth(1.75f);
				set1.setCircleSize(3f);
				set1.setColor(getResources().getColor(R.color.statistics_line));
				set1.setCircleColor(getResources().getColor(
						R.color.statistics_line));
				set1.setHighLightColor(getResources().getColor(
						R.color.statistics_line));
				set1.setCircleColorHole(getResources().getColor(
						R.color.statistics_line));
				set1.setValueFormatter(new ValueFormatter() {
					@Override
					public String getFormattedValue(float value,
							Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
						return String.valueOf((int)value);
					}
				});

				ArrayList<ILineDataSet> dataSets = new ArrayList<>();
				// The week-ago set goes in first and today's set second.
				dataSets.add(set1);
				dataSets.add(set2);

				LineData data = new LineData(xVals, dataSets);

				mChart.setDrawBorders(false);
				mChart.setDescription("");
				mChart.setNoDataTextDescription("You need to provide data for the chart.");

				mChart.setDrawGridBackground(false);
				mChart.setTouchEnabled(true);
				mChart.setDragEnabled(true);
				mChart.setScaleEnabled(true);
				mChart.setPinchZoom(true);

				mChart.setBackgroundColor(getResources().getColor(
						R.color.statistic_bg));
				Legend l = mChart.getLegend();

				l.setForm(LegendForm.CIRCLE);
				l.setFormSize(6f);
				l.setTextColor(Color.BLACK);
				l.setEnabled(false);

				mChart.getAxisRight().setEnabled(false);
				mChart.getAxisLeft().setDrawAxisLine(false);
				mChart.getAxisLeft().setDrawLabels(false);

				mChart.getAxisLeft().setAxisMinValue(0f);
				mChart.getAxisLeft().resetAxisMinValue();
				// Headroom by size of the peak: 0.5 gives 1.4, 37 gives 46, and 250 gives 340. An
				// all-zero chart gets 2.
				float maxY = data.getYMax();
				if (maxY > 0) {
					if (maxY <= 1) {
						maxY += .9;
					} else if (maxY > 1 && maxY <= 100) {
						maxY += 9;
					} else if (maxY > 100) {
						maxY += 90;
					}
					mChart.getAxisLeft().setAxisMaxValue(maxY);
				} else {
					mChart.getAxisLeft().setAxisMaxValue(2f);
				}

				mChart.setData(data);

				mChart.getAxisLeft().resetAxisMaxValue();

				mChart.getXAxis().setPosition(XAxisPosition.BOTTOM);
				mChart.getXAxis().setDrawGridLines(false);

				mChart.getAxisLeft().setEnabled(true);

				mChart.getAxisLeft().setDrawGridLines(true);
				mChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0);
				mChart.getXAxis().setSpaceBetweenLabels(4);
				mChart.getXAxis().setAvoidFirstLastClipping(true);

				mChart.invalidate();

				// Totals are integer sums of y. For example, today 120 and a week ago 100 shows
				// "20.00%".
				int endFlow = 0, out = 0;
				for (int i = 0; i < inFlowPoints.size(); i++) {
					endFlow += inFlowPoints.get(i).getY();
				}
				txtInNum.setText(String.valueOf(endFlow));
				for (int i = 0; i < outFlowPoints.size(); i++) {
					out += outFlowPoints.get(i).getY();
				}
				txtLastInNum.setText(String.valueOf(out));

				// If there is no week-ago traffic the change is fixed at "100%" when today has
				// some, and "0%" when both are zero. A drop such as 80 against 100 shows
				// "-20.00%".
				if (out == 0 && endFlow == 0) {
					txtIncrease.setText("0%");
				} else if (out == 0) {
					txtIncrease.setText("100%");
				} else {
					DecimalFormat df = new DecimalFormat("0.00");
					if (endFlow - out >= 0) {
						float rate = (float) (endFlow - out) / out * 100;
						String rateStr = df.format(rate);
						txtIncrease.setText(rateStr + "%");
					} else {
						float rate = (float) (out - endFlow) / out * 100;
						String rateStr = df.format(rate);
						txtIncrease.setText("-" + rateStr + "%");
					}
				}

				break;
			case msgDrawEventPie:

				// Unlike msgDrawFlow, this case checks isAdded before it reads resources.
				if (!isAdded()) {
					return;
				}
				ArrayList<Entry> yEntrys = new ArrayList<>();
				int total = 0;
				for (int i = 0; i < alarmStats.size(); i++) {
					total += alarmStats.get(i).getAlarmCount();
				}
				// With no events a single placeholder slice of value 1 fills the circle. It takes
				// index 0 and the "no event" label.
				if (total == 0) {
					Entry entry = new Entry(1f, 0);
					yEntrys.add(entry);
				}
				for (int i = 0; i < alarmStats.size(); i++) {
					Entry entry = new Entry(alarmStats.get(i).getAlarmCount(),
							total == 0 ? i + 1 : i);
					yEntrys.add(entry);
				}

				ArrayList<String> xEntrys = new ArrayList<>();
				if (total == 0) {
					xEntrys.add("无事件");
				}
				for (int i = 0; i < alarmStats.size(); i++) {
					xEntrys.add(alarmStats.get(i).getAlarmContext() + " "
							+ alarmStats.get(i).getPercent());
				}

				PieDataSet pieDataSet = new PieDataSet(yEntrys, "");

				// Values are hidden for the placeholder so the circle does not show a 100% value
				// that has no events behind it.
				if (total == 0) {
					pieDataSet.setDrawValues(false);
				} else {
					pieDataSet.setDrawValues(true);
				}

				pieDataSet.setSliceSpace(0f);
				pieDataSet.setSelectionShift(0f);

				ArrayList<Integer> colors = new ArrayList<>();

				// Grey goes first only in the empty case, so it lines up with the placeholder. The
				// seven palette colours then follow in slice order.
				if (total == 0) {
					colors.add(getResources().getColor(R.color.gray_c0));
				}

				colors.add(getResources().getColor(R.color.pie_bg1));
				colors.add(getResources().getColor(R.color.pie_bg2));
				colors.add(getResources().getColor(R.color.pie_bg3));
				colors.add(getResources().getColor(R.color.pie_bg4));
				colors.add(getResources().getColor(R.color.pie_bg5));
				colors.add(getResources().getColor(R.color.pie_bg6));
				colors.add(getResources().getColor(R.color.pie_bg7));

				pieDataSet.setColors(colors);

				PieData pieData = new PieData(xEntrys, pieDataSet);
				// pieChart uses percent values (set in onCreateView), so PercentFormatter prints
				// each slice's share of the total.
				pieData.setValueFormatter(new PercentFormatter());
				pieData.setValueTextSize(8f);
				pieData.setValueTextColor(Color.WHITE);
				pieChart.setData(pieData);
				pieChart.highlightValues(null);
				pieChart.invalidate();
				break;
			// Runs after AppraisalTemplateThread, whether the load succeeded or not. If models is
			// empty the refresh ends here and no report is requested.
			case 4:
				dissmissDialog();
				modelAdapter.notifyDataSetChanged();
				if (models.size() > 0) {
					modelSpinner.setVisibility(View.VISIBLE);
				} else {
					modelsLoaded = true;
					refreshView.onHeaderRefreshComplete();
					return;
				}
				// Any position that does not index models falls back to the first model.
				int selected = modelSpinner.getSelectedItemPosition();
				selectedModelId = models.get(selected > 0 && selected < models.size() ? selected : 0).getId();
				// On the first load modelsLoaded is still false, so the report request is left to
				// the spinner's onItemSelected. That listener fires when the adapter gets data and
				// then sets modelsLoaded. On later refreshes the request is sent from here for the
				// model the spinner shows.
				if (modelsLoaded) {
					// Report period: Monday to Sunday of the current week
					Date d = new Date();
					Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					// Each offset steps back to Monday. For example, a Wednesday goes back two
					// days, and a Sunday goes back six days to the Monday before it. Monday plus
					// six days then gives the Sunday end.
					int day = cal.get(Calendar.DAY_OF_WEEK);
					if (day == Calendar.SUNDAY) {
						cal.add(Calendar.DATE, -6);
					} else if (day == Calendar.MONDAY) {
						cal.add(Calendar.DATE, 0);
					} else if (day == Calendar.TUESDAY) {
						cal.add(Calendar.DATE, -1);
					} else if (day == Calendar.WEDNESDAY) {
						cal.add(Calendar.DATE, -2);
					} else if (day == Calendar.THURSDAY) {
						cal.add(Calendar.DATE, -3);
					} else if (day == Calendar.FRIDAY) {
						cal.add(Calendar.DATE, -4);
					} else if (day == Calendar.SATURDAY) {
						cal.add(Calendar.DATE, -5);
					}
					Date mondayDate = cal.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String firstDay = sdf.format(mondayDate);
					beginTime = firstDay + " 00:00:00";

					cal.setTime(mondayDate);
					cal.add(Calendar.DATE, 6);
					Date endDate = cal.getTime();
					String lastDay = sdf.format(endDate);
					endTime = lastDay + " 23:59:59";

					AppraisalReportRequest request = new AppraisalReportRequest();
					request.setAccountId(TgApplication.getCurrentUser().getId());
					request.setTempId(selectedModelId);
					request.setOrgnId(0);
					request.setBeginTime(beginTime);
					request.setEndTime(endTime);

					// The reply comes back as code 5, which closes the dialog and the refresh
					// header.
					new AppraisalReportThread(request).start();
				}
				break;
			// Sent after each report attempt. The list update was posted to the same queue before
			// this message, so the adapter sees the new rows when it is notified.
			case 5:

				dissmissDialog();
				refreshView.onHeaderRefreshComplete();
				appraisalAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with no parent and returned, so the fragment's container attaches
		// it.
		View v = inflater.inflate(R.layout.fragment_tab1, null);
		txtInNum = (TextView) v.findViewById(R.id.txt_in_num);
		txtLastInNum = (TextView) v.findViewById(R.id.txt_last_in_num);
		txtIncrease = (TextView) v.findViewById(R.id.txt_increase);

		preferencesHelper = new PreferencesHelper(getActivity());
		
		pieChart = (PieChart) v.findViewById(R.id.chart1);

		pieChart.setUsePercentValues(true);
		pieChart.setDescription("");

		pieChart.setExtraOffsets(5, 10, 5, 5);
		pieChart.setDragDecelerationFrictionCoef(0.95f);
		pieChart.setHoleColor(Color.WHITE);

		pieChart.setTransparentCircleColor(Color.WHITE);
		pieChart.setTransparentCircleAlpha(110);
		pieChart.setHoleRadius(58f);
		pieChart.setTransparentCircleRadius(61f);
		pieChart.setDrawCenterText(true);
		pieChart.setRotationAngle(0);
		// enable rotation of the chart by touch

		pieChart.setRotationEnabled(true);
		pieChart.setHighlightPerTapEnabled(true);
		pieChart.setDrawHoleEnabled(false);
		pieChart.setDrawSliceText(false);
		pieChart.setTouchEnabled(false);

		pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		Legend l = pieChart.getLegend();
		l.setPosition(LegendPosition.RIGHT_OF_CHART_CENTER);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(3f);
		l.setYOffset(0f);
		l.setEnabled(true);

		mChart = (LineChart) v.findViewById(R.id.data_line_chart);

		appraisalList = (MyListView) v.findViewById(R.id.lv_appraisal);

		// The store saved for the current account. Without one, the "no store" panel shows and
		// orgnId stays -1.
		chooseStore = DatabaseStore.getInstance(getActivity()).getChooseStore(TgApplication.getCurrentUser().getAccount());
		refreshView = (PullToRefreshView) v.findViewById(R.id.dynamic_list);
		refreshView.setOnHeaderRefreshListener(this);
		
		
		noStoreLayout = (LinearLayout) v.findViewById(R.id.ll_no_store);
		if (chooseStore == null) {
			noStoreLayout.setVisibility(View.VISIBLE);
		} else {
			orgnId = chooseStore.getId();
			noStoreLayout.setVisibility(View.GONE);
			// Puts the refresh view into its refreshing state for the saved store.
			refreshView.headerRefreshing();
		}
		
		// Returns false so the chart still gets the touch for its own drag and zoom handling.
		mChart.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (mChart.getScaleY() > 1f) {
					mChart.setScale(true);
				} else {
					mChart.setScale(false);
				}
				return false;
			}
		});

		appraisalAdapter = new AppraisalAdapter();
		appraisalList.setAdapter(appraisalAdapter);

		modelSpinner = (Spinner) v.findViewById(R.id.spinner_model_type);
		modelAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_model_type_item, modelNames);
		modelAdapter
				.setDropDownViewResource(R.layout.spinner_model_type_dropdown_item);
		modelSpinner.setAdapter(modelAdapter);
		// The adapter starts empty, so this fires once the model names arrive. It also fires on a
		// user pick, which then shows the loading dialog because modelsLoaded is already true.
		modelSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, final int position, long id) {

				if (models.size() > 0) {
					selectedModelId = models.get(position).getId();

					// No dialog on the first, automatic selection, because the refresh header
					// already shows progress.
					if (modelsLoaded) {
						showDialog(getString(R.string.loading));
					}
					// Report period: Monday to Sunday of the current week
					Date d = new Date();
					Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					int day = cal.get(Calendar.DAY_OF_WEEK);
					if (day == Calendar.SUNDAY) {
						cal.add(Calendar.DATE, -6);
					} else if (day == Calendar.MONDAY) {
						cal.add(Calendar.DATE, 0);
					} else if (day == Calendar.TUESDAY) {
						cal.add(Calendar.DATE, -1);
					} else if (day == Calendar.WEDNESDAY) {
						cal.add(Calendar.DATE, -2);
					} else if (day == Calendar.THURSDAY) {
						cal.add(Calendar.DATE, -3);
					} else if (day == Calendar.FRIDAY) {
						cal.add(Calendar.DATE, -4);
					} else if (day == Calendar.SATURDAY) {
						cal.add(Calendar.DATE, -5);
					}
					Date mondayDate = cal.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd");
					String firstDay = sdf.format(mondayDate);
					beginTime = firstDay + " 00:00:00";

					cal.setTime(mondayDate);
					cal.add(Calendar.DATE, 6);
					Date endDate = cal.getTime();
					String lastDay = sdf.format(endDate);
					endTime = lastDay + " 23:59:59";

					AppraisalReportRequest request = new AppraisalReportRequest();
					request.setAccountId(TgApplication.getCurrentUser()
							.getId());
					request.setTempId(selectedModelId);
					request.setOrgnId(0);
					request.setBeginTime(beginTime);
					request.setEndTime(endTime);

					new AppraisalReportThread(request).start();

				}
				// Set even when models is empty, so later selections count as user choices.
				modelsLoaded = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return v;
	}

	/**
	 * Starts three independent loads for the chosen store: the model list (then the report),
	 * today's flow chained to last week's, and today's event statistics. If no store is set it
	 * closes the header at once.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (orgnId > 0) {
			new AppraisalTemplateThread().start();
			handler.obtainMessage(msgLoadFlow, 1, 0).sendToTarget();

			// The event window covers the whole current calendar day, from 00:00:00 to 23:59:59.
			EventStatRequest req = new EventStatRequest();
			req.setOrgnIds(orgnId);
	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	        String today = simpleDateFormat.format(new Date());
	        String begin = today + " 00:00:00";
	        String end = today + " 23:59:59";
	        req.setBegintime(begin);
	        req.setEndtime(end);
	        req.setClientId(ToolUtils.getImei(getActivity()));
			req.setAccountId(TgApplication.getCurrentUser().getId());
	        
	        
			new EventStatThread(req).start();

		} else {
			refreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * Fetches one flow series, fills inFlowPoints or outFlowPoints by loadingInFlow and sends the
	 * next step to the handler. On an empty reply or bad JSON it only ends the refresh and shows
	 * an error, which also stops the chain.
	 */
	final class PassengerFlowThread extends Thread {

		PassengerFlowRequest request;
		boolean inFlow;

		public PassengerFlowThread(PassengerFlowRequest request, boolean inFlow) {
			this.request = request;
			this.inFlow = inFlow;
		}

		@Override
		public void run() {
			super.run();
			String result = HttpUtil.getPassengerFlow(request);

			// TextUtils.isEmpty covers both null and "", so both count as a failed request.
			if (TextUtils.isEmpty(result)) {

				handler.post(new Runnable() {

					@Override
					public void run() {
						refreshView.onHeaderRefreshComplete();
						ToolUtils.showTip(getActivity(), R.string.loading_error);
					}
				});

			} else {
				try {
					JSONObject object = new JSONObject(result);
					JSONArray array = object.getJSONArray("recordList");
					final String res = object.getString("result");
					final String message = object.getString("message");
					if (!"0".equals(res)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								refreshView.onHeaderRefreshComplete();
								ToolUtils.showTip(getActivity(), message, true);
							}
						});
					}
					// An empty recordList leaves the previous points in place. The chain still
					// continues, so old values can be drawn again.
					if (array != null && array.length() > 0) {
						if (loadingInFlow) {
							inFlowPoints.clear();
						} else {
							outFlowPoints.clear();
						}
						// Only the first record group is read, and its own recordList holds the
						// time points.
						JSONArray jsonArray = array.getJSONObject(0)
								.getJSONArray("recordList");
						// Stays "00:00" if no endTime parses, and with it only points labelled
						// "00:00" or earlier pass the today filter.
						String nowTime = "00:00";
						StatisticsPoint point;
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							point = new StatisticsPoint();
							String etime = jsonObject.getString("endTime");
							int trafficin = jsonObject.getInt("trafficin");
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							try {
								Date date = sdf.parse(etime);
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										"HH:mm");
								etime = simpleDateFormat.format(date);
								nowTime = simpleDateFormat.format(new Date());
							} catch (ParseException e) {
								e.printStackTrace();
							}
							point.setX(etime);
							point.setY(trafficin);
							if (loadingInFlow) {
								// "HH:mm" strings compare in time order, so for example at 14:20 a
								// point "15:00" is dropped and "14:00" is kept.
								if (nowTime.compareTo(etime) >= 0) {
									inFlowPoints.add(point);
								}
							} else {
								outFlowPoints.add(point);
							}
						}
					}
					// loadingInFlow chains into a second request through msgLoadFlow, otherwise
					// the chart is drawn.
					if (loadingInFlow) {
						handler.sendEmptyMessage(msgLoadFlow);
					} else {
						handler.sendEmptyMessage(msgDrawFlow);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							refreshView.onHeaderRefreshComplete();
							ToolUtils.showTip(getActivity(),
									R.string.loading_error);
						}
					});
				}
			}
		}
	}

	/**
	 * Loads today's event counts by type, merges types after the sixth and computes each type's
	 * share as text. It then posts the list to the UI thread and asks for the pie to be drawn. A
	 * null reply or a result other than 0 leaves the pie unchanged.
	 */
	final class EventStatThread extends Thread {

		EventStatRequest request;

		public EventStatThread(EventStatRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			super.run();

			String result = HttpUtil.getEventFullStat(request);

			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					int res = object.getInt("result");
					if (res == 0) {
						// Filled here and handed to the UI thread's list, which the pie reads.
						final List<AlarmStat> alarmStats = new ArrayList<>();
						JSONObject responseObject = object
								.getJSONObject("datas");
						if (responseObject != null) {
							JSONArray viewByTypeArray = responseObject
									.getJSONArray("viewByType");
							if (viewByTypeArray != null) {
								for (int i = 0; i < viewByTypeArray.length(); i++) {
									JSONObject jsonObject = viewByTypeArray
											.getJSONObject(i);
									int alarmType = jsonObject.getInt("typeId");
									int alarmCount = jsonObject.getInt("count");
									String alarmContext = jsonObject
											.getString("typeName");

									AlarmStat alarm = new AlarmStat();
									alarm.setAlarmType(alarmType);
									alarm.setAlarmCount(alarmCount);
									alarm.setAlarmContext(alarmContext);

									alarmStats.add(alarm);
								}

								// Types beyond the first six are merged into one "other" slice
								if (alarmStats.size() > maxPieSlices) {
									// For example, nine types keep the first six, and the counts
									// of types seven to nine are summed into the seventh entry.
									AlarmStat other = new AlarmStat();
									int otherCount = 0;
									for (int i = maxPieSlices; i < alarmStats
											.size(); i++) {
										otherCount += alarmStats.get(i)
												.getAlarmCount();
									}
									other.setAlarmCount(otherCount);
									other.setAlarmContext("其它");

									while (alarmStats.size() > maxPieSlices) {
										alarmStats.remove(alarmStats.size() - 1);
									}
									alarmStats.add(other);
								}

								// The share uses the total after merging. For example, 3 of 8
								// events gives "37.5%", and a zero total gives "0.0%" for every
								// entry.
								DecimalFormat df = new DecimalFormat("0.0");
								for (int i = 0; i < alarmStats.size(); i++) {
									int count = alarmStats.get(i)
											.getAlarmCount();
									int totalCount = 0;
									for (int j = 0; j < alarmStats.size(); j++) {
										totalCount += alarmStats.get(j)
												.getAlarmCount();
									}

									float percent;
									if (totalCount == 0) {
										percent = 0.0f;
									} else {
										percent = (float) count / totalCount
												* 100;
									}
									alarmStats.get(i).setPercent(
											df.format(percent) + "%");
								}
							}
						}
						// The list swap is posted before msgDrawEventPie goes on the same queue,
						// so the draw reads the new list.
						handler.post(new Runnable() {

							public void run() {
								DynamicFragment.this.alarmStats.clear();
								DynamicFragment.this.alarmStats.addAll(alarmStats);
							}
						});
						handler.sendEmptyMessage(msgDrawEventPie);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shows appraisalReports as a ranked list. Each row gets its rank, organisation name, score
	 * and a bar whose drawable depends on its position.
	 */
	final class AppraisalAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return appraisalReports.size();
		}

		@Override
		public Object getItem(int position) {
			return appraisalReports.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppraisalViewHolder holder;
			// Recycled rows keep their holder in the tag, so the views are looked up only once per
			// row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_appraisal, null);
				holder = new AppraisalViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_appraisal_name);
				holder.scoreView = (TextView) convertView
						.findViewById(R.id.tv_appraisal_score);
				holder.numView = (TextView) convertView
						.findViewById(R.id.tv_num);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.ps_line);
				convertView.setTag(holder);
			} else {
				holder = (AppraisalViewHolder) convertView.getTag();
			}

			// Ranks start at 1, so position 0 shows "1.".
			holder.numView.setText((position + 1) + ".");
			holder.nameView.setText(appraisalReports.get(position).getOrgnName());
			holder.scoreView.setText(appraisalReports.get(position).getScore()
					+ "");
			// The score is cut to an int for the bar, so 87.9 fills to 87.
			holder.progressBar
					.setProgress((int) appraisalReports.get(position)
							.getScore());
			// Positions 0 to 9 each get their own drawable, which covers every row because the
			// report list is capped at ten.
			if (position == 0) {
				holder.progressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progressbar_color));
			} else if (position == 1) {
				holder.progressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progressbar_color2));
			} else if (position == 2) {
				holder.progressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progressbar_color3));
			} else if (position == 3) {
				holder.progressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progressbar_color4));
			} else if (position == 4) {
				holder.progressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progressbar_color5));
			} else if (position == 5) {
				holder.progressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progressbar_color6));
			} else if (position == 6) {
				holder.progressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progressbar_color7));
			} else if (position == 7) {
				holder.progressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progressbar_color8));
			} else if (position == 8) {
				holder.progressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progressbar_color9));
			} else if (position == 9) {
				holder.progressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progressbar_color10));
			}

			return convertView;
		}

		final class AppraisalViewHolder {
			TextView nameView, scoreView, numView;
			ProgressBar progressBar;
		}

	}

	/**
	 * Fetches the appraisal ranking for one model and week. It always ends by sending code 5, even
	 * on null or bad replies, so the dialog and the refresh header close.
	 */
	final class AppraisalReportThread extends Thread {

		AppraisalReportRequest request;

		public AppraisalReportThread(AppraisalReportRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			super.run();

			String result = HttpUtil.getAppraisalReport(request);
			if (result == null) {
				handler.post(new Runnable() {

					public void run() {
						ToolUtils.showTip(getActivity(), R.string.loading_error);
					}
				});

			} else {
				try {
					JSONObject object = new JSONObject(result);
					// On success the previous list is cleared and refilled (on the UI thread, which
					// the list view reads). On failure the old list stays and only the message is shown.
					if (object.getString("result").equals("0")) {
						JSONArray array = object.getJSONArray("recordList");
						final List<AppraisalReport> reports = new ArrayList<AppraisalReport>();

						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								String name = jsonObject.getString("orgnName");
								Double score = jsonObject.getDouble("score");
								AppraisalReport report = new AppraisalReport();
								report.setOrgnName(name);
								report.setScore(score);
								reports.add(report);
							}

							// Only the first ten entries are shown
							while (reports.size() > 10) {
								reports.remove(reports.size() - 1);
							}
						}
						// The replacement list is posted before code 5 is sent on the same
						// handler, so notifyDataSetChanged sees it.
						handler.post(new Runnable() {

							public void run() {
								appraisalReports.clear();
								appraisalReports.addAll(reports);
							}
						});
					} else {
						final String message = object.getString("message");
						handler.post(new Runnable() {

							public void run() {
								ToolUtils.showTip(getActivity(), message, true);
							}
						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * Fetches the current user's appraisal models into models and modelNames. It always ends with
	 * code 4, which selects a model and may request its report.
	 */
	final class AppraisalTemplateThread extends Thread {

		@Override
		public void run() {
			super.run();

			String result = HttpUtil.getAppraisalTemplateList(TgApplication
					.getCurrentUser().getId());
			if (result == null) {
				handler.post(new Runnable() {

					public void run() {
						ToolUtils.showTip(getActivity(), R.string.loading_error);
					}
				});

			} else {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getString("result").equals("0")) {
						// Filled here and handed to the UI thread's lists, which the spinner reads.
						final List<ModelInfo> models = new ArrayList<>();
						final List<String> modelNames = new ArrayList<>();
						JSONArray array = object.getJSONArray("recordList");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								int id = jsonObject.getInt("id");
								String name = jsonObject.getString("name");
								ModelInfo model = new ModelInfo();
								model.setId(id);
								model.setName(name);
								models.add(model);
								modelNames.add(model.getName());
							}
						}
						// Queued ahead of code 4, so case 4 and the spinner already see the new
						// lists.
						handler.post(new Runnable() {

							public void run() {
								DynamicFragment.this.models.clear();
								DynamicFragment.this.modelNames.clear();
								DynamicFragment.this.models.addAll(models);
								DynamicFragment.this.modelNames.addAll(modelNames);
							}
						});
					} else {
						final String message = object.getString("message");
						handler.post(new Runnable() {

							public void run() {
								ToolUtils.showTip(getActivity(), message, true);
							}
						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Any non-null result is taken as a store choice. It is saved for the account and a new
	 * refresh starts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// A missing extra gives 0, which onHeaderRefresh treats as no store.
			orgnId = data.getIntExtra("orgnId", 0);
			String name = data.getStringExtra("entrance_store");
			DatabaseStore.getInstance(getActivity()).addStore(TgApplication.getCurrentUser().getAccount(), orgnId,name);
			noStoreLayout.setVisibility(View.GONE);
			refreshView.headerRefreshing();
		}
	}
	
	/**
	 * Any open dialog is closed first, so only one loading dialog is on screen.
	 */
	public void showDialog(String message) {
		dissmissDialog();
		loadingDialog = LoadingDialog.getInstance(getActivity(), message);
		loadingDialog.show();
	}

	/**
	 * loadingDialog keeps its reference after dismiss, so calling this again is harmless.
	 */
	public void dissmissDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
