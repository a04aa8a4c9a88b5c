// Replacement for the outside library com.stanko.image (not served): ImageFetcher, written from the app's calls.
package com.stanko.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads bitmaps into ImageViews off the main thread, at the requested size, through a memory
 * cache. The data is a file path, an ImageTask, or a resource Uri from
 * ImageUtils.getUriOfBitmapFromResources. The bitmap is set on the main thread, and only if the
 * view has not been given other data meanwhile.
 */
public class ImageFetcher {

	private final Context context;
	private int width;
	private int height;
	private ImageCache cache;
	private int loadingResId;
	private volatile boolean exitTasksEarly;
	/** Key of the last request for each view (main thread only). */
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context, int width, int height) {
		this.context = context.getApplicationContext();
		setImageSize(width, height);
	}

	public ImageFetcher(Context context, int size) {
		this(context, size, size);
	}

	public void setImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setImageSize(int size) {
		setImageSize(size, size);
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		cache = new ImageCache(params);
	}

	public void addImageCache(FragmentActivity activity, ImageCache.ImageCacheParams params) {
		cache = new ImageCache(params);
	}

	/** Accepted; images are shown at once. */
	public void setImageFadeIn(boolean fadeIn) {
	}

	/** Shown in the view while its image loads. */
	public void setLoadingImage(int drawableResId) {
		loadingResId = drawableResId;
	}

	/** While true, pending loads are dropped. */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	/** Accepted; loading is never paused (the app only resumes). */
	public void setPauseWork(boolean pauseWork) {
	}

	/** Nothing to flush: the cache lives in memory only. */
	public void flushCache() {
	}

	/** Nothing to close: the cache lives in memory only. */
	public void closeCache() {
	}

	public void clearCache() {
		if (cache != null)
			cache.clear();
	}

	public void loadImage(final Object data, final ImageView imageView) {
		final int w = width, h = height;
		final String key = data + "@" + w + "x" + h;
		Bitmap cached = cache == null ? null : cache.get(key);
		if (cached != null) {
			requests.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		requests.put(imageView, key);
		if (loadingResId != 0)
			imageView.setImageResource(loadingResId);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return exitTasksEarly ? null : decode(data, w, h);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null || exitTasksEarly)
					return;
				if (cache != null)
					cache.put(key, bitmap);
				if (key.equals(requests.get(imageView))) {
					requests.remove(imageView);
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}

	private Bitmap decode(Object data, int w, int h) {
		if (data instanceof ImageTask) {
			ImageTask task = (ImageTask) data;
			Bitmap bitmap = ImageUtils.getBitmapFromResources(context, task.resId);
			return task.width == 0 && task.height == 0 ? bitmap : ImageUtils.getResizedBitmap(bitmap, task.width, task.height);
		}
		if (data instanceof Uri)
			return ImageUtils.decodeSampled(context.getResources(), Integer.parseInt(((Uri) data).getLastPathSegment()), null, w, h);
		return ImageUtils.decodeSampled(null, 0, String.valueOf(data), w, h);
	}
}
