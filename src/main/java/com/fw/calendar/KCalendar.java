package com.fw.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.util.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Month grid of 6 rows by 7 columns, Sunday first. The days of the neighbouring months fill the
 * cells before and after the shown month. Dates are "yyyy/MM/dd" strings and months are 1 to 12.
 */
public class KCalendar extends LinearLayout implements View.OnClickListener {
	private static final int ROWS = 6;
	private static final int COLUMNS = 7;

	private TextView[][] cells = new TextView[ROWS][COLUMNS];
	private String[][] cellDates = new String[ROWS][COLUMNS];
	private int calendarYear;
	private int calendarMonth;
	/** Last clickable day, "yyyy/MM/dd"; null means no limit. */
	private String maxDay = null;
	private Map<String, Integer> dateBackgrounds = new HashMap<String, Integer>();
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public KCalendar(Context context) {
		this(context, null);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		int cellHeight = (int) (48 * getResources().getDisplayMetrics().density);
		for (int row = 0; row < ROWS; row++) {
			LinearLayout rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(HORIZONTAL);
			addView(rowLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			for (int col = 0; col < COLUMNS; col++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(16);
				cell.setTag(new int[] { row, col });
				cell.setOnClickListener(this);
				rowLayout.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1));
				cells[row][col] = cell;
			}
		}
		Calendar today = Calendar.getInstance();
		showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	/** The shown month, 1 to 12. */
	public int getCalendarMonth() {
		return calendarMonth;
	}

	/** Days after this one are greyed out and cannot be clicked. */
	public void setMaxDay(Date date) {
		maxDay = new SimpleDateFormat("yyyy/MM/dd").format(date);
		showCalendar(calendarYear, calendarMonth);
	}

	/** Shows the given month (1 to 12) without telling the date-changed listener. */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(year, month - 1, 1);
		// Step back to the Sunday on or before the 1st.
		day.add(Calendar.DATE, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLUMNS; col++) {
				int dayMonth = day.get(Calendar.MONTH) + 1;
				String date = DateHelper.buildDateString(day.get(Calendar.YEAR), dayMonth,
						day.get(Calendar.DAY_OF_MONTH));
				TextView cell = cells[row][col];
				cellDates[row][col] = date;
				cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				boolean enabled = maxDay == null || DateHelper.isBeforeDate(date, maxDay);
				cell.setEnabled(enabled);
				if (!enabled) {
					cell.setTextColor(Color.LTGRAY);
				} else if (dayMonth == month) {
					cell.setTextColor(Color.BLACK);
				} else {
					cell.setTextColor(Color.GRAY);
				}
				showBackground(row, col);
				day.add(Calendar.DATE, 1);
			}
		}
	}

	public void lastMonth() {
		if (calendarMonth == 1) {
			changeMonth(calendarYear - 1, 12);
		} else {
			changeMonth(calendarYear, calendarMonth - 1);
		}
	}

	public void nextMonth() {
		if (calendarMonth == 12) {
			changeMonth(calendarYear + 1, 1);
		} else {
			changeMonth(calendarYear, calendarMonth + 1);
		}
	}

	public void showToday() {
		Calendar today = Calendar.getInstance();
		changeMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	private void changeMonth(int year, int month) {
		showCalendar(year, month);
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	/** Marks a "yyyy/MM/dd" day with a drawable; the mark stays while paging. */
	public void setDateBackground(String date, int res) {
		dateBackgrounds.put(date, res);
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLUMNS; col++) {
				showBackground(row, col);
			}
		}
	}

	public void clearDateBackgrounds() {
		dateBackgrounds.clear();
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLUMNS; col++) {
				showBackground(row, col);
			}
		}
	}

	private void showBackground(int row, int col) {
		Integer res = dateBackgrounds.get(cellDates[row][col]);
		cells[row][col].setBackgroundResource(res == null ? 0 : res);
	}

	@Override
	public void onClick(View view) {
		int[] position = (int[]) view.getTag();
		String date = cellDates[position[0]][position[1]];
		if (!view.isEnabled() || onCalendarClickListener == null) {
			return;
		}
		String[] fields = date.split("/");
		onCalendarClickListener.onCalendarClick(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), date);
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

	/** A clickable day was tapped: its year, month (1 to 12) and "yyyy/MM/dd" date. */
	public interface OnCalendarClickListener {
		void onCalendarClick(int year, int month, String date);
	}

	/** lastMonth, nextMonth or showToday moved the grid to this year and month (1 to 12). */
	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int monthOfYear);
	}
}
