/*
 * Downloads one APK over HTTP into the service's download directory on a worker thread and shows
 * progress in an ongoing status-bar notification. The constructor posts the notification at 0%.
 * run picks the target file and calls downloadFile to stream the body. It then sends the service's
 * handler a message carrying this task, with what 0 for success or 1 for failure.
 */
package com.evrotia.goscreenlock.theme.bug.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;

import com.evrotia.goscreenlock.theme.bug.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 下载任务
 * 
 */
final class DownloadTask implements Runnable {

	private GoDownloadService downloadService = null;
	private String url = null;
	String appName = null;
	File apkFile = null;
	/**
	 * Elapsed-realtime milliseconds cast to int. It is the notification id and, when the plain
	 * file name can't be reused, a file-name suffix.
	 */
	int notificationId = (int) SystemClock.elapsedRealtime();
	private Notification notification = null;
	private Intent intent = null;
	PendingIntent pendingIntent = null;

	/**
	 * @param address
	 * @param appName
	 */
	public DownloadTask(GoDownloadService service, String address, String appName) {
		this.downloadService = service;
		this.url = address;
		this.appName = appName;
		intent = new Intent();
		pendingIntent = PendingIntent.getActivity(this.downloadService, 0, intent, 0);
		String tickerText = this.downloadService.getResources().getString(R.string.download_ticker);
		notification = new Notification(R.drawable.download_ic_stat_dldidle, tickerText, System.currentTimeMillis());
		notification.setLatestEventInfo(this.downloadService, appName, "0%", pendingIntent);
		notification.flags = Notification.FLAG_ONGOING_EVENT;// 设置notification属性，通知栏中的重复下载的通知
		this.downloadService.notificationManager.notify(notificationId, notification);
	}

	@Override
	public final void run() {
		// The message is obtained first so that the success path and the exception path both send
		// one object with this task in obj.
		Message msg = this.downloadService.handler.obtainMessage();
		msg.obj = this;
		// 下载应用程序
		try {
			this.apkFile = new File(this.downloadService.downloadDir, this.appName + ".apk");
			if (!this.apkFile.exists()) {
				this.apkFile.createNewFile();
			} else {
				// An existing file is deleted first. If deletion fails or throws
				// SecurityException, notificationId is appended to the name, e.g. App and 12345
				// give App12345.apk.
				try {
					if (!apkFile.delete()) {
						apkFile = new File(this.downloadService.downloadDir, this.appName + this.notificationId + ".apk");
					}
					apkFile.createNewFile();
				} catch (SecurityException e) {
					e.printStackTrace();
					apkFile = new File(this.downloadService.downloadDir, this.appName + this.notificationId + ".apk");
					apkFile.createNewFile();
				}

			}
			long length = downloadFile(this.url, this.apkFile);
			// An empty body (0 bytes) counts as failure, just like a thrown exception.
			msg.what = length > 0 ? 0 : 1;
			downloadService.handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = 1;
			downloadService.handler.sendMessage(msg);
		}
	}

	/**
	 * 下载应用
	 * 
	 * @param strUrl
	 * @param targetFile
	 * @return
	 */
	private long downloadFile(final String strUrl, final File targetFile) throws Exception {
		long len = 0;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);// 获取连接
			// On a CWWAP connection whose network type isn't NETTYPE_UNICOM, the request goes
			// through the HTTP proxy host and port that HttpMachine supplies, with 60 s timeouts
			// instead of 45 s.
			if (HttpMachine.isCWWAPConnect(downloadService.getApplicationContext())
				&& HttpMachine.getNetWorkType(downloadService.getApplicationContext()) != HttpMachine.NETTYPE_UNICOM) {
				// W网下载
				final String host = HttpMachine.getProxyHost(downloadService.getApplicationContext());
				final int port = HttpMachine.getProxyPort(downloadService.getApplicationContext());
				Proxy p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
				conn = (HttpURLConnection) url.openConnection(p);
				conn.setConnectTimeout(60000); // 设置超时时间为60秒
				conn.setReadTimeout(60000); // 设置读取超时时间为60秒
			} else {
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(45000); // 设置超时时间为45秒
				conn.setReadTimeout(45000); // 设置读取超时时间为45秒
			}
			conn.setDoInput(true);// 输入
			// Any status other than 200 throws, and run turns that into a failure message.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("fail!");
			}
			// 获取到文件的大小
			inputStream = conn.getInputStream();
			int contentLength = conn.getContentLength();
			byte[] buffer = new byte[4 * 1024];
			fileOutputStream = new FileOutputStream(targetFile, false);
			int reportedRate = 0;
			String title = downloadService.getResources().getString(R.string.gostore_selfupgrade_downloading_dialog_title);
			// Reads 4 KB chunks until read returns 0 or less. Each chunk's percentage is bytes
			// written times 100 over Content-Length.
			while (true) {
				int count = inputStream.read(buffer);
				if (count <= 0) {
					break;
				}
				fileOutputStream.write(buffer, 0, count);
				len += count;
				int rate = (int) (len * 100 / contentLength);
				// Throttles updates because each one raises reportedRate by 5. With rates 3, 4 and
				// 6, the first and third chunks notify and reportedRate becomes 5, then 10.
				if (rate > reportedRate || reportedRate >= 100) {
					reportedRate += 5;
					notification.setLatestEventInfo(downloadService, (title + " - " + appName), rate + "%", pendingIntent);
					downloadService.notificationManager.notify(notificationId, notification);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
		}
		return len;
	}
}
