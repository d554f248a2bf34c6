/*
 * Turns accelerometer events into RGE tilt and shake calls, keeping state in BugView's package
 * fields; a tilt is forwarded only when x or y moved more than the threshold since the previous
 * sample.
 */
package com.evrotia.goscreenlock.theme.bug;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evrotia.rge.RGE;

final class SensorHandler implements SensorEventListener {
	private BugView view;

	SensorHandler(BugView view) {
		this.view = view;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		view.sensorX = event.values[SensorManager.DATA_X];
		view.sensorY = event.values[SensorManager.DATA_Y];
		view.sensorZ = event.values[SensorManager.DATA_Z];
		if (Math.abs(view.sensorX - view.prevSensorX) > BugView.threshold
				|| Math.abs(view.sensorY - view.prevSensorY) > BugView.threshold) {
			RGE.onSensorChanged(view.sensorX, view.sensorY);
		}
		view.prevSensorX = view.sensorX;
		view.prevSensorY = view.sensorY;

		// Timestamps are nanoseconds, so this is milliseconds; the first event only seeds the
		// shake reference.
		final long t = event.timestamp / 1000000L;
		if (view.lastShakeTime == 0) {
			view.lastShakeTime = t;
			view.shakeRefX = view.sensorX;
			view.shakeRefY = view.sensorY;
			view.shakeRefZ = view.sensorZ;
		} else {
			final long diff = t - view.lastShakeTime;
			if (diff > 100) {
				view.lastShakeTime = t;
				// Summed x, y and z change per millisecond, scaled by 10000: a change of 12 over
				// 120 ms gives 1000, a shake, while 10 over 125 ms gives exactly 800, which is
				// not.
				float shakeSpeed = (Math.abs(view.sensorX - view.shakeRefX)
						+ Math.abs(view.sensorY - view.shakeRefY) + Math
						.abs(view.sensorZ - view.shakeRefZ))
						/ diff * 10000;

				if (shakeSpeed > 800) {
					RGE.onShake(shakeSpeed);
				}
				view.shakeRefX = view.sensorX;
				view.shakeRefY = view.sensorY;
				view.shakeRefZ = view.sensorZ;
			}
		}
	}

	@Override
	public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
	}
}
