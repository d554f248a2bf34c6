/*
 * Reacts to clock tick, time-set and time-zone broadcasts by posting a refresh to the view's
 * handler, so updateTime runs on that handler's thread.
 */
package com.evrotia.goscreenlock.theme.bug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TimeTickReceiver extends BroadcastReceiver {
	final BugView view;

	TimeTickReceiver(BugView view) {
		this.view = view;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		view.handler.post(new TimeUpdateRunnable(this));
	}
}
