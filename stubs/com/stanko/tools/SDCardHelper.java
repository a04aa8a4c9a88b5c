// Replacement for the outside library com.stanko.tools (not served): SDCardHelper, written from the app's calls.
package com.stanko.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** External storage state and the app's files for photo previews and temporary images. */
public class SDCardHelper {

	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The preview file for an image: one per image path, in the app's "previews" folder. */
	public static File getFileForPreviewImageCaching(String absolutePath) {
		File dir = context.getExternalFilesDir("previews");
		if (dir == null)
			dir = new File(context.getFilesDir(), "previews");
		return new File(dir, Hash.getMD5(absolutePath) + ".jpg");
	}

	/** A new empty PNG file in the app's cache folder. */
	public static File getTempFile() {
		try {
			return File.createTempFile("image", ".png", context.getCacheDir());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
