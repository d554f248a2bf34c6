/*
 * Runs GoDownloadService against a local HTTP server and checks the notification it leaves behind.
 * serve starts a loopback server on a free port that returns a fixed 20000-byte apk at /app.apk
 * and 404 elsewhere, recording each request URI. download starts the service and polls until the
 * final notification appears. The proxy test reads that request list: a request sent through a
 * proxy carries an absolute URI, while a direct one carries only a path.
 */
package com.evrotia.goscreenlock.theme.bug.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evrotia.goscreenlock.theme.bug.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoDownloadServiceTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final byte[] apk = new byte[20000];
	private final List<URI> requests = Collections.synchronizedList(new ArrayList<URI>());
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			// A varying byte pattern, so the byte-for-byte comparison notices shifted or truncated
			// data.
			apk[i] = (byte) (i * 31);
		}
		// Serves /app.apk, 404 elsewhere; a request that came through a proxy has an absolute URI.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI());
			boolean found = exchange.getRequestURI().getPath().equals("/app.apk");
			// A length of -1 tells HttpServer there is no body, as for the 404.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
			if (found) {
				exchange.getResponseBody().write(apk);
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
		// The proxy test sets these for the proxy lookup; clearing them keeps them out of later
		// tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private Notification download(String path) throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cleared so that get(0) below is this download's notification.
		nm.cancelAll();
		Robolectric.buildService(GoDownloadService.class, new Intent().putExtra("url", url).putExtra("name", "app"))
				.create().startCommand(0, 1);
		// Up to 200 polls of 50 ms (ten seconds). Each poll idles the main looper so the service's
		// Handler can post, and the first notification without FLAG_ONGOING_EVENT is the result.
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			if ((n.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
				return n;
			}
		}
		throw new AssertionError("no result from the download");
	}

	@Test
	public void downloadsTheApkAndOffersToInstallIt() throws Exception {
		Notification done = download("/app.apk");

		assertEquals(app.getString(R.string.server_download_finish), done.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertEquals("app", done.extras.getCharSequence(Notification.EXTRA_TITLE));
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file is the name plus ".apk", inside a "download" folder, and must hold exactly the
		// served bytes.
		File file = new File(install.getData().getPath());
		assertEquals("app.apk", file.getName());
		assertEquals("download", file.getParentFile().getName());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aMissingFileGivesTheFailedNotification() throws Exception {
		// The server answers 404 for this path, so the task reports failure.
		Notification failed = download("/gone.apk");

		assertEquals(app.getString(R.string.server_download_fail), failed.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void onlyANonUnicomWapConnectionGoesThroughTheCarrierProxy() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network plus http.proxyHost and http.proxyPort pointing at the test
		// server make the connection count as WAP, with the same server acting as the proxy.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		// 46000 is outside HttpMachine's Unicom list, so its request goes through the proxy. 46001
		// is in the list, so it connects directly even on WAP.
		shadowOf(tm).setSimOperator("46000");
		download("/app.apk");
		shadowOf(tm).setSimOperator("46001");
		download("/app.apk");

		// Exactly one request per download, in order.
		assertEquals(2, requests.size());
		assertTrue("through the proxy", requests.get(0).isAbsolute());
		assertFalse("direct for Unicom", requests.get(1).isAbsolute());
	}
}
