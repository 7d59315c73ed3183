/*
 * Exercises the Report screen, opened from DeviceTracking after a device sign-in: the default
 * day's mileage and parking reports, the CalendarView picker and its date rules, and the range
 * check before a search. Robolectric only records started activities, so CalendarView is built
 * from the intent Report started for a result, and the outcome is fed back with receiveResult;
 * ReportView is taken through AppDriver.next. Expected dates come from DateHelper, so they share
 * the app's format; the default day is two days before today.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fw.calendar.KCalendar;
import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;
import com.fw.gps.util.DateHelper;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	@Rule
	public AppDriver app = new AppDriver();

	@Test
	public void mileageAndParkingReportsOfTheDefaultDayAreListed() throws Exception {
		Report report = openReport();
		// The default range covers the day two days ago, from its first to its last second.
		String day = DateHelper.dateOffsetFromToday(-2);
		synchronized (app.server) { // the parking tab is tapped while the mileage reply is on its way
			report.findViewById(R.id.btn_search).performClick();
			report.findViewById(R.id.rl_parking).performClick();
		}
		// Mileage was searched first, so the first ReportView opened carries the mileage title.
		ListView rows = showReport(report, R.string.mileage_count);
		assertEquals(day + " 00:00:00", app.server.lastRequest("GetReportPN").get("StartDates"));
		assertEquals(day + " 23:59:59", app.server.lastRequest("GetReportPN").get("EndDates"));
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Tracker 5023", text(row, R.id.tv_name));
		// The row shows the date with dashes, where the request used slashes.
		assertEquals(day.replace('/', '-'), text(row, R.id.tv_time));
		assertEquals("1", text(row, R.id.tv_stop_count));

		// Searching again while on the parking tab opens a second ReportView.
		report.findViewById(R.id.btn_search).performClick();
		rows = showReport(report, R.string.parking);
		row = rows.getAdapter().getView(0, null, rows);
		assertEquals("2h0min", text(row, R.id.tv_parkingTime));
		// Coordinates are shown with five decimals and a hemisphere letter, e.g. 22.54 becomes
		// 22.54000N.
		assertEquals("22.54000N, 114.05000E", text(row, R.id.tv_address));
	}

	/** Issue 7's calendar test: month paging, today, the max-day rule, the picked day back in Report. */
	@Test
	public void calendarPagesMonthsRefusesDaysAfterTheLastAllowedOneAndReturnsThePick() throws Exception {
		Report report = openReport();
		// The start button opens CalendarView for a result.
		report.findViewById(R.id.btn_start).performClick();
		Intent intent = shadowOf(report).getNextStartedActivityForResult().intent;
		CalendarView picker = Robolectric.buildActivity(CalendarView.class, intent).setup().get();
		TextView header = (TextView) picker.findViewById(R.id.tv_calendar_month);
		Calendar month = Calendar.getInstance();
		// The header shows the year and a 1-based month, so the month index from Calendar is
		// shifted by one.
		assertEquals(month.get(Calendar.YEAR) + "/" + (month.get(Calendar.MONTH) + 1), header.getText().toString());

		picker.findViewById(R.id.btn_next_month).performClick();
		month.add(Calendar.MONTH, 1);
		assertEquals(month.get(Calendar.YEAR) + "/" + (month.get(Calendar.MONTH) + 1), header.getText().toString());
		// Day 15 of next month comes after the last allowed day, so tapping it leaves the picker
		// open.
		cell(picker, "15").performClick();
		assertFalse(picker.isFinishing());

		picker.findViewById(R.id.btn_last_month).performClick();
		picker.findViewById(R.id.btn_last_month).performClick();
		month.add(Calendar.MONTH, -2);
		assertEquals(month.get(Calendar.YEAR) + "/" + (month.get(Calendar.MONTH) + 1), header.getText().toString());
		// Two months back from next month is last month, and "now" then returns to the current
		// month, one step forward.
		picker.findViewById(R.id.tv_calendar_now).performClick();
		month.add(Calendar.MONTH, 1);
		assertEquals(month.get(Calendar.YEAR) + "/" + (month.get(Calendar.MONTH) + 1), header.getText().toString());

		picker.findViewById(R.id.btn_last_month).performClick();
		month.add(Calendar.MONTH, -1);
		cell(picker, "15").performClick();
		// Day 15 of last month is allowed, so the picker finishes with RESULT_OK.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(report).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		String picked = DateHelper.buildDateString(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, 15);
		// Once the result is handed back, the picked day appears on the start button in
		// DateHelper's format.
		assertEquals(picked, ((Button) report.findViewById(R.id.btn_start)).getText().toString());

		report.findViewById(R.id.btn_end).performClick();
		intent = shadowOf(report).getNextStartedActivityForResult().intent;
		picker = Robolectric.buildActivity(CalendarView.class, intent).setup().get();
		// btn_left leaves without a pick: Report gets RESULT_CANCELED with no data, and the end
		// button keeps its default day.
		picker.findViewById(R.id.btn_left).performClick();
		shadowOf(report).receiveResult(intent, shadowOf(picker).getResultCode(), null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertEquals(DateHelper.dateOffsetFromToday(-2), ((Button) report.findViewById(R.id.btn_end)).getText().toString());
	}

	@Test
	public void anEndBeforeTheStartIsRefusedAndAnEmptyRangeIsToasted() throws Exception {
		Report report = openReport();
		// A start on the 16th and an end on the 15th of last month are refused by a toast, checked
		// without waiting.
		pick(report, R.id.btn_start, "16");
		pick(report, R.id.btn_end, "15");
		report.findViewById(R.id.btn_search).performClick();
		assertEquals(report.getString(R.string.select_right_time), ShadowToast.getTextOfLatestToast());

		// An end on the 17th is valid; the search goes to the server and comes back as the
		// no-result toast.
		pick(report, R.id.btn_end, "17");
		ShadowToast.reset();
		report.findViewById(R.id.btn_search).performClick();
		AppDriver.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(report.getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		// The end date sent is the last second of the picked day.
		assertTrue(app.server.lastRequest("GetReportPN").get("EndDates").endsWith("/17 23:59:59"));
	}

	/** Signs in with device 101 and opens Report from DeviceTracking's drawer, which pauses. */
	private Report openReport() throws Exception {
		// Login type 1 signs in as a device.
		Activity tracking = app.signIn("A5023", "123456", 1);
		tracking.findViewById(R.id.rl_device_report).performClick();
		// Paused by hand, since Robolectric does not pause DeviceTracking when Report is started.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking);
		Report report = AppDriver.next(tracking); // the last one started
		while (shadowOf(tracking).getNextStartedActivity() != null) // DeviceTracking's permission request
			;
		return report;
	}

	/** Picks the given day of last month with the button's CalendarView and hands it to Report. */
	private static void pick(Report report, int button, String day) {
		report.findViewById(button).performClick();
		Intent intent = shadowOf(report).getNextStartedActivityForResult().intent;
		// Each pick builds a fresh picker from the intent just started, then steps back one month.
		CalendarView picker = Robolectric.buildActivity(CalendarView.class, intent).setup().get();
		picker.findViewById(R.id.btn_last_month).performClick();
		cell(picker, day).performClick();
		// The picker's result code and intent are handed to Report as the picker left them.
		shadowOf(report).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The grid cell showing this day number (15 to 17 show once in a 6-week grid). */
	private static View cell(CalendarView picker, String day) {
		KCalendar calendar = (KCalendar) picker.findViewById(R.id.calendar);
		// KCalendar's children are week rows, and each week's children are day TextViews; the
		// first cell whose text matches is returned.
		for (int row = 0; row < calendar.getChildCount(); row++) {
			ViewGroup week = (ViewGroup) calendar.getChildAt(row);
			for (int col = 0; col < week.getChildCount(); col++)
				if (((TextView) week.getChildAt(col)).getText().toString().equals(day))
					return week.getChildAt(col);
		}
		// Fails the test when no cell shows that day.
		throw new AssertionError("no day " + day);
	}

	/** Waits for Report to open ReportView and returns its list after checking the title. */
	private static ListView showReport(Report report, int title) throws Exception {
		// Report opens ReportView only once the reply has arrived, so this polls for the started
		// intent.
		AppDriver.waitUntil(() -> shadowOf(report).peekNextStartedActivity() != null);
		ReportView view = AppDriver.next(report);
		// The title is looked up from the window's decor view.
		assertEquals(view.getString(title), text(view.getWindow().getDecorView(), R.id.tv_title));
		return (ListView) view.findViewById(R.id.listView);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
