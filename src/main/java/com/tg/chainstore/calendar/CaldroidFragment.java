/*
 * Shows a month grid in a ViewPager of 2401 pages whose middle page holds the first month; each
 * page's distance from the middle is a month offset, so a swipe or an arrow moves by one month.
 * Each page builds its own DateGridAdapter of 42 dates, and a tapped cell's Date goes to the
 * listener if one is set. month and year follow the page shown; saveStatesToKey stores them, and
 * restoreStatesFromKey turns them back into arguments that onCreate reads.
 */
package com.tg.chainstore.calendar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tg.chainstore.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 月历: one month of six weeks (Sunday first) per page of a pager; the arrows or a swipe change
 * the month. Arguments: "month" (1 = January) and "year", the month shown first (default: now).
 * A tapped date goes to the CaldroidListener.
 */
public class CaldroidFragment extends Fragment {

	/** pages on each side of the first month */
	private static final int HALF_PAGES = 1200;

	/**
	 * Month now shown, from 1 to 12, and its year; showMonth updates both on every page change.
	 */
	private int month;
	private int year;
	/** month and year of the middle page */
	private int firstMonth;
	private int firstYear;
	private CaldroidListener caldroidListener;
	private TextView monthTitleTextView;
	private ViewPager monthPager;

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	/**
	 * Keeps the month shown under key, for restoreStatesFromKey after re-creation.
	 */
	public void saveStatesToKey(Bundle outState, String key) {
		// Only month and year are kept, so the listener must be set again after re-creation.
		Bundle states = new Bundle();
		states.putInt("month", month);
		states.putInt("year", year);
		outState.putBundle(key, states);
	}

	/**
	 * Takes the month saved under key as this (not yet added) fragment's arguments.
	 */
	public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
		if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
			setArguments(savedInstanceState.getBundle(key));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar now = Calendar.getInstance();
		Bundle args = getArguments();
		// Stored 1-based because Calendar.MONTH counts from 0; missing arguments or keys fall back
		// to the current month and year.
		month = args != null ? args.getInt("month", now.get(Calendar.MONTH) + 1) : now.get(Calendar.MONTH) + 1;
		year = args != null ? args.getInt("year", now.get(Calendar.YEAR)) : now.get(Calendar.YEAR);
		// The first month is fixed here and anchors every page's offset, whichever page is showing
		// later.
		firstMonth = month;
		firstYear = year;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_view, container, false);
		monthTitleTextView = (TextView) view.findViewById(R.id.calendar_month_year_textview);

		// 星期标题, Sunday first
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		List<String> weekdayList = new ArrayList<String>();
		// getShortWeekdays is indexed by the Calendar day constants, SUNDAY 1 to SATURDAY 7, so
		// this yields seven names in Sunday-first order.
		for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
			weekdayList.add(weekdays[i]);
		}
		GridView weekdayGridView = (GridView) view.findViewById(R.id.weekday_gridview);
		weekdayGridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.view_calendar_cell, weekdayList));

		monthPager = (ViewPager) view.findViewById(R.id.months_infinite_pager);
		monthPager.setAdapter(new MonthPagerAdapter());
		monthPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showMonth(position);
			}
		});
		// Starts on the middle page, leaving 1200 months of room on each side.
		monthPager.setCurrentItem(HALF_PAGES);
		// Also sets the title for that page directly; repeating it is harmless because it only
		// recomputes from the page.
		showMonth(HALF_PAGES);

		view.findViewById(R.id.calendar_left_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ViewPager clamps the index, so the arrows do nothing past the first or last
				// page.
				monthPager.setCurrentItem(monthPager.getCurrentItem() - 1);
			}
		});
		view.findViewById(R.id.calendar_right_arrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				monthPager.setCurrentItem(monthPager.getCurrentItem() + 1);
			}
		});
		return view;
	}

	/**
	 * The first day of the month on the given page.
	 */
	private Calendar monthOfPage(int position) {
		// clear() zeroes the time fields, so every date in the grid falls at midnight. set takes a
		// 0-based month, and add rolls the year: firstMonth 11 at page 1202 gives January of the
		// next year.
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(firstYear, firstMonth - 1, 1);
		calendar.add(Calendar.MONTH, position - HALF_PAGES);
		return calendar;
	}

	private void showMonth(int position) {
		Calendar calendar = monthOfPage(position);
		// Converts back to the 1-based month that saveStatesToKey stores.
		month = calendar.get(Calendar.MONTH) + 1;
		year = calendar.get(Calendar.YEAR);
		// Formats the month name and year in the default locale.
		monthTitleTextView.setText(new SimpleDateFormat("MMMM yyyy").format(calendar.getTime()));
	}

	private final class MonthPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// 1200 pages before the middle, 1200 after, and the middle page itself.
			return HALF_PAGES * 2 + 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's view is its own key, as instantiateItem returns the GridView.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView gridView = (GridView) LayoutInflater.from(container.getContext())
					.inflate(R.layout.view_calendar_date_gridview, container, false);
			final DateGridAdapter adapter = new DateGridAdapter(container.getContext(), monthOfPage(position));
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (caldroidListener != null) {
						// This position is the cell index, from 0 to 41, not the page.
						caldroidListener.onSelectDate(adapter.getItem(position), view);
					}
				}
			});
			container.addView(gridView);
			return gridView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops a page's grid when the pager releases it; instantiateItem builds a new one if
			// the user returns.
			container.removeView((View) object);
		}
	}

	/**
	 * Six weeks from the Sunday on or before the first of the month; days of other months are
	 * grey and today is marked.
	 */
	private static final class DateGridAdapter extends BaseAdapter {
		private Context context;
		private int shownMonth;
		private List<Date> dates = new ArrayList<Date>();
		/**
		 * Taken when the adapter is built, so a page kept open past midnight still marks the old
		 * day.
		 */
		private Calendar today = Calendar.getInstance();

		DateGridAdapter(Context context, Calendar firstDay) {
			this.context = context;
			// 0-based, for comparing against each cell's Calendar.MONTH.
			shownMonth = firstDay.get(Calendar.MONTH);
			Calendar day = (Calendar) firstDay.clone();
			// Steps back to the Sunday: if the 1st is a Wednesday (DAY_OF_WEEK 4), the grid starts
			// 3 days earlier; if it is a Sunday, the offset is 0.
			day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
			// 42 cells make six weeks, enough for any month; the longest need is 6 leading days
			// plus 31, which is 37.
			for (int i = 0; i < 42; i++) {
				dates.add(day.getTime());
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}

		@Override
		public int getCount() {
			return dates.size();
		}

		@Override
		public Date getItem(int position) {
			return dates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.view_calendar_date_cell, parent, false);
			}
			TextView dayText = (TextView) convertView.findViewById(R.id.calendar_tv);
			Calendar day = Calendar.getInstance();
			day.setTime(dates.get(position));
			dayText.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
			// Today is checked first, so it keeps the theme color even on a cell from another
			// month; equal year and day of year identify it.
			if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				dayText.setTextColor(context.getResources().getColor(R.color.theme_color));
			} else if (day.get(Calendar.MONTH) != shownMonth) {
				dayText.setTextColor(Color.LTGRAY);
			} else {
				dayText.setTextColor(context.getResources().getColor(R.color.gray_3));
			}
			return convertView;
		}
	}
}
