package com.evrotia.goscreenlock.theme.bug.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

/**
 * 网络判断: carrier network and proxy facts that DownloadTask chooses its connection by.
 */
final class HttpMachine {
	static final int NETTYPE_OTHER = 0;
	static final int NETTYPE_UNICOM = 1;

	/**
	 * True on a WAP connection: the active network is mobile and the carrier set a proxy.
	 */
	static boolean isCWWAPConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && getProxyHost(context) != null;
	}

	/**
	 * Tells the carrier from the SIM's operator code (MCC + MNC): 46001, 46006 and 46009 are
	 * Unicom's.
	 */
	static int getNetWorkType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();
		if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
			return NETTYPE_UNICOM;
		}
		return NETTYPE_OTHER;
	}

	static String getProxyHost(Context context) {
		return Proxy.getDefaultHost();
	}

	static int getProxyPort(Context context) {
		return Proxy.getDefaultPort();
	}
}
