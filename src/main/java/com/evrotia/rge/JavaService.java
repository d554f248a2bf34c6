/*
 * Static bridge that vibrates the device once for 150 ms with no delay. setContext must be called
 * before Vibrate, and any error is only logged.
 */
package com.evrotia.rge;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

/**
 * Java 服务相关接口
 * 
 */
public class JavaService {

	private static Context mContext;

	public static void Vibrate() {
		try {
			Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			long pattern[] = { 0, 150 };
			vibrator.vibrate(pattern, -1);
		} catch (Throwable e) {
			Log.e("Vibrator error", " in showCancelDefaultLauncher");
		}
	}

	public static void setContext(Context context) {
		JavaService.mContext = context;
	}
}
