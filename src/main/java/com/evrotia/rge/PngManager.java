/*
 * Decodes PNG assets into Bitmaps and exposes their size and pixels. setAssetManager must run
 * before open, which returns null if opening or decoding fails.
 */
package com.evrotia.rge;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * PNG图片管理器
 * 
 */
public class PngManager {

	private static AssetManager mManager = null;

	public Bitmap open(String name) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = mManager.open(name);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public int getWidth(final Bitmap bitmap) {
		return bitmap.getWidth();
	}

	public int getHeight(final Bitmap bitmap) {
		return bitmap.getHeight();
	}

	/**
	 * bits must hold at least width times height ints. Rows are copied with a stride equal to
	 * width, so a 10×4 bitmap needs 40.
	 */
	public void getPixels(final Bitmap bitmap, int[] bits) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		bitmap.getPixels(bits, 0, width, 0, 0, width, height);
	}

	/**
	 * Recycles the bitmap, which must not be passed to the other methods afterwards.
	 */
	public void close(final Bitmap bitmap) {
		bitmap.recycle();
	}

	/**
	 * @param assetManager
	 *            the AssetManager to set
	 */
	public static void setAssetManager(final AssetManager assetManager) {
		mManager = assetManager;
	}
}
