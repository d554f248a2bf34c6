package com.evrotia.rge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for librge, the native engine behind RGE, which is a renderer and is not rebuilt here.
 * A Robolectric shadow (listed in robolectric.properties) that answers the native methods the Java
 * code calls: it draws nothing and never calls back into Java (no unlock, no vibrate), it only
 * records each call with its arguments, in order, in {@link #calls}, e.g. "updateInfo(0, 2)".
 */
@Implements(RGE.class)
public class ShadowRGE {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static void record(String method, Object... args) {
		StringBuilder call = new StringBuilder(method).append('(');
		for (int i = 0; i < args.length; i++) {
			call.append(i == 0 ? "" : ", ").append(args[i]);
		}
		calls.add(call.append(')').toString());
	}

	@Implementation
	protected static void initOpenGL() {
		record("initOpenGL");
	}

	@Implementation
	protected static void draw() {
		record("draw");
	}

	@Implementation
	protected static void resize(int width, int height) {
		record("resize", width, height);
	}

	@Implementation
	protected static void onTouch(int action, float x, float y) {
		record("onTouch", action, x, y);
	}

	@Implementation
	protected static void onCreate() {
		record("onCreate");
	}

	@Implementation
	protected static void onDestroy() {
		record("onDestroy");
	}

	@Implementation
	protected static void onResume() {
		record("onResume");
	}

	@Implementation
	protected static void onPause() {
		record("onPause");
	}

	@Implementation
	protected static void onSensorChanged(float x, float y) {
		record("onSensorChanged", x, y);
	}

	@Implementation
	protected static void onShake(float value) {
		record("onShake", value);
	}

	@Implementation
	protected static void updateTime(boolean showDate, String date, String time) {
		record("updateTime", showDate, date, time);
	}

	@Implementation
	protected static void updateInfo(int infoType, int value) {
		record("updateInfo", infoType, value);
	}

	@Implementation
	protected static void setApkPath(String apkPath) {
		record("setApkPath", apkPath);
	}

	@Implementation
	protected static void setLaunchNormally(boolean normally) {
		record("setLaunchNormally", normally);
	}
}
