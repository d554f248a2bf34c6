/*
 * Runs on the view's handler and refreshes the displayed date and time once.
 */
package com.evrotia.goscreenlock.theme.bug;

final class TimeUpdateRunnable implements Runnable {
	private TimeTickReceiver receiver;

	TimeUpdateRunnable(TimeTickReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public final void run() {
		receiver.view.updateTime();
	}
}
