// Replacement for the outside library com.stanko.image (not served): ImageTask, written from the app's calls.
package com.stanko.image;

/**
 * A drawable resource to load with ImageFetcher, at its own size or scaled to the given size
 * (0 for one side = derived from the other side and the aspect ratio).
 */
public class ImageTask {

	final int resId;
	final int height;
	final int width;

	public ImageTask(int resId) {
		this(resId, 0, 0, false);
	}

	/** The flag is accepted and not used. */
	public ImageTask(int resId, int height, int width, boolean flag) {
		this.resId = resId;
		this.height = height;
		this.width = width;
	}

	/** Serves as the memory cache key. */
	@Override
	public String toString() {
		return "res:" + resId + ":" + width + "x" + height;
	}
}
