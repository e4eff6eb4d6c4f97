/*
 * Shows three passenger-flow line charts for the store chosen by the current user: this week
 * against last week, a peek series from a request for 8 days, and one day's flow labelled by time
 * of day. Each load builds a request and runs it on its own worker thread. That thread parses the
 * JSON record list into StatisticsPoint lists held as fields, then messages uiHandler, which
 * builds the chart data on the main thread. The week chart needs two requests in turn: the current
 * week first, then the previous week, started by the msgWeekFlow message. Picking a date in the
 * calendar screen reloads the day chart.
 */
package com.tg.chainstore.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.play.CaldroidSampleActivity;
import com.tg.chainstore.db.DatabaseStore;
import com.tg.chainstore.entity.StatisticsPoint;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.request.PassengerFlowPeekRequest;
import com.tg.chainstore.request.PassengerFlowRequest;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.PreferencesHelper;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares its point lists and flags between the worker threads, which fill the lists, and
 * uiHandler, which reads them to draw; the three loads started in onCreate run at once, so their
 * messages can arrive in any order.
 */
public class PassengerFlowActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView titleLeftIcon;
	private TextView titleCenterText;
	/**
	 * dataLineChart shows the two week series, dataLineChart2 the peek series and dayFlowChart the
	 * single-day series.
	 */
	LineChart dataLineChart, dataLineChart2, dayFlowChart;
	/**
	 * Holds the current week's points, filled by the WeekFlowThread started with isInFlow true;
	 * only weekdays up to firstDayOfWeek are kept.
	 */
	private List<StatisticsPoint> inFlowPoints = new ArrayList<StatisticsPoint>();
	/**
	 * Holds the previous week's points, filled by the follow-up WeekFlowThread started from
	 * msgWeekFlow; every returned point is kept.
	 */
	private List<StatisticsPoint> outFlowPoints = new ArrayList<StatisticsPoint>();
	/**
	 * Filled by PeekThread, which appends each returned point to it.
	 */
	private List<StatisticsPoint> peekPoints = new ArrayList<StatisticsPoint>();
	/**
	 * Cleared and refilled by each DayFlowThread, so a date picked in the calendar replaces the
	 * earlier day's points.
	 */
	private List<StatisticsPoint> dayPoints = new ArrayList<StatisticsPoint>();
	/**
	 * Read once in onCreate and reused by every later request, including the calendar reload.
	 */
	private int storeId;
	private PreferencesHelper preferencesHelper;
	private LoadingDialog loadingDialog;
	/**
	 * True while the current-week request is built and false for the previous-week request; it is
	 * passed to fetchFlow as its isInFlow argument.
	 */
	private boolean weekQuery;
	// day of week of the current week query; limits which points are shown
	private int firstDayOfWeek;
	private ImageView dayIcon;
	/**
	 * Set to true by uiHandler once the chart is drawn; onClick checks these flags and reloads a
	 * panel only while its flag is still false.
	 */
	private boolean weekLoaded = false;
	private boolean averageLoaded = false;
	private boolean dayLoaded = false;

	/**
	 * Values of msg.what that the worker threads send to uiHandler; each selects one case in
	 * handleMessage.
	 */
	private final int msgWeekFlow = 1;
	private final int msgDrawWeek = 2;
	private final int msgDrawPeek = 3;
	private final int msgDrawDay = 4;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passenger_flow);

		preferencesHelper = new PreferencesHelper(this);
		// getChooseStore must return a store here, since getId is called on the result directly.
		storeId = DatabaseStore.getInstance(this)
				.getChooseStore(TgApplication.getCurrentUser().getAccount())
				.getId();

		titleLeftIcon = (ImageView) findViewById(R.id.iv_inner_title_left);
		titleLeftIcon.setOnClickListener(this);

		titleCenterText = (TextView) findViewById(R.id.tv_inner_title_center);
		titleCenterText.setText(R.string.chart);

		dataLineChart = (LineChart) findViewById(R.id.data_line_chart);
		// On every touch, passes true to setScale when the view's vertical scale factor is above 1
		// and false otherwise. Returning false leaves the event for the chart's own gesture
		// handling.
		dataLineChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (dataLineChart.getScaleY() > 1.0) {
					dataLineChart.setScale(true);
				} else {
					dataLineChart.setScale(false);
				}
				return false;
			}
		});

		// Returns false, so key events go on to the default handling unchanged.
		dataLineChart.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});

		dataLineChart2 = (LineChart) findViewById(R.id.data_line_chart2);
		// Same scale toggle as the week chart, applied to the peek chart.
		dataLineChart2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (dataLineChart2.getScaleY() > 1.0) {
					dataLineChart2.setScale(true);
				} else {
					dataLineChart2.setScale(false);
				}
				return false;
			}
		});

		dayFlowChart = (LineChart) findViewById(R.id.line_chart_day_flow);
		// Same scale toggle, applied to the day chart.
		dayFlowChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (dayFlowChart.getScaleY() > 1.0) {
					dayFlowChart.setScale(true);
				} else {
					dayFlowChart.setScale(false);
				}
				return false;
			}
		});

		dayIcon = (ImageView) findViewById(R.id.iv_day);
		dayIcon.setOnClickListener(this);

		LinearLayout weekView = (LinearLayout) findViewById(R.id.ll_week_chart);
		weekView.setOnClickListener(this);

		LinearLayout averageView = (LinearLayout) findViewById(R.id.ll_average_chart);
		averageView.setOnClickListener(this);

		LinearLayout dayView = (LinearLayout) findViewById(R.id.ll_day_chart);
		dayView.setOnClickListener(this);

		// Only loadWeekData shows the loading dialog itself; the peek and day loads started here
		// run without one until a panel tap starts them again.
		loadWeekData(storeId);
		loadPeekData(storeId);
		loadDayData(storeId);
	}

	/**
	 * Built in a field initializer on the main thread, so handleMessage runs there and may touch
	 * the chart views; the worker threads only post to it.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message closes the dialog first, including msgWeekFlow, so the dialog closes
			// once the current-week response has been handled.
			dissmissDialog();

			switch (msg.what) {
			// The week chart takes two steps. The current week has been stored in inFlowPoints, so
			// the previous week is fetched next into outFlowPoints, using a date seven days back.
			// weekQuery is passed to fetchFlow as false, so the WeekFlowThread fills outFlowPoints.
			case msgWeekFlow:
				weekQuery = false;
				Calendar c2 = Calendar.getInstance();
				c2.setTime(new Date());
				c2.add(Calendar.DATE, -7);
				Date outDate = c2.getTime();
				fetchFlow(storeId, outDate, weekQuery);
				break;
			case msgDrawWeek:
				ArrayList<String> xVals = new ArrayList<String>();
				// Labels come from the longer list so both lines share one x axis. For example, on
				// a Wednesday the current week has three points and the previous week seven, so
				// the seven weekday names of the previous week become the labels.
				if (inFlowPoints.size() >= outFlowPoints.size()) {
					for (int i = 0; i < inFlowPoints.size(); i++) {
						xVals.add(inFlowPoints.get(i).getX());
					}
				} else {
					for (int i = 0; i < outFlowPoints.size(); i++) {
						xVals.add(outFlowPoints.get(i).getX());
					}
				}

				ArrayList<Entry> yInVals = new ArrayList<Entry>();

				for (int i = 0; i < inFlowPoints.size(); i++) {
					// The second Entry argument is the x index, so the point at position i lines
					// up with label i in xVals.
					yInVals.add(new Entry(inFlowPoints.get(i).getY(), i));
				}

				ArrayList<Entry> yOutVals = new ArrayList<Entry>();

				for (int i = 0; i < outFlowPoints.size(); i++) {
					yOutVals.add(new Entry(outFlowPoints.get(i).getY(), i));
				}

				// The legend is disabled below, so the labels given to these data sets are not
				// shown in it.
				LineDataSet setComp1 = new LineDataSet(yInVals, "入客流");
				setComp1.setLineWidth(1.75f);
				setComp1.setCircleSize(3f);
				setComp1.setColor(getResources().getColor(R.color.dial_title_color));
				setComp1.setCircleColor(getResources().getColor(
						R.color.dial_title_color));
				setComp1.setHighLightColor(getResources().getColor(
						R.color.dial_title_color));
				setComp1.setCircleColorHole(getResources().getColor(
						R.color.dial_title_color));

				// Cuts the float value to an int for the point labels; for example 12.0 is drawn
				// as "12".
				setComp1.setValueFormatter(new ValueFormatter() {
					@Override
					public String getFormattedValue(float value, Entry entry,
							int dataSetIndex, ViewPortHandler viewPortHandler) {
						return String.valueOf((int) value);
					}
				});

				LineDataSet setComp2 = new LineDataSet(yOutVals, "出客流");
				setComp2.setLineWidth(1.75f);
				setComp2.setCircleSize(3f);
				setComp2.setColor(getResources().getColor(R.color.statistics_line));
				setComp2.setCircleColor(getResources().getColor(
						R.color.statistics_line));
				setComp2.setHighLightColor(getResources().getColor(
						R.color.statistics_line));
				setComp2.setCircleColorHole(getResources().getColor(
						R.color.statistics_line));

				setComp2.setValueFormatter(new ValueFormatter() {
					@Override
					public String getFormattedValue(float value, Entry entry,
							int dataSetIndex, ViewPortHandler viewPortHandler) {
						return String.valueOf((int) value);
					}
				});

				// The order of this list sets the data set indices: the previous week is index 0
				// and the current week is index 1.
				ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
				dataSets.add(setComp2);
				dataSets.add(setComp1);

				LineData data = new LineData(xVals, dataSets);

				dataLineChart.setDrawBorders(false);
				dataLineChart.setDescription("");
				dataLineChart
						.setNoDataTextDescription("You need to provide data for the chart.");

				dataLineChart.setDrawGridBackground(false);
				// enable touch gestures
				dataLineChart.setTouchEnabled(true);
				// enable scaling and dragging
				dataLineChart.setDragEnabled(true);
				dataLineChart.setScaleEnabled(true);
				dataLineChart.setPinchZoom(true);
				// set an alternative background color
				int backgroundColor = getResources().getColor(
						R.color.statistic_bg);

				dataLineChart.setBackgroundColor(backgroundColor);

				Legend l = dataLineChart.getLegend();
				l.setForm(Legend.LegendForm.CIRCLE);
				l.setFormSize(6f);
				l.setTextColor(Color.BLACK);
				l.setEnabled(false);

				dataLineChart.getAxisRight().setEnabled(false);
				dataLineChart.getAxisLeft().setDrawAxisLine(false);
				dataLineChart.getAxisLeft().setDrawLabels(false);
				// The minimum set here is reset on the next line, so the lower bound of the axis
				// is taken from the data.
				dataLineChart.getAxisLeft().setAxisMinValue(0);
				dataLineChart.getAxisLeft().resetAxisMinValue();

				// Pads the top of the axis according to the size of the peak: a peak of 0.5 gives
				// 1.4, 40 gives 49 and 250 gives 340. A peak of 0 or less gives a fixed maximum of
				// 2.
				float max = data.getYMax();
				if (max > 0) {
					if (max <= 1) {
						max += 0.9;
					} else if ((max > 1) && (max <= 100)) {
						max += 9;
					} else if (max > 100) {
						max += 90;
					}
					dataLineChart.getAxisLeft().setAxisMaxValue(max);
				} else {
					dataLineChart.getAxisLeft().setAxisMaxValue(2);
				}

				dataLineChart.setData(data);
				// After setData the maximum is reset to automatic, so the axis top is then
				// computed from the loaded data.
				dataLineChart.getAxisLeft().resetAxisMaxValue();
				dataLineChart.getXAxis().setPosition(
						XAxis.XAxisPosition.BOTTOM);
				dataLineChart.getXAxis().setDrawGridLines(false);
				dataLineChart.getAxisLeft().setEnabled(true);
				dataLineChart.getAxisLeft().setDrawGridLines(true);
				dataLineChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);

				dataLineChart.getXAxis().setSpaceBetweenLabels(4);
				dataLineChart.getXAxis().setAvoidFirstLastClipping(true);

				// Redraws the chart with the new data and axis settings.
				dataLineChart.invalidate();

				// Set only here, after both week requests have returned and been drawn, so a tap
				// on the week panel before then starts the two-step load again.
				weekLoaded = true;
				break;
			case msgDrawPeek:
				// Labels are the HH:mm times produced by PeekThread from each record's endTime.
				ArrayList<String> peekXVals = new ArrayList<String>();
				for (int i = 0; i < peekPoints.size(); i++) {
					peekXVals.add(peekPoints.get(i).getX());
				}

				ArrayList<Entry> yPeekVals = new ArrayList<Entry>();
				for (int i = 0; i < peekPoints.size(); i++) {
					yPeekVals.add(new Entry(peekPoints.get(i).getY(), i));
				}

				LineDataSet set1 = new LineDataSet(yPeekVals, "入客流");
				set1.setLineWidth(1.75f);
				set1.setCircleSize(3f);
				set1.setColor(getResources().getColor(R.color.statistic_blue));
				set1.setCircleColor(getResources().getColor(
						R.color.statistic_blue));
				set1.setHighLightColor(getResources().getColor(
						R.color.statistic_blue));
				set1.setCircleColorHole(getResources().getColor(
						R.color.statistic_blue));

				set1.setValueFormatter(new ValueFormatter() {

					@Override
					public String getFormattedValue(float value, Entry entry,
							int dataSetIndex, ViewPortHandler viewPortHandler) {
						return String.valueOf((int) value);
					}
				});

				ArrayList<ILineDataSet> dataPeekSets = new ArrayList<ILineDataSet>();
				dataPeekSets.add(set1);

				LineData chartPeekData = new LineData(peekXVals, dataPeekSets);

				dataLineChart2.setDrawBorders(false);
				dataLineChart2.setDescription("");
				dataLineChart2
						.setNoDataTextDescription("You need to provide data for the chart.");

				dataLineChart2.setDrawGridBackground(false);
				// enable touch gestures
				dataLineChart2.setTouchEnabled(true);
				// enable scaling and dragging
				dataLineChart2.setDragEnabled(true);
				dataLineChart2.setScaleEnabled(true);
				dataLineChart2.setPinchZoom(true);

				// set an alternative background color
				int backColor = getResources().getColor(R.color.statistic_bg);

				dataLineChart2.setBackgroundColor(backColor);

				Legend l1 = dataLineChart2.getLegend();
				l1.setForm(Legend.LegendForm.CIRCLE);
				l1.setFormSize(6f);
				l1.setTextColor(Color.BLACK);
				l1.setEnabled(false);

				dataLineChart2.getAxisRight().setEnabled(false);
				dataLineChart2.getAxisLeft().setDrawAxisLine(false);
				dataLineChart2.getAxisLeft().setDrawLabels(false);
				dataLineChart2.getAxisLeft().setAxisMinValue(0);
				// As on the week chart, this minimum is reset right away; the setAxisMinValue call
				// further down sets it to 0 again after the data is in place.
				dataLineChart2.getAxisLeft().resetAxisMinValue();

				// The same padding rule as the week chart: for example, a peak of 80 gives 89 and
				// a peak of 0 gives 2.
				float max1 = chartPeekData.getYMax();
				if (max1 > 0) {
					if (max1 <= 1) {
						max1 += 0.9;
					} else if ((max1 > 1) && (max1 <= 100)) {
						max1 += 9;
					} else if (max1 > 100) {
						max1 += 90;
					}
					dataLineChart2.getAxisLeft().setAxisMaxValue(max1);
				} else {
					dataLineChart2.getAxisLeft().setAxisMaxValue(2);
				}

				dataLineChart2.setData(chartPeekData);
				dataLineChart2.getAxisLeft().resetAxisMaxValue();
				dataLineChart2.getXAxis().setPosition(
						XAxis.XAxisPosition.BOTTOM);
				dataLineChart2.getXAxis().setDrawGridLines(false);
				dataLineChart2.getAxisLeft().setEnabled(true);
				dataLineChart2.getAxisLeft().setDrawGridLines(true);
				dataLineChart2.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);

				dataLineChart2.getXAxis().setSpaceBetweenLabels(4);
				dataLineChart2.getXAxis().setAvoidFirstLastClipping(true);

				// set the left y axis start at 0.
				dataLineChart2.getAxisLeft().setStartAtZero(true);

				// set Y Axis minimum to 0.
				dataLineChart2.getAxisLeft().setAxisMinValue(0.0f);

				// Once set, taps on the average panel no longer start a new peek request.
				averageLoaded = true;
				break;
			case msgDrawDay:
				// Labels are the HH:mm times produced by DayFlowThread from each record's endTime.
				ArrayList<String> dayXVals = new ArrayList<String>();
				for (int i = 0; i < dayPoints.size(); i++) {
					dayXVals.add(dayPoints.get(i).getX());
				}

				ArrayList<Entry> yDayVals = new ArrayList<Entry>();
				for (int i = 0; i < dayPoints.size(); i++) {
					yDayVals.add(new Entry(dayPoints.get(i).getY(), i));
				}

				// One data set only, so it is index 0 in chartDayData.
				LineDataSet set3 = new LineDataSet(yDayVals, "日客流");
				set3.setLineWidth(1.75f);
				set3.setCircleSize(3f);
				set3.setColor(getResources().getColor(R.color.dial_title_color));
				set3.setCircleColor(getResources().getColor(
						R.color.dial_title_color));
				set3.setHighLightColor(getResources().getColor(
						R.color.dial_title_color));
				set3.setCircleColorHole(getResources().getColor(
						R.color.dial_title_color));

				set3.setValueFormatter(new ValueFormatter() {
					@Override
					public String getFormattedValue(float value, Entry entry,
							int dataSetIndex, ViewPortHandler viewPortHandler) {
						return String.valueOf((int) value);
					}
				});

				ArrayList<ILineDataSet> dataDaySets = new ArrayList<ILineDataSet>();
				dataDaySets.add(set3);

				LineData chartDayData = new LineData(dayXVals, dataDaySets);

				dayFlowChart.setDrawBorders(false);
				dayFlowChart.setDescription("");
				dayFlowChart
						.setNoDataTextDescription("You need to provide data for the chart.");

				dayFlowChart.setDrawGridBackground(false);
				// enable touch gestures
				dayFlowChart.setTouchEnabled(true);
				// enable scaling and dragging
				dayFlowChart.setDragEnabled(true);
				dayFlowChart.setScaleEnabled(true);
				dayFlowChart.setPinchZoom(true);

				// set an alternative background color
				int dayFlowBackColor = getResources().getColor(R.color.statistic_bg);

				dayFlowChart.setBackgroundColor(dayFlowBackColor);

				Legend l3 = dayFlowChart.getLegend();
				l3.setForm(Legend.LegendForm.CIRCLE);
				l3.setFormSize(6f);
				l3.setTextColor(Color.BLACK);
				l3.setEnabled(false);

				dayFlowChart.getAxisRight().setEnabled(false);
				dayFlowChart.getAxisLeft().setDrawAxisLine(false);
				dayFlowChart.getAxisLeft().setDrawLabels(false);
				dayFlowChart.getAxisLeft().setAxisMinValue(0);
				dayFlowChart.getAxisLeft().resetAxisMinValue();

				// The same padding rule again: for example, a peak of 150 gives 240.
				float dayFlowMax = chartDayData.getYMax();
				if (dayFlowMax > 0) {
					if (dayFlowMax <= 1) {
						dayFlowMax += 0.9;
					} else if ((dayFlowMax > 1) && (dayFlowMax <= 100)) {
						dayFlowMax += 9;
					} else if (dayFlowMax > 100) {
						dayFlowMax += 90;
					}
					dayFlowChart.getAxisLeft().setAxisMaxValue(dayFlowMax);
				} else {
					dayFlowChart.getAxisLeft().setAxisMaxValue(2);
				}

				dayFlowChart.setData(chartDayData);
				dayFlowChart.getAxisLeft().resetAxisMaxValue();
				dayFlowChart.getXAxis().setPosition(
						XAxis.XAxisPosition.BOTTOM);
				dayFlowChart.getXAxis().setDrawGridLines(false);
				dayFlowChart.getAxisLeft().setEnabled(true);
				dayFlowChart.getAxisLeft().setDrawGridLines(true);
				dayFlowChart.getAxisLeft().enableGridDashedLine(10f, 10f, 0f);

				dayFlowChart.getXAxis().setSpaceBetweenLabels(4);
				dayFlowChart.getXAxis().setAvoidFirstLastClipping(true);

				// The day chart is redrawn here both for the first load and for a date picked in
				// the calendar.
				dayFlowChart.invalidate();

				// Set after any successful draw, including one started from onActivityResult, so
				// later taps on the day panel do nothing.
				dayLoaded = true;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps the dialog in loadingDialog so that dissmissDialog, called from uiHandler and the
	 * worker threads, can close it.
	 */
	public void showDialog(String message) {
		loadingDialog = LoadingDialog.getInstance(this, message);
		loadingDialog.show();
	}

	/**
	 * The null check covers responses that arrive before any dialog was shown, such as the peek
	 * and day loads started from onCreate.
	 */
	public void dissmissDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Panel taps reload a chart only while its loaded flag is false; the day icon opens the
	 * calendar screen, whose result is handled in onActivityResult.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.iv_inner_title_left:
			finish();
			break;

		case R.id.ll_week_chart:
			// loadWeekData shows the dialog itself, while the average and day branches below show
			// it before they call their loader.
			if (!weekLoaded) {
				loadWeekData(storeId);
			}
			break;

		case R.id.iv_day:
			intent = new Intent(this, CaldroidSampleActivity.class);
			// Request code 0 is passed, but onActivityResult only checks resultCode.
			startActivityForResult(intent, 0);
			break;
		case R.id.ll_average_chart:
			if (!averageLoaded) {
				showDialog(getString(R.string.loading));
				loadPeekData(storeId);
			}
			break;

		case R.id.ll_day_chart:
			if (!dayLoaded) {
				showDialog(getString(R.string.loading));
				loadDayData(storeId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a peek request for this store with days set to "8" and the device id from
	 * ToolUtils.getImei, then runs it on a PeekThread. It shows no dialog of its own.
	 */
	private void loadPeekData(int id) {
		PassengerFlowPeekRequest peekRequest = new PassengerFlowPeekRequest();
		peekRequest.setOrgnIds(String.valueOf(id));
		peekRequest.setDays("8");
		peekRequest.setClientId(ToolUtils.getImei(this));
		PeekThread peekThread = new PeekThread(peekRequest);
		peekThread.start();
	}

	/**
	 * Sets weekQuery to true so that fetchFlow records firstDayOfWeek and the thread fills
	 * inFlowPoints before sending msgWeekFlow.
	 */
	private void loadWeekData(int id) {
		showDialog(getString(R.string.loading));
		weekQuery = true;
		fetchFlow(id,new Date(), weekQuery);
	}

	/**
	 * This builds a density-4 request covering the Monday-to-Sunday week that contains inDate and
	 * starts it on a worker thread. isInFlow marks the current-week request.
	 */
	private void fetchFlow(int storeId, Date inDate, boolean isInFlow) {
		PassengerFlowRequest request = new PassengerFlowRequest();
		request.setOrgnIds(String.valueOf(storeId));
		request.setDensity(4);

		Calendar c = Calendar.getInstance();
		c.setTime(inDate);
		// Only the current-week request records this weekday, so the previous-week request started
		// from msgWeekFlow leaves firstDayOfWeek unchanged.
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		if (isInFlow) {
			firstDayOfWeek = weekday;
		}

		// Moves back to the Monday of the same week, with Sunday as the last day: a Thursday moves
		// back 3 days, a Sunday 6 and a Monday 0.
		if (weekday == Calendar.SUNDAY) {
			c.add(Calendar.DATE, -6);
		} else if (weekday == Calendar.MONDAY) {
			c.add(Calendar.DATE, 0);
		} else if (weekday == Calendar.TUESDAY) {
			c.add(Calendar.DATE, -1);
		} else if (weekday == Calendar.WEDNESDAY) {
			c.add(Calendar.DATE, -2);
		} else if (weekday == Calendar.THURSDAY) {
			c.add(Calendar.DATE, -3);
		} else if (weekday == Calendar.FRIDAY) {
			c.add(Calendar.DATE, -4);
		} else if (weekday == Calendar.SATURDAY) {
			c.add(Calendar.DATE, -5);
		}

		Date beginDate = c.getTime();
		// The span runs from 23:00:00 on that Monday to 23:00:00 six days later, on the Sunday.
		// Both ends are formatted in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder beginTime = new StringBuilder(dateFormat
				.format(beginDate));
		beginTime.append(" 23:00:00");
		c.setTime(beginDate);
		c.add(Calendar.DATE, 6);
		Date endDate = c.getTime();
		StringBuilder endTime = new StringBuilder(dateFormat
				.format(endDate));
		endTime.append(" 23:00:00");
		request.setBegintime(beginTime.toString());
		request.setEndtime(endTime.toString());
		request.setClientId(ToolUtils.getImei(this));

		// The thread carries isInFlow, so the response is stored in the right list even after
		// weekQuery has changed.
		WeekFlowThread weekThread = new WeekFlowThread(request, isInFlow);
		weekThread.start();
	}

	/**
	 * Loads the day chart for today without a dialog; a calendar pick calls fetchDayFlow directly
	 * with another date.
	 */
	private void loadDayData(int id) {
		fetchDayFlow(id, new Date());
	}

	/**
	 * Builds a density-3 request for the 24 hours from 23:00:00 on the day before inDate to
	 * 23:00:00 on inDate, then runs it on a DayFlowThread.
	 */
	private void fetchDayFlow(int storeId, Date inDate) {
		PassengerFlowRequest request = new PassengerFlowRequest();
		request.setOrgnIds(String.valueOf(storeId));
		request.setDensity(3);

		Calendar c = Calendar.getInstance();
		c.setTime(inDate);
		c.add(Calendar.DATE, -1);
		Date beginDate = c.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder beginTime = new StringBuilder(dateFormat
				.format(beginDate));
		beginTime.append(" 23:00:00");

		StringBuilder endTime = new StringBuilder(dateFormat.format(inDate));
		endTime.append(" 23:00:00");

		request.setBegintime(beginTime.toString());
		request.setEndtime(endTime.toString());
		request.setClientId(ToolUtils.getImei(this));

		DayFlowThread dayThread = new DayFlowThread(request);
		dayThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only result code 6 is handled; the returned extras must carry a Date under the key
        // "DATE", and a null date is ignored.
        if (resultCode == 6) {

            Bundle b = data.getExtras();
            Date selectedDate = (Date) b.getSerializable("DATE");
            if (selectedDate != null) {
                showDialog(getString(R.string.loading));
                // Reuses the stored storeId and leaves dayLoaded unchanged until uiHandler draws
                // the new day.
                fetchDayFlow(storeId, selectedDate);
            }
        }
    }

	/**
	 * One thread per week request. isInFlow chooses both the list it fills and the message it
	 * sends when it is done.
	 */
	final class WeekFlowThread extends Thread {
		PassengerFlowRequest request;
		boolean isInFlow;

		public WeekFlowThread(PassengerFlowRequest request, boolean isInFlow) {
			this.request = request;
			this.isInFlow = isInFlow;
		}

		@Override
		public void run() {
			super.run();
			String response = HttpUtil.getPassengerFlow(request);
			// A null or empty response shows the loading-error tip and sends no draw message.
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("result");
					final String tipMsg = jsonObject.getString("message");
					// A non-zero result shows the server's message but does not stop the parsing
					// below.
					if (!"0".equals(code)) {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								dissmissDialog();
								ToolUtils.showTip(BaseActivity.getActivity(),
										tipMsg, true);
							}
						});
					}
					JSONArray drawFlowArray = jsonObject
							.getJSONArray("recordList");
					// The response nests the points: the outer recordList's first element holds
					// its own recordList of points. If the outer list is empty, the target list
					// keeps its old contents, but the message below is still sent.
					if ((drawFlowArray != null) && (drawFlowArray.length() > 0)) {
						JSONObject recordObject = drawFlowArray.getJSONObject(0);
						JSONArray recordListArray = recordObject
								.getJSONArray("recordList");
						// The branch depends on the thread's own isInFlow. It is true for the
						// first request from loadWeekData and false for the follow-up request sent
						// from msgWeekFlow.
						if (isInFlow) {
							// Clearing happens only when records arrived, so the list is rebuilt
							// from this response alone.
							inFlowPoints.clear();
						} else {
							outFlowPoints.clear();
						}

						for (int i = 0; i < recordListArray.length(); i++) {
							JSONObject flowPointObject = recordListArray
									.getJSONObject(i);
							StatisticsPoint point = new StatisticsPoint();

							// beginTime is parsed as "yyyy-MM-dd HH:mm" and replaced by a weekday
							// name. If parsing fails, the raw string stays as the label and week
							// stays 0.
							String label = flowPointObject.getString("beginTime");
							int trafficIn = flowPointObject.getInt("trafficin");

							SimpleDateFormat fmt = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							int week = 0;
							try {
								Date date = fmt.parse(label);
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								week = c.get(Calendar.DAY_OF_WEEK);
								if (week == Calendar.SUNDAY) {
									label = "星期日";
								} else if (week == Calendar.MONDAY) {
									label = "星期一";
								} else if (week == Calendar.TUESDAY) {
									label = "星期二";
								} else if (week == Calendar.WEDNESDAY) {
									label = "星期三";
								} else if (week == Calendar.THURSDAY) {
									label = "星期四";
								} else if (week == Calendar.FRIDAY) {
									label = "星期五";
								} else if (week == Calendar.SATURDAY) {
									label = "星期六";
								} 
							} catch (ParseException e) {
								e.printStackTrace();
							}
							point.setX(label);

							point.setY(trafficIn);

							// The current week keeps only days up to today. With firstDayOfWeek
							// Wednesday (4), Monday (2) to Wednesday (4) are kept, while Thursday
							// to Saturday and Sunday (1) are dropped. When today is Sunday, every
							// point is kept.
							if (isInFlow) {
								if (((week != Calendar.SUNDAY) && (week <= firstDayOfWeek))
										|| (Calendar.SUNDAY == firstDayOfWeek)) {
									inFlowPoints.add(point);
								}
							} else {
								outFlowPoints.add(point);
							}
						}
					}
					// msgWeekFlow makes uiHandler start the previous-week request, and msgDrawWeek
					// draws both weeks. A JSONException skips both messages.
					if (isInFlow) {
						uiHandler.sendEmptyMessage(msgWeekFlow);
					} else {
						uiHandler.sendEmptyMessage(msgDrawWeek);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						dissmissDialog();
						ToolUtils.showTip(BaseActivity.getActivity(),
								R.string.loading_error);
					}
				});
			}
		}
	}

	/**
	 * Fetches the peek series, turns each record's endTime into an HH:mm label and appends the
	 * point to peekPoints, then asks uiHandler to draw.
	 */
	final class PeekThread extends Thread {
		PassengerFlowPeekRequest request;

		public PeekThread(PassengerFlowPeekRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			super.run();
			String response = HttpUtil.getPassengerFlowPeek(request);
			dissmissDialog();
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("result");
					final String tipMsg = jsonObject.getString("message");
					// As in the week thread, a non-zero result only shows the server's message and
					// parsing goes on.
					if (!"0".equals(code)) {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								dissmissDialog();
								ToolUtils.showTip(BaseActivity.getActivity(),
										tipMsg, true);
							}
						});
					}

					JSONArray drawFlowArray = jsonObject
							.getJSONArray("recordList");
					// The same nested recordList shape as the week response; the points are read
					// from the first outer element.
					if ((drawFlowArray != null) && (drawFlowArray.length() > 0)) {

						JSONObject recordObject = drawFlowArray.getJSONObject(0);
						JSONArray recordListArray = recordObject
								.getJSONArray("recordList");
						for (int i = 0; i < recordListArray.length(); i++) {
							JSONObject flowPointObject = recordListArray
									.getJSONObject(i);
							StatisticsPoint point = new StatisticsPoint();

							// endTime such as "yyyy-MM-dd HH:mm" becomes just its "HH:mm" part; if
							// parsing fails, the full string is kept as the label.
							String label = flowPointObject.getString("endTime");
							int trafficIn = flowPointObject.getInt("trafficin");

							SimpleDateFormat fmt = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							try {
								Date date = fmt.parse(label);
								SimpleDateFormat df = new SimpleDateFormat(
										"HH:mm");
								label = df.format(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							point.setX(label);

							point.setY(trafficIn);

							peekPoints.add(point);
						}
					}
					// Sent even when no records came back, so the chart is drawn from whatever
					// peekPoints already holds.
					uiHandler.sendEmptyMessage(msgDrawPeek);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						dissmissDialog();
						ToolUtils.showTip(BaseActivity.getActivity(),
								R.string.loading_error);
					}
				});
			}
		}
	}

	
	/**
	 * Fetches one day's flow for fetchDayFlow, turns each record's endTime into an HH:mm label and
	 * stores the points in dayPoints before asking uiHandler to draw.
	 */
	final class DayFlowThread extends Thread {
		PassengerFlowRequest request;

		public DayFlowThread(PassengerFlowRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			super.run();
			String response = HttpUtil.getPassengerFlow(request);
			dissmissDialog();
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("result");
					final String tipMsg = jsonObject.getString("message");
					if (!"0".equals(code)) {
						uiHandler.post(new Runnable() {

							@Override
							public void run() {
								dissmissDialog();
								ToolUtils.showTip(BaseActivity.getActivity(),
										tipMsg, true);
							}
						});
					}

					JSONArray drawFlowArray = jsonObject
							.getJSONArray("recordList");
					// Cleared before the record check, so a response with no records gives an
					// empty day chart instead of the previous day's points.
					dayPoints.clear();
					if ((drawFlowArray != null) && (drawFlowArray.length() > 0)) {
						JSONObject recordObject = drawFlowArray.getJSONObject(0);
						JSONArray recordListArray = recordObject
								.getJSONArray("recordList");
						for (int i = 0; i < recordListArray.length(); i++) {
							JSONObject flowPointObject = recordListArray
									.getJSONObject(i);
							StatisticsPoint point = new StatisticsPoint();

							String label = flowPointObject.getString("endTime");
							int trafficIn = flowPointObject.getInt("trafficin");

							SimpleDateFormat fmt = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							try {
								Date date = fmt.parse(label);
								SimpleDateFormat df = new SimpleDateFormat(
										"HH:mm");
								// Only the time of day is kept, so labels from different dates
								// look the same on the x axis.
								label = df.format(date);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							point.setX(label);

							point.setY(trafficIn);

							dayPoints.add(point);
						}
					}
					// A JSONException above skips this message, leaving the day chart as it was.
					uiHandler.sendEmptyMessage(msgDrawDay);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						ToolUtils.showTip(BaseActivity.getActivity(),
								R.string.loading_error);
					}
				});
			}
		}
	}
}
