// Replacement for the outside library com.stanko.image (not served): ImageCache, written from the app's calls.
package com.stanko.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Memory cache of decoded bitmaps, sized as a fraction of the VM's maximum memory. */
public class ImageCache {

	public static class ImageCacheParams {
		final float memCacheFraction;

		public ImageCacheParams(float memCacheFraction) {
			this.memCacheFraction = memCacheFraction;
		}
	}

	private final LruCache<String, Bitmap> memoryCache;

	ImageCache(ImageCacheParams params) {
		int kilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 * params.memCacheFraction);
		memoryCache = new LruCache<String, Bitmap>(Math.max(1, kilobytes)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	Bitmap get(String key) {
		return memoryCache.get(key);
	}

	void put(String key, Bitmap bitmap) {
		memoryCache.put(key, bitmap);
	}

	void clear() {
		memoryCache.evictAll();
	}
}
