/*
 * Drives the voice screen, Audio, opened for a device sign-in from the tracking screen. The newest
 * page of voices is listed under a pull-to-refresh header, and each pull loads the next older page
 * until the server has none. The command button asks the device to record, a tap plays a voice,
 * and a long press deletes one after a dialog. The controller is kept in audio so that leave can
 * pause, stop and destroy the screen after each test. Plate A0182 has 31 voices over two pages, 30
 * on the first.
 */
package com.fw.gps.pnkj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fw.audio.MListView;
import com.fw.audio.VoiceItem;
import com.fw.gps.pnkj.AppDriver;
import com.fw.gps.pnkj.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	@Rule
	public AppDriver app = new AppDriver();
	private ActivityController<Audio> audio;

	@After
	public void leave() {
		// Pausing ends the screen's 5 s poll thread.
		if (audio != null)
			audio.pause().stop().destroy();
	}

	@Test
	public void theNewestPageShowsAndPullingTheHeaderLoadsOlderPages() throws Exception {
		MListView list = open("A0182");
		// Position 0 is the header, so the first page holds voices 2 to 31 at positions 1 to 30,
		// oldest first.
		assertEquals("2", voice(list, 1).getId());
		assertEquals("31", voice(list, 30).getId());

		row(list, 0); // the first voice: the header is not selectable, the drag brings it in
		pull(list);
		// Page 2 adds one voice, id 1, above the others: 1 header plus 31 voices makes 32 rows.
		AppDriver.waitUntil(() -> list.getCount() == 32);
		assertEquals("2", app.server.lastRequest("GetVoiceList").get("PageNo"));
		assertEquals("1", voice(list, 1).getId());

		// Cleared so that the wait below sees only the toast of the third pull.
		ShadowToast.reset();
		pull(list);
		AppDriver.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(audio.get().getString(R.string.no_result), ShadowToast.getTextOfLatestToast());
		assertEquals("3", app.server.lastRequest("GetVoiceList").get("PageNo"));
		// The empty third page adds nothing, so the count stays 32.
		assertEquals(32, list.getCount());
	}

	@Test
	public void aRecordingAskedForIsAnsweredAndArrivesWithTheNextPoll() throws Exception {
		MListView list = open("A0182");
		audio.get().findViewById(R.id.btn_command).performClick();
		AppDriver.waitUntil(() -> audio.get().getString(R.string.commandsendsuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("REC", app.server.lastRequest("SendCommandByAPP").get("CommandType"));
		// By the time the success toast shows, the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The poll thread asks for newer voices every 5 s (real time: it sleeps).
		AppDriver.waitUntil(() -> list.getCount() == 32);
		// The new voice, id 32, is added at the end, at position 31.
		assertEquals("32", voice(list, 31).getId());
	}

	@Test
	public void aTapPlaysTheVoiceAndLeavingStopsIt() throws Exception {
		MListView list = open("A0182");
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of each MediaPlayer the screen creates, so the test can read the
		// first one's state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Registers a 10 s length for the voice's path; without media info the shadow player has
		// no data for that source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice(list, 30).getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
		((ViewGroup) row(list, 30)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource(voice(list, 30).getPath()), players.get(0).getDataSource());

		audio.pause();
		// Pausing the screen takes the player to END, so no sound goes on after leaving.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void aVoiceIsDeletedAfterTheDialog() throws Exception {
		MListView list = open("A0182");
		// A long press on the last row, voice 31, opens the confirm dialog; its positive button
		// sends DelDeviceVoice.
		row(list, 30).performLongClick();
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> list.getCount() == 30);
		assertEquals("31", app.server.lastRequest("DelDeviceVoice").get("VoiceID"));
		// The list drops from 31 to 30 rows, header included, and voice 30 is now last at position
		// 29.
		assertEquals("30", voice(list, 29).getId());
	}

	@Test
	public void longAudioAsksForTheLengthAndRefusalsAreToasted() throws Exception {
		open("A5028"); // offline, supports long audio
		audio.get().findViewById(R.id.btn_command).performClick();
		// The dialog's custom view holds a Spinner as its first child; entry 1 gives the Paramter
		// of 60 checked below.
		ViewGroup layout = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((Spinner) layout.getChildAt(0)).setSelection(1);
		AppDriver.answerDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> audio.get().getString(R.string.device_offline).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("SREC", app.server.lastRequest("SendCommandByAPP").get("CommandType"));
		assertEquals("60", app.server.lastRequest("SendCommandByAPP").get("Paramter"));
		// Destroying the first screen before the second sign-in ends its poll thread.
		audio.pause().stop().destroy();
		ShadowToast.reset(); // open waits for the next screen's own list or toast

		// This plate gets the plain REC command with no length dialog, and its reply is the
		// command-saved toast.
		open("A0180"); // not enabled yet: the server keeps the command
		audio.get().findViewById(R.id.btn_command).performClick();
		AppDriver.waitUntil(() -> audio.get().getString(R.string.commandsave).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("REC", app.server.lastRequest("SendCommandByAPP").get("CommandType"));
	}

	@Test
	public void aLinkWithoutADeviceIdOpensTheSignedInDevice() throws Exception {
		Activity tracking = app.signIn("A0182", "123456", 1);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking);
		audio = Robolectric.buildActivity(Audio.class, new Intent(tracking, Audio.class).setData(Uri.parse("gps://audio?from=push"))).setup();
		MListView list = (MListView) audio.get().findViewById(R.id.listview);
		AppDriver.waitUntil(() -> list.getCount() > 1);
		assertEquals("104", app.server.lastRequest("GetVoiceList").get("DeviceID"));
	}

	/** Signs in with a device, opens Audio from DeviceTracking's drawer (which pauses) and waits for the first page. */
	private MListView open(String plate) throws Exception {
		Activity tracking = app.signIn(plate, "123456", 1);
		tracking.findViewById(R.id.rl_tape).performClick();
		// Pausing stops the tracking screen's own requests while Audio runs.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tracking);
		Intent intent = shadowOf(tracking).getNextStartedActivity(); // the last one started
		// Each call removes the intent it returns, so this empties the rest of the list.
		while (shadowOf(tracking).getNextStartedActivity() != null) // DeviceTracking's permission request
			;
		audio = Robolectric.buildActivity(Audio.class, intent).setup();
		MListView list = (MListView) audio.get().findViewById(R.id.listview);
		// Rows beyond the header or a toast both end the wait, so a device whose list stays empty
		// does not time out.
		AppDriver.waitUntil(() -> app.server.lastRequest("GetVoiceList") != null && (list.getCount() > 1 || ShadowToast.getLatestToast() != null));
		return list;
	}

	/** Scrolls the list to a position, as a user's fling does, and returns that row's view. */
	private static View row(MListView list, int position) {
		// The selection only takes effect when the list is laid out, hence the short idle.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame lays the list out
		// getChildAt counts only visible children, so the first visible position is subtracted.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The voice at a list position (the header is position 0). */
	private static VoiceItem voice(MListView list, int position) {
		return (VoiceItem) list.getItemAtPosition(position);
	}

	/** A finger pulls the top of the list down by 600 px and lets go. */
	private static void pull(MListView list) {
		// A down at y 10, six moves from 110 to 610 in 100 px steps, and an up at 610: a 600 px
		// drag. Each event's time is its y in ms after the down.
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 110; y <= 610; y += 100)
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, 100, 610, 0));
		// Runs the refresh work the release posted.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
