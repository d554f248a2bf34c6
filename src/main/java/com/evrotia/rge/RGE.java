package com.evrotia.rge;

import android.content.res.AssetManager;

public class RGE {
	/**
	 * 解锁接口
	 * 
	 */
	public interface UnlockListener {
		public void unlock();
	}

	static {
		/* 装载本地方法库 */
		System.loadLibrary("rge");
	}

	/**
	 * 设置AssetManager
	 * 
	 * @param manager
	 */
	public static void setAssetManager(final AssetManager manager) {
		RGE.mManager = manager;
	}

	/**
	 * 装载解锁接口
	 * 
	 * @param listener
	 */
	public static void setUnlockListener(final UnlockListener listener) {
		RGE.mListener = listener;
	}

	/**
	 * 调用解锁
	 */
	static void unlock() {
		if (mListener != null) {
			mListener.unlock();
		}
	}

	/**
	 * 初始化OpenGL
	 * 
	 */
	public static native void initOpenGL();

	/**
	 * 重绘OpenGL
	 * 
	 */
	public static native void draw();

	/**
	 * resize OpenGL
	 * 
	 * @param width
	 * @param height
	 */
	public static native void resize(int width, int height);

	/**
	 * 响应触屏事件
	 * 
	 * @param x
	 * @param y
	 */
	public static native void onTouch(int action, float x, float y);

	/**
	 * 长按锁屏
	 * 
	 */
	public static native void onLongPress();

	/**
	 * 向前滑动锁屏
	 * 
	 */
	public static native void onScroll(float x, float y, float vx, float vy);

	/**
	 * onCreate
	 * 
	 */
	public static native void onCreate();

	/**
	 * onDestroy
	 * 
	 */
	public static native void onDestroy();

	/**
	 * onStart
	 * @param nScene 登入机的场景消息.
	 * @param sApkPath 软件安装包的路径
	 * @param bgifScreen 是否支持横竖屏
	 * @param bSupportHoriScreen 是否支持横屏.
	 * @param bSupportVertScreen 是否支持竖屏.
	 */
	public static native void onStart(int nScene, String sApkPath, Boolean bgifScreen, Boolean bSupportHoriScreen, Boolean bSupportVertScreen);
	
	/**
	 * onResume
	 * 
	 */
	public static native void onResume();

	/**
	 * onPause
	 * 
	 */
	public static native void onPause();

	/**
	 * 重力侦听器值
	 * 
	 * @param x
	 * @param y
	 */
	public static native void onSensorChanged(float x, float y);

	/**
	 * onShake 摇一摇
	 * 
	 * @param value
	 */
	public static native void onShake(float value);

	/**
	 * 更新时间信息
	 * 
	 * @param showDate
	 * @param date
	 * @param time
	 */
	public static native void updateTime(final boolean showDate, final String date, final String time);

	/**
	 * 更新信息
	 * 
	 * @param infoType
	 *            from INFO_TYPE_*
	 * @param value
	 *            如果信息类型为电池电量,则表示电量
	 */
	public static native void updateInfo(int infoType, int value);

	/**
	 * 设置APK的路径
	 */
	public static native void setApkPath(String sApkPath);

	/**
	 * 设置启动的情况
	 */
	public static native void setLaunchNormally(boolean isNormaly);

	/**
	 * 信息类型: 未接来电
	 */
	public static int INFO_TYPE_CALL_COUNT = 0;
	/**
	 * 信息类型: 未读短信
	 */
	public static int INFO_TYPE_SMS_COUNT = 1;
	/**
	 * 信息类型: 电池状态
	 */
	public static int INFO_TYPE_BATTERY_STATE = 2;
	/**
	 * 信息类型: 电池电量
	 */
	public static int INFO_TYPE_BATTERY_LEVEL = 3;

	/**
	 * 电池状态:正常
	 */
	public static int BATTERY_STATE_NORMAL = 0;
	/**
	 * 电池状态:充电中
	 */
	public static int BATTERY_STATE_IN_CHARGE = 1;
	/**
	 * 电池状态:电量低下
	 */
	public static int BATTERY_STATE_LOW = 2;
	/**
	 * 电池状态:电量充满
	 */
	public static int BATTERY_STATE_FULL = 3;

	/**
	 * AssetManager
	 */
	static AssetManager mManager = null;
	/**
	 * unlock_listener
	 */
	static UnlockListener mListener = null;

}
