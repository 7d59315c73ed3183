/*
 * Tests the warning list (DeviceMessage): paging 30 warnings at a time while the list scrolls,
 * refresh resetting to page 1, and deletion only after confirming. Sign-in, the tracking screen,
 * alarms and notifications come from the inherited `SignedInWithAlerts` helpers and its `app`
 * rule. One test opens the list from the drawer. The other rebuilds it from the intent saved in
 * the notification that the alarm service posted.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceMessageTest extends SignedInWithAlerts {

	@Test
	public void listsThirtyWarningsAPageAsTheListScrollsAndRefreshes() throws Exception {
		// Device 105 has 31 warnings. Page 1 shows 30, and scrolling to the end should load page 2
		// with the last one, giving 31.
		signIn("A0180", "123456", 1); // device 105: warnings 1001 to 1031
		DeviceTracking tracking = openTracking();
		tracking.findViewById(R.id.rl_dmsg).performClick();
		ListView list = AppDriver.<DeviceMessage>next(tracking).findViewById(R.id.listView);
		AppDriver.waitUntil(() -> list.getCount() == 30);
		scrollToTheEnd(list);
		AppDriver.waitUntil(() -> list.getCount() == 31);
		assertEquals("2", app.server.lastRequest("GetWarnList").get("PageNo"));

		// The refresh click and the drag both run inside this block. Afterwards the list must
		// settle on page 1's 30 rows, so a scroll that lands during a refresh must not add a page.
		synchronized (app.server) { // the user scrolls while the refresh is on its way
			list.getRootView().findViewById(R.id.button_refresh).performClick();
			long time = SystemClock.uptimeMillis();
			// Down at y=100, six moves from y=150 to y=400 in steps of 50, then up at y=400: a
			// 300-pixel drag pulling the rows down.
			list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
			for (int y = 150; y <= 400; y += 50) // the finger drags the rows down
				list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + 450, MotionEvent.ACTION_UP, 100, 400, 0));
		}
		AppDriver.waitUntil(() -> list.getCount() == 30);
		assertEquals("1", app.server.lastRequest("GetWarnList").get("PageNo"));
	}

	@Test
	public void deletesAWarningOnlyAfterTheDialogIsConfirmed() throws Exception {
		// Device 104 has a single warning, number 3.
		ListView list = openFromNotification("A0182", 3); // device 104: warning 3 only
		AppDriver.waitUntil(() -> list.getCount() == 1);
		longClick(list, 0);
		AppDriver.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		// Cancelling sends no ClearExceptionMessageByID request.
		assertNull(app.server.lastRequest("ClearExceptionMessageByID"));

		longClick(list, 0);
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> list.getCount() == 0);
		assertEquals("3", app.server.lastRequest("ClearExceptionMessageByID").get("ExceptionID"));
		// After the delete, a refresh finds no warnings and shows the no-result toast.
		list.getRootView().findViewById(R.id.button_refresh).performClick();
		PasswordTest.waitForToast(list.getContext().getString(R.string.no_result));
	}

	/** A device sign-in; the service notifies the device's newest warning; the user taps it. */
	private ListView openFromNotification(String plate, int warning) throws Exception {
		signIn(plate, "123456", 1);
		fireAlarm();
		// The notification id is 100000 plus the warning number, 100003 for warning 3. The screen
		// is built from that notification's content intent, as a tap on it would do.
		DeviceMessage messages = Robolectric.buildActivity(DeviceMessage.class,
				shadowOf(notification(100000 + warning).contentIntent).getSavedIntent()).setup().get();
		return messages.findViewById(R.id.listView);
	}

	/** The user flings to the last row: the list reports its rows, then that it came to rest. */
	private static void scrollToTheEnd(ListView list) {
		// Selecting the last row and idling the main looper lays it out. Reporting
		// SCROLL_STATE_IDLE is what lets the list ask for the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void longClick(ListView list, int position) {
		// The row view is taken by child index, which matches the adapter position only while the
		// list is scrolled to the top, as it is here.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}
}
