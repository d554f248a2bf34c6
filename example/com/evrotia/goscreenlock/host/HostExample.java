/*
 * Runs the theme's view and download service inside Robolectric the way a host lock-screen app
 * would, printing results instead of asserting them. lockScreen drives the view through the host's
 * order (start, resume, monitor, pause, destroy) and then dumps ShadowRGE.calls, the ordered
 * record of every engine call. download polls the notification manager until the service's final
 * notification appears, then prints each notification with the intent its tap would fire.
 */
package com.evrotia.goscreenlock.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;

import com.evrotia.goscreenlock.theme.bug.BugView;
import com.evrotia.goscreenlock.theme.bug.R;
import com.evrotia.goscreenlock.theme.bug.util.GoDownloadService;
import com.evrotia.rge.ShadowRGE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Plays the lock-screen app that loads this theme, with Robolectric as the Android host.
 * lockScreen: inflates the theme's layout and drives the view; prints what the engine got.
 * download: starts the download service on -Durl (and -Dname) and prints its notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void lockScreen() throws Exception {
		Application host = RuntimeEnvironment.getApplication();
		// The receiver only prints, so the output shows whether the theme sent the unlock
		// broadcast with its package in the "theme" extra.
		host.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println("unlock asked by theme " + intent.getStringExtra("theme"));
			}
		}, new IntentFilter("com.evrotia.goscreenlock.unlock"));

		// CONTEXT_INCLUDE_CODE lets the inflater load BugView's class from the theme package, and
		// CONTEXT_IGNORE_SECURITY lets that code load without the security checks that could
		// refuse it.
		Context theme = host.createPackageContext("com.evrotia.goscreenlock.theme.bug",
				Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		BugView view = (BugView) LayoutInflater.from(theme).inflate(R.layout.lockscreen, null);

		// BugView turns call, sms, batterystate and batterylevel into updateInfo types 0 to 3, and
		// istime24 set to 1 forces a 24-hour clock.
		Bundle status = new Bundle();
		status.putInt("call", 2);
		status.putInt("sms", 5);
		status.putInt("batterystate", 1);
		status.putInt("batterylevel", 80);
		status.putBoolean("isdisplaydate", true);
		status.putString("dateformat", "MM/dd");
		status.putInt("istime24", 1);
		view.onStart(status);
		view.onResume();
		Bundle monitor = new Bundle();
		monitor.putString("type", "sms");
		monitor.putInt("param", 6);
		// A monitor event carries one changed count: here the sms count becomes 6, recorded as
		// updateInfo(1, 6).
		view.onMonitor(monitor);
		view.onPause();
		view.onDestroy();
		// Runs anything posted to the main looper before the record is printed.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("engine calls:");
		for (String call : ShadowRGE.calls) {
			System.out.println("  " + call);
		}
	}

	@Test
	public void download() throws Exception {
		Intent start = new Intent().putExtra("url", System.getProperty("url"))
				.putExtra("name", System.getProperty("name", "download"));
		Robolectric.buildService(GoDownloadService.class, start).create().startCommand(0, 1);

		Application host = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
		String finished = host.getString(R.string.server_download_finish);
		String failed = host.getString(R.string.server_download_fail);
		String text = null;
		// Gives up after 180000 ms (three minutes), polling every 100 ms.
		long end = System.currentTimeMillis() + 180000;
		while (!finished.equals(text) && !failed.equals(text) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			// The service posts its final notification from a main-looper Handler, so the looper
			// must be idled for it to appear.
			shadowOf(Looper.getMainLooper()).idle();
			Notification last = shadowOf(nm).getAllNotifications().get(0);
			text = String.valueOf(last.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// For a finished download the tap intent is ACTION_VIEW on the saved apk, so the
			// printed length is that file's size on disk.
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | tap: " + tap.getAction()
					+ " " + tap.getData() + " " + tap.getType()
					+ (tap.getData() == null ? "" : " (" + new File(tap.getData().getPath()).length() + " bytes)"));
		}
	}
}
