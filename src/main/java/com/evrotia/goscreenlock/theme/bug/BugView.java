/*
 * Hosts the RGE-driven lock-screen theme as an OpenGL surface and carries Android events into the
 * engine. Construction wires the engine to the app's assets, APK path, context and renderer, and
 * builds an accelerometer listener and a clock-broadcast receiver that are registered only between
 * onResume and onPause. The host passes settings through onStart and single counter updates
 * through onMonitor. Touches, tilts, shakes and time ticks reach RGE as they arrive. When the
 * engine asks to unlock, the view broadcasts a request.
 */
package com.evrotia.goscreenlock.theme.bug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;

import com.evrotia.rge.JavaService;
import com.evrotia.rge.PngManager;
import com.evrotia.rge.RGE;
import com.evrotia.rge.RGE.UnlockListener;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BugView extends GLSurfaceView implements UnlockListener {
	/**
	 * Indexed by timeFormatIndex: 0 is 12-hour, which updateTime suffixes with a or p, and 1 is
	 * 24-hour.
	 */
	private static String[] timeFormats = { "hh:mm", "kk:mm" };

	/**
	 * Reciprocals of the view size, set in onSizeChanged, that turn touch pixels into 0..1
	 * fractions.
	 */
	private float scaleX, scaleY;
	private int touchSlop;

	/**
	 * Package-visible so SensorHandler can keep the last reading, the jitter baseline and the
	 * shake reference between events.
	 */
	float sensorX, sensorY;
	float prevSensorX = 0.0f, prevSensorY = 0.0f;
	float shakeRefX = 0.0f, shakeRefY = 0.0f;
	float sensorZ = 0.0f, shakeRefZ = 0.0f;
	long lastShakeTime = 0;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	/**
	 * Minimum per-sample change in x or y before a tilt reaches RGE.
	 */
	static float threshold = 0.2f;
	private SensorEventListener sensorListener;

	private int timeFormatIndex = 0;
	private String dateFormat = "yyyy-MM-dd";
	private boolean showDate = true;

	/**
	 * Created on the thread that builds the view; TimeTickReceiver posts time updates through it.
	 */
	Handler handler;
	private BroadcastReceiver timeReceiver;
	private IntentFilter timeFilter;

	private float lastTouchX, lastTouchY;

	private Context context;

	/**
	 * Layout constructor: opaque surface with a 16-bit depth buffer, and the only constructor that
	 * registers this view as RGE's unlock listener.
	 */
	public BugView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		configure(false, 16, 0);
		RGE.setUnlockListener(this);
	}

	public BugView(Context context, boolean translucent, int depth, int stencil) {
		super(context);
		this.context = context;
		configure(translucent, depth, stencil);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// An invalid surface cannot back an EGL window surface, so creation fails at once.
		if (holder.getSurface().isValid()) {
			super.surfaceCreated(holder);
		} else {
			throw new RuntimeException("Unable to CreateWindowSurface");
		}
	}

	@Override
	public void unlock() {
		Intent intent = new Intent("com.evrotia.goscreenlock.unlock");
		intent.putExtra("theme", context.getPackageName());
		context.sendBroadcast(intent);
	}

	private void configure(boolean translucent, int depth, int stencil) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		AssetManager assetMgr = context.getAssets();
		PngManager.setAssetManager(assetMgr);

		JavaService.setContext(context);

		String apkPath;
		PackageManager pkgManager = context.getPackageManager();
		// The engine loads from the theme's own installed APK, so a missing package aborts
		// construction.
		try {
			ApplicationInfo appInfo = pkgManager.getApplicationInfo(
					"com.evrotia.goscreenlock.theme.bug", 0);
			apkPath = appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		RGE.setApkPath(apkPath);
		RGE.setAssetManager(assetMgr);

		// Translucent mode needs an 8-bit alpha channel and a translucent holder format to let
		// what lies behind show through.
		if (translucent) {
			setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}

		RGE.onCreate();

		setRenderer(new BugRenderer());

		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorListener = new SensorHandler(this);

		handler = new Handler();
		timeReceiver = new TimeTickReceiver(this);
		timeFilter = new IntentFilter();
		timeFilter.addAction(Intent.ACTION_TIME_TICK);
		timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

		RGE.setLaunchNormally(false);
	}

	final void updateTime() {
		String date = DateFormat.format(dateFormat, new Date()).toString();
		String time = DateFormat.format(timeFormats[timeFormatIndex],
				new Date()).toString();
		Calendar cal = new GregorianCalendar();
		cal.setTime(new Date());
		// In 12-hour mode the AM/PM marker is appended as one letter, e.g. 14:05 becomes 02:05p.
		if (timeFormatIndex == 0) {
			switch (cal.get(Calendar.AM_PM)) {
			case Calendar.AM:
				time += "a";
				break;
			case Calendar.PM:
				time += "p";
				break;
			}
		}
		RGE.updateTime(showDate, date, time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final float x = event.getX();
		final float y = event.getY();
		// Moves whose summed x and y distance from the last forwarded point is under touchSlop are
		// dropped; every other action is forwarded and becomes the new reference point.
		if (!(action == MotionEvent.ACTION_MOVE && (Math.abs(x
				- lastTouchX) + Math.abs(y - lastTouchY)) < touchSlop)) {
			lastTouchX = x;
			lastTouchY = y;
			RGE.onTouch(action, x * scaleX, y * scaleY);
		}
		return true;
	}

	/**
	 * Concatenates s c times, e.g. repeat("#", 3) gives "###"; c of 0 gives an empty string.
	 */
	private static String repeat(String s, int c) {
		if (0 == c) {
			return "";
		} else {
			String r = s;
			for (int i = c - 1; i > 0; i--) {
				r += s;
			}
			return r;
		}
	}

	public void onStart(Bundle bundle) {
		if (null != bundle) {
			int numOfCalls = bundle.getInt("call", 0);
			int numOfMessages = bundle.getInt("sms", 0);
			int state = bundle.getInt("batterystate");
			int level = bundle.getInt("batterylevel");
			showDate = bundle.getBoolean("isdisplaydate", false);

			dateFormat = bundle.getString("dateformat");
			timeFormatIndex = bundle.getInt("istime24", -1);

			bundle.getInt("lockbg");

			if (dateFormat == null || dateFormat.equals("default")) {
				dateFormat = "yyyy-MM-dd";
			}

			// Pad short date formats with leading '#' characters
			int padding = 10 - dateFormat.length();
			// Only half the shortfall is padded: "MM/dd" (5 chars) gets 2 '#' and a 9-char format
			// gets none.
			if (padding > 0) {
				dateFormat = repeat("#", padding / 2) + dateFormat;
			}

			// A value of -1 means the bundle gave no choice, so the system 12/24 setting decides;
			// anything but "24" selects 12-hour.
			if (-1 == timeFormatIndex) {
				String v = Settings.System.getString(
						context.getContentResolver(), "time_12_24");
				if (v != null && v.equals("24")) {
					timeFormatIndex = 1;
				} else {
					timeFormatIndex = 0;
				}
			}

			RGE.updateInfo(RGE.INFO_TYPE_CALL_COUNT, numOfCalls);
			RGE.updateInfo(RGE.INFO_TYPE_SMS_COUNT, numOfMessages);
			RGE.updateInfo(RGE.INFO_TYPE_BATTERY_STATE, state);
			RGE.updateInfo(RGE.INFO_TYPE_BATTERY_LEVEL, level);
		}
	}

	public void onMonitor(Bundle bundle) {
		if (null != bundle) {
			String type = bundle.getString("type");
			int data = bundle.getInt("param");
			if (type.equals("call")) {
				RGE.updateInfo(RGE.INFO_TYPE_CALL_COUNT, data);
			} else if (type.equals("sms")) {
				RGE.updateInfo(RGE.INFO_TYPE_SMS_COUNT, data);
			} else if (type.equals("batterystate")) {
				RGE.updateInfo(RGE.INFO_TYPE_BATTERY_STATE, data);
			} else if (type.equals("batterylevel")) {
				RGE.updateInfo(RGE.INFO_TYPE_BATTERY_LEVEL, data);
			}
		}
	}

	public void onStop() {
	}

	@Override
	public void onResume() {
		// The receiver fires only on ticks and changes, so the time is refreshed now to be current
		// at once.
		context.registerReceiver(timeReceiver, timeFilter);
		updateTime();
		sensorManager.registerListener(sensorListener, accelerometer,
				SensorManager.SENSOR_DELAY_FASTEST);
		// Queued so the render mode changes on the GL thread; continuous drawing keeps animations
		// running while visible.
		queueEvent(new RenderOnRunnable(this));

		RGE.onResume();
	}

	@Override
	public void onPause() {
		// unregisterReceiver throws if the receiver is not registered; that is logged and ignored
		// so the pause still completes.
		try {
			context.unregisterReceiver(timeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sensorManager.unregisterListener(sensorListener, accelerometer);
		// Switches drawing to on-demand while paused so the GL thread stops rendering frames.
		queueEvent(new RenderOffRunnable(this));

		RGE.onPause();
	}

	public void onDestroy() {
		RGE.onDestroy();
		RGE.setUnlockListener(null);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// E.g. a 480-pixel-wide view gives scaleX 1/480, so a touch at x=240 reaches RGE as 0.5.
		scaleX = 1.0f / w;
		scaleY = 1.0f / h;
	}
}
