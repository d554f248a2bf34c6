/*
 * Drives BugView and BugRenderer under Robolectric and checks the engine calls they make, read
 * back from ShadowRGE.calls as strings such as "updateInfo(0, 2)". Constructing a view already
 * records calls, so each test clears that shared static list before the part it checks. The tests
 * cover loading, status and monitor bundles, clock formatting, time broadcasts, the pause/resume
 * cycle, touch scaling, accelerometer tilt and shake, and the renderer's GL hand-off.
 */
package com.evrotia.goscreenlock.theme.bug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.evrotia.rge.ShadowRGE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BugViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	/**
	 * Static and shared by every test in the JVM, so it is cleared before each check.
	 */
	private final List<String> calls = ShadowRGE.calls;
	private BugView view;

	@Before
	public void inflate() {
		calls.clear();
		// Registered before inflating, so onResume has an accelerometer to attach its listener to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		view = (BugView) LayoutInflater.from(app).inflate(R.layout.lockscreen, null);
	}

	/**
	 * Reads alternating key/value arguments. Integer and Boolean values use putInt and putBoolean,
	 * every other value is cast to String, and an odd argument count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static Bundle bundle(Object... pairs) {
		Bundle b = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Integer) {
				b.putInt((String) pairs[i], (Integer) pairs[i + 1]);
			} else if (pairs[i + 1] instanceof Boolean) {
				b.putBoolean((String) pairs[i], (Boolean) pairs[i + 1]);
			} else {
				b.putString((String) pairs[i], (String) pairs[i + 1]);
			}
		}
		return b;
	}

	/**
	 * Returns the one record a fresh updateTime makes. Callers pass clock() as both the assert
	 * message and its subject, so it runs twice and the message shows the earlier reading.
	 */
	private String clock() {
		calls.clear();
		view.updateTime();
		return calls.get(0);
	}

	/**
	 * Polls up to 100 times at 20 ms (about two seconds) because the mode change lands
	 * asynchronously, then asserts the mode.
	 */
	private void awaitRenderMode(int mode) throws InterruptedException {
		for (int i = 0; i < 100 && view.getRenderMode() != mode; i++) {
			Thread.sleep(20);
		}
		assertEquals(mode, view.getRenderMode());
	}

	@Test
	public void loadingTheLayoutStartsTheEngine() {
		String apk = app.getApplicationInfo().sourceDir;
		// Inflation records exactly these three calls in this order, with the app's sourceDir as
		// the apk path.
		assertEquals(Arrays.asList("setApkPath(" + apk + ")", "onCreate()", "setLaunchNormally(false)"), calls);

		calls.clear();
		// Passing true requests a translucent surface, which shows up as the requested pixel
		// format on the shadow's holder.
		BugView translucent = new BugView(app, true, 16, 0);
		assertEquals(Arrays.asList("setApkPath(" + apk + ")", "onCreate()", "setLaunchNormally(false)"), calls);
		ShadowSurfaceView surface = Shadow.extract(translucent);
		assertEquals(PixelFormat.TRANSLUCENT, surface.getFakeSurfaceHolder().getRequestedFormat());
	}

	@Test
	public void aMissingThemePackageAbortsLoading() {
		// Without the app's own package its assets cannot be found, so construction throws instead
		// of returning a view.
		shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
		try {
			new BugView(app, null);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Unable to locate assets, aborting...", e.getMessage());
		}
	}

	@Test
	public void startSendsTheFourCountsAndSetsTheClock() {
		calls.clear();
		view.onStart(bundle("call", 2, "sms", 5, "batterystate", 1, "batterylevel", 80,
				"isdisplaydate", true, "dateformat", "yyyy/MM/dd", "istime24", 1));
		assertEquals(Arrays.asList("updateInfo(0, 2)", "updateInfo(1, 5)", "updateInfo(2, 1)", "updateInfo(3, 80)"), calls);
		// istime24 set to 1 gives a 24-hour HH:mm time, isdisplaydate true makes the first
		// argument true, and the date follows the yyyy/MM/dd pattern.
		assertTrue(clock(), clock().matches("updateTime\\(true, \\d{4}/\\d\\d/\\d\\d, ([01]\\d|2[0-4]):\\d\\d\\)"));

		calls.clear();
		// A null bundle is ignored: nothing is recorded.
		view.onStart(null);
		assertTrue(calls.isEmpty());
	}

	@Test
	public void dateFormatAndTwentyFourHourRules() {
		// "default" gives a yyyy-MM-dd date and istime24 0 a 12-hour time with a lone a or p
		// suffix. A missing isdisplaydate gives false.
		view.onStart(bundle("dateformat", "default", "istime24", 0));
		assertTrue(clock(), clock().matches("updateTime\\(false, \\d{4}-\\d\\d-\\d\\d, (0\\d|1[0-2]):\\d\\d[ap]\\)"));
		view.onStart(bundle("dateformat", "MM-dd", "istime24", 0));
		assertTrue(clock(), clock().matches("updateTime\\(false, ##\\d\\d-\\d\\d, .*"));

		// With istime24 absent or -1, the clock follows the system time_12_24 setting: "24" gives
		// HH:mm, and "12" gives an a/p suffix.
		Settings.System.putString(app.getContentResolver(), "time_12_24", "24");
		view.onStart(bundle());
		assertTrue(clock(), clock().matches("updateTime\\(false, \\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d\\)"));
		Settings.System.putString(app.getContentResolver(), "time_12_24", "12");
		view.onStart(bundle("istime24", -1));
		assertTrue(clock(), clock().endsWith("a)") || clock().endsWith("p)"));
	}

	@Test
	public void monitorSendsOneCountAndIgnoresOtherTypes() {
		calls.clear();
		// "wifi" is none of the four types, so five events record four calls.
		for (String type : new String[] { "call", "sms", "batterystate", "batterylevel", "wifi" }) {
			view.onMonitor(bundle("type", type, "param", 7));
		}
		assertEquals(Arrays.asList("updateInfo(0, 7)", "updateInfo(1, 7)", "updateInfo(2, 7)", "updateInfo(3, 7)"), calls);
	}

	@Test
	public void timeBroadcastsUpdateTheClock() {
		view.onResume();
		calls.clear();
		for (String action : new String[] { Intent.ACTION_TIME_TICK, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED }) {
			app.sendBroadcast(new Intent(action));
		}
		// Broadcasts are delivered on the main looper, so it is idled before counting one
		// updateTime per action.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, calls.size());
		assertTrue(calls.get(2), calls.get(2).startsWith("updateTime("));
	}

	@Test
	public void resumeAndPauseSwitchReceiverSensorAndRendering() throws Exception {
		calls.clear();
		view.onPause();
		assertEquals(Arrays.asList("onPause()"), calls);
		awaitRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		calls.clear();
		// Resume records the clock before onResume, registers the time receiver and one
		// accelerometer listener, and renders continuously. onPause undoes all three.
		view.onResume();
		assertTrue(calls.get(0).startsWith("updateTime("));
		assertEquals("onResume()", calls.get(1));
		assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
		assertEquals(1, shadowOf(sensors).getListeners().size());
		awaitRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		view.onPause();
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		awaitRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		calls.clear();
		// onStop records nothing; only onDestroy reaches the engine.
		view.onStop();
		view.onDestroy();
		assertEquals(Arrays.asList("onDestroy()"), calls);
	}

	@Test
	public void touchSendsFractionsAndDropsMovesWithinTheSlop() {
		// In a 400×800 view, (100, 200) becomes 0.25, 0.25 and (300, 400) becomes 0.75, 0.5. The
		// first onTouch argument is the MotionEvent action: 0 down, 2 move, 1 up.
		view.layout(0, 0, 400, 800);
		calls.clear();
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
		// This 1-pixel move stays within the touch slop and is dropped.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 101, 201, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 400, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 400, 0));
		assertEquals(Arrays.asList("onTouch(0, 0.25, 0.25)", "onTouch(2, 0.75, 0.5)", "onTouch(1, 0.75, 0.5)"), calls);
	}

	@Test
	public void tiltPastTheThresholdAndFastShakesReachTheEngine() {
		view.onResume();
		calls.clear();
		// Each row is x, y, z and a time in ms, scaled to nanoseconds for the timestamp. The 0.1
		// step stays under the tilt threshold. The shake value 909.09 is the x swing of 10 over
		// 110 ms, times 10000.
		float[][] events = { { 0, 0, 9.8f, 1000 }, { 0.1f, 0.1f, 9.8f, 1050 }, { 5, 0, 9.8f, 1200 }, { -5, 0, 9.8f, 1310 } };
		for (float[] e : events) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[] { e[0], e[1], e[2] }).setTimestamp((long) e[3] * 1000000L).build());
		}
		// 5 over 150 ms is slower than 800, 10 over 110 ms is faster.
		assertEquals(Arrays.asList("onSensorChanged(5.0, 0.0)", "onSensorChanged(-5.0, 0.0)", "onShake(909.09094)"), calls);
	}

	@Test
	public void rendererHandsDrawingToTheEngine() {
		calls.clear();
		BugRenderer renderer = new BugRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("initOpenGL()", "resize(480, 800)", "draw()"), calls);

		try {
			// A released Surface is returned for every SurfaceHolder method, so window-surface
			// creation fails and surfaceCreated throws.
			Surface invalid = new Surface(new SurfaceTexture(0));
			invalid.release();
			view.surfaceCreated((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { SurfaceHolder.class }, (holder, method, args) -> invalid));
			fail();
		} catch (RuntimeException e) {
			assertEquals("Unable to CreateWindowSurface", e.getMessage());
		}
	}
}
