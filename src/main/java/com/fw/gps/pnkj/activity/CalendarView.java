/*
 * Lets the user tap a day on a KCalendar month grid and returns it to the calling activity as a
 * "Date" string extra with RESULT_OK. An optional "limit" extra, counted in days from today, is
 * turned into a date and passed to KCalendar.setMaxDay. The month header is first set from the
 * grid's current year and month and afterwards follows the grid through the date-changed listener.
 * The previous and next arrows and the "today" label only move the grid; a tap on a day of the
 * shown month is what closes the screen.
 */
package com.fw.gps.pnkj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fw.calendar.KCalendar;
import com.fw.gps.pnkj.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 日历
 * 
 */
public class CalendarView extends BActivity implements View.OnClickListener {
	private KCalendar calendar;
	private Activity activity;
	String selectedDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		activity = this;
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		// The default of 0, used when the extra is absent, leaves no maximum set. For example, a
		// limit of 7 on the 10th gives the 17th as the max day.
		int limit = getIntent().getIntExtra("limit", 0);
		Calendar lastCalendar = Calendar.getInstance();
		lastCalendar.add(Calendar.DATE, limit);

		Date maxDay = lastCalendar.getTime();
		calendar = (KCalendar) findViewById(R.id.calendar);
		if (limit != 0) {
			calendar.setMaxDay(maxDay);
		}

		final TextView month = (TextView) findViewById(R.id.tv_calendar_month);
		int year = calendar.getCalendarYear();
		month.setText(year + "/" + calendar.getCalendarMonth());

		if (selectedDate != null) {
			year = Integer.parseInt(selectedDate.split("/")[0]);
			int mon = Integer.parseInt(selectedDate.split("/")[1]);
			month.setText(year + "/" + mon);
			calendar.showCalendar(year, mon);
			calendar.setDateBackground(selectedDate, R.drawable.calendar_date_focused);
		}

		calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			@Override
			public void onCalendarClick(int year, int month, String date) {
				// The date string's second "/"-separated field is the month. A difference of 1 or
				// -11 means the tapped cell belongs to the neighbouring month, and the -11 covers
				// the year wrap. For example, while January (1) is shown, tapping a December (12)
				// cell gives 1 - 12 = -11, so the grid pages back instead of selecting the day.
				int clickMonth = Integer.parseInt(date.split("/")[1]);
				if (calendar.getCalendarMonth() - clickMonth == 1 || calendar.getCalendarMonth() - clickMonth == -11) {
					calendar.lastMonth();
				} else if (clickMonth - calendar.getCalendarMonth() == 1 || clickMonth - calendar.getCalendarMonth() == -11) {
					calendar.nextMonth();
				} else {
					// A day of the shown month is highlighted, stored and returned in one step,
					// and finish() closes the picker right away.
					calendar.clearDateBackgrounds();
					calendar.setDateBackground(date, R.drawable.calendar_date_focused);
					selectedDate = date;

					Intent intent = new Intent();
					intent.putExtra("Date", selectedDate);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int monthOfYear) {
				month.setText(year + "/" + monthOfYear);
			}
		});
		ImageButton last = (ImageButton) findViewById(R.id.btn_last_month);
		last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.lastMonth();
			}
		});
		ImageButton next = (ImageButton) findViewById(R.id.btn_next_month);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.nextMonth();
			}
		});
		TextView now = (TextView) findViewById(R.id.tv_calendar_now);
		now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.showToday();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Only btn_left closes the screen; a click on btn_right also arrives here but has no
		// effect.
		if (view.getId() == R.id.btn_left) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without calling setResult, so the caller gets the default cancelled result
		// and no "Date" extra.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
