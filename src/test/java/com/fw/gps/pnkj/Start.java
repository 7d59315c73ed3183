/*
 * Runs the app's launcher screen against a local tracking server and prints what the first real
 * screen shows, with no device needed. main hands the class to JUnit so that the Robolectric
 * runner builds the Android environment. start then opens Loading, moves the main looper's clock
 * on by one second, follows Loading to the screen it started, and walks that screen's views.
 */
package com.fw.gps.pnkj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fw.gps.pnkj.activity.Loading;
import com.fw.stub.TrackingServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test): the stand-in server on loopback, then the app's launcher in its host,
 * Robolectric. Prints the screen showing after the splash and the texts of its visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * The exit code is 0 only when start passed, so a calling script can tell a failure.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// The system property port fixes the port; without it, 0 asks for any free one.
		TrackingServer server = TrackingServer.start(Integer.getInteger("port", 0));
		System.out.println("Tracking server stand-in on 127.0.0.1:" + server.port() + " (type it as the server)");
		Activity loading = Robolectric.setupActivity(Loading.class);
		// Advancing the clock lets work that Loading posted with a delay of up to one second run;
		// AppDriver.next fails if no screen was started by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Activity screen = AppDriver.next(loading);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	/**
	 * A depth-first walk that drops whole subtrees that are not shown; a TextView with empty text
	 * prints its hint in parentheses, and prints nothing when both are empty.
	 */
	private static void print(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (shown.length() > 0)
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
