// Replacement for the outside library com.stanko.tools (not served): Log, written from the app's calls.
package com.stanko.tools;

/** Static logging to android.util.Log; the tag is a String or any object (its class name is used). */
public class Log {

	private static String tag(Object o) {
		if (o == null || o instanceof String)
			return String.valueOf(o);
		String name = o.getClass().getSimpleName();
		return name.length() > 0 ? name : o.getClass().getName();
	}

	public static void d(Object tag, String msg) {
		android.util.Log.d(tag(tag), msg);
	}

	public static void i(Object tag, String msg) {
		android.util.Log.i(tag(tag), msg);
	}

	public static void w(Object tag, String msg) {
		android.util.Log.w(tag(tag), msg);
	}

	public static void e(Object tag, String msg) {
		android.util.Log.e(tag(tag), msg);
	}

	public static void e(Object tag, Throwable t) {
		android.util.Log.e(tag(tag), String.valueOf(t), t);
	}

	public static void e(Object tag, String msg, Throwable t) {
		android.util.Log.e(tag(tag), msg, t);
	}
}
