/*
 * Downloads an apk in the background and reports the outcome as a notification. onCreate fetches
 * the notification manager and creates a "download" folder under external storage. Each start
 * command runs a new DownloadTask on its own thread, and the task reports back through handler,
 * which runs on the main looper and posts the final notification there. The notification uses the
 * task's notificationId, so it replaces any earlier notification with the same id.
 */
package com.evrotia.goscreenlock.theme.bug.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.evrotia.goscreenlock.theme.bug.R;

import java.io.File;

/**
 * 下载服务: runs each started download as a DownloadTask on its own thread, and turns the task's
 * message (0 finished, 1 failed) into the final notification.
 */
public class GoDownloadService extends Service {

	/**
	 * Set in onCreate; handler relies on it, so no task message may be handled before onCreate has
	 * run.
	 */
	NotificationManager notificationManager = null;
	File downloadDir = null;

	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			DownloadTask task = (DownloadTask) msg.obj;
			String text;
			PendingIntent tap;
			// A what of 0 means success, and the tap opens task.apkFile with the package-archive
			// MIME type for installing. Any other value is treated as failure, and the tap reuses
			// the task's own pendingIntent.
			if (msg.what == 0) {
				text = getString(R.string.server_download_finish);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(task.apkFile), "application/vnd.android.package-archive");
				tap = PendingIntent.getActivity(GoDownloadService.this, 0, install, 0);
			} else {
				text = getString(R.string.server_download_fail);
				tap = task.pendingIntent;
			}
			Notification notification = new Notification(R.drawable.download_ic_stat_dldidle, text, System.currentTimeMillis());
			notification.setLatestEventInfo(GoDownloadService.this, task.appName, text, tap);
			notificationManager.notify(task.notificationId, notification);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		downloadDir = new File(Environment.getExternalStorageDirectory(), "download");
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("url");
		String name = intent.getStringExtra("name");
		new Thread(new DownloadTask(this, url, name)).start();
		// START_NOT_STICKY: if the process is killed, the system does not restart the service to
		// resume this download.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
