// Replacement for the outside library com.stanko.tools (not served): FileUtils, written from the app's calls.
package com.stanko.tools;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** Creates the file's parent folders; false when they do not exist afterwards. */
	public static boolean makeDirsForFile(File file) {
		File dir = file.getParentFile();
		return dir == null || dir.isDirectory() || dir.mkdirs();
	}

	/** True when the file (or, if it does not exist yet, its folder) can be written; false for null. */
	public static boolean isWritable(File file) {
		if (file == null)
			return false;
		if (file.exists())
			return file.canWrite();
		File dir = file.getAbsoluteFile().getParentFile();
		return dir != null && dir.isDirectory() && dir.canWrite();
	}

	/** Copies the content behind the Uri into dest; false on failure. */
	public static boolean intentDataToFile(Context context, Uri uri, File dest) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			if (in == null)
				return false;
			try (OutputStream out = new FileOutputStream(dest)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
