// Replacement for the outside library com.stanko.image (not served): ImageUtils, written from the app's calls.
package com.stanko.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Bitmap helpers: decode, scale, crop, rotate by EXIF, save. Sizes are in pixels. */
public class ImageUtils {

	public static class BitmapInfo {
		public int width;
		public int height;
		public boolean hasLandscapeOrientation;
	}

	/** The drawable's pixels without density scaling. */
	public static Bitmap getBitmapFromRawResources(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/** Null when the resource is not a bitmap. */
	public static Bitmap getBitmapFromResources(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static BitmapInfo getBitmapInfoFromResId(int resId, Context context) {
		BitmapFactory.Options options = bounds();
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		return info(options);
	}

	/** Size of the stored image (no EXIF rotation applied); landscape = wider than high. */
	public static BitmapInfo getBitmapInfoFromFile(File file) {
		BitmapFactory.Options options = bounds();
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return info(options);
	}

	/** Rewrites the file with its pixels turned as its EXIF orientation says; false if nothing was done. */
	public static boolean rotateBitmapByExifAndSave(File file) {
		int degrees;
		try {
			switch (new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null)
			return false;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return saveBitmapToFile(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), file, 100);
	}

	/** Null when the file cannot be decoded. */
	public static Bitmap getBitmapFromFileWithMaxWidth(File file, int maxWidth) {
		Bitmap bitmap = decodeSampled(null, 0, file.getAbsolutePath(), maxWidth, 1);
		if (bitmap != null && bitmap.getWidth() > maxWidth)
			bitmap = getResizedBitmap(bitmap, maxWidth, 0);
		return bitmap;
	}

	/** PNG when the file name ends with .png, JPEG otherwise. False for a null bitmap or on failure. */
	public static boolean saveBitmapToFile(Bitmap bitmap, File file, int quality) {
		if (bitmap == null)
			return false;
		Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		try (OutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(format, quality, out);
		} catch (IOException e) {
			return false;
		}
	}

	/** The image scaled down so that its longer side is at most maxSide; null when it cannot be decoded. */
	public static Bitmap getPreviewBitmapFromFile(File file, int maxSide) {
		Bitmap bitmap = decodeSampled(null, 0, file.getAbsolutePath(), maxSide, maxSide);
		if (bitmap == null || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSide)
			return bitmap;
		return bitmap.getWidth() >= bitmap.getHeight() ? getResizedBitmap(bitmap, maxSide, 0)
				: getResizedBitmap(bitmap, 0, maxSide);
	}

	/** Writes a preview of src (longer side at most size) to dest as JPEG; the preview, or null on failure. */
	public static Bitmap makePreviewAndSave(File src, File dest, int size) {
		Bitmap preview = getPreviewBitmapFromFile(src, size);
		if (preview == null)
			return null;
		File dir = dest.getParentFile();
		if (dir != null)
			dir.mkdirs();
		return saveBitmapToFile(preview, dest, 90) ? preview : null;
	}

	/** Scaled to width x height; a 0 side is derived from the other and the aspect ratio. Null for null. */
	public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || (width == 0 && height == 0))
			return bitmap;
		if (width == 0)
			width = height * bitmap.getWidth() / bitmap.getHeight();
		if (height == 0)
			height = width * bitmap.getHeight() / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
	}

	public static Bitmap getResizedBitmapFromResources(Context context, int resId, int width, int height) {
		return getResizedBitmap(getBitmapFromResources(context, resId), width, height);
	}

	/** The drawable scaled to width x height (0 = from the aspect ratio); the flag is accepted and not used. */
	public static BitmapDrawable getResizedRecyclingBitmapFromResources(Context context, int resId, int height,
			int width, boolean flag) {
		return new BitmapDrawable(context.getResources(),
				getResizedBitmap(getBitmapFromResources(context, resId), width, height));
	}

	/** The largest centred part with the aspect of width x height, scaled to width x height. */
	public static Bitmap getBitmapByCropFromCenterWithScaling(Bitmap bitmap, int width, int height) {
		float scale = Math.min((float) bitmap.getWidth() / width, (float) bitmap.getHeight() / height);
		int cropWidth = Math.min(bitmap.getWidth(), Math.round(width * scale));
		int cropHeight = Math.min(bitmap.getHeight(), Math.round(height * scale));
		Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
				(bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
		return Bitmap.createScaledBitmap(cropped, width, height, true);
	}

	/** Does nothing: the camera's own copy of a shot is left in the gallery. */
	public static void deleteLastTakenPhotoDupe(Context context) {
	}

	/** An android.resource Uri naming the drawable; ImageFetcher.loadImage accepts it. */
	public static Uri getUriOfBitmapFromResources(Context context, int resId) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
	}

	/** The view drawn into a new bitmap of its size (at least 1 x 1). */
	public static Bitmap getScreenShotOfView(View view) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Decodes a file (path not null) or a resource, subsampled by a power of two while both sides
	 * stay at least the requested size.
	 */
	static Bitmap decodeSampled(Resources res, int resId, String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = bounds();
		decode(res, resId, path, options);
		if (reqWidth > 0 && reqHeight > 0)
			while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
					&& options.outHeight / (options.inSampleSize * 2) >= reqHeight)
				options.inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		return decode(res, resId, path, options);
	}

	private static Bitmap decode(Resources res, int resId, String path, BitmapFactory.Options options) {
		return path != null ? BitmapFactory.decodeFile(path, options) : BitmapFactory.decodeResource(res, resId, options);
	}

	private static BitmapFactory.Options bounds() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inSampleSize = 1;
		return options;
	}

	private static BitmapInfo info(BitmapFactory.Options options) {
		BitmapInfo info = new BitmapInfo();
		info.width = options.outWidth;
		info.height = options.outHeight;
		info.hasLandscapeOrientation = options.outWidth > options.outHeight;
		return info;
	}
}
