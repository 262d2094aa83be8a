package app.license;

import android.graphics.Bitmap;

/**
 * Bitmaps for cached drawing. A bitmap that cannot be had for lack of memory is null: the caller
 * then draws without the cache.
 */
public final class BitmapPool {
	private BitmapPool() {
	}

	public static Bitmap obtain(int width, int height, Bitmap.Config config) {
		try {
			return Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
