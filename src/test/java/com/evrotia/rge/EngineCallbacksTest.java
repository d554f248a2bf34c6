/*
 * Calls the static Java entry points of RGE, JavaService and PngManager directly, after inflating
 * the theme's layout. Each test checks the Android side effect through Robolectric shadows: an
 * unlock broadcast, a vibration pattern and its logged failure, and bitmaps decoded from theme
 * assets.
 */
package com.evrotia.rge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.LayoutInflater;

import com.evrotia.goscreenlock.theme.bug.BugView;
import com.evrotia.goscreenlock.theme.bug.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The engine's calls into Java, made here as librge would make them once the theme is loaded. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallbacksTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BugView view;

	@Before
	public void loadTheme() {
		// Inflating creates the BugView that the unlock test expects to be listening.
		view = (BugView) LayoutInflater.from(app).inflate(R.layout.lockscreen, null);
	}

	@Test
	public void unlockBroadcastsFromTheListeningViewOnly() {
		RGE.unlock();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("com.evrotia.goscreenlock.unlock", sent.get(0).getAction());
		assertEquals("com.evrotia.goscreenlock.theme.bug", sent.get(0).getStringExtra("theme"));

		// After onDestroy the view no longer listens, so a second unlock adds no broadcast.
		view.onDestroy();
		RGE.unlock();
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void vibrateOnceAndOnlyLogAFailure() {
		JavaService.Vibrate();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// One 150 ms buzz after no delay.
		assertArrayEquals(new long[] { 0, 150 }, shadowOf(vibrator).getPattern());

		// With no context the vibrator cannot be fetched, and the failure is logged under the
		// "Vibrator error" tag rather than thrown.
		JavaService.setContext(null);
		JavaService.Vibrate();
		assertEquals("Vibrator error", ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).tag);
	}

	@Test
	public void pngManagerServesThemeAssets() {
		PngManager png = new PngManager();
		Bitmap bitmap = png.open("bug.png");
		assertEquals(32, png.getWidth(bitmap));
		assertEquals(32, png.getHeight(bitmap));
		int[] pixels = new int[32 * 32];
		png.getPixels(bitmap, pixels);
		// Index 16 * 32 + 16 is the centre pixel of the 32×32 image; index 0 is its top-left
		// corner.
		assertEquals(Color.rgb(160, 60, 30), pixels[16 * 32 + 16]);
		assertEquals(Color.TRANSPARENT, pixels[0]);
		png.close(bitmap);
		assertTrue(bitmap.isRecycled());

		// A missing asset gives null rather than an exception.
		assertNull(png.open("missing.png"));
	}
}
