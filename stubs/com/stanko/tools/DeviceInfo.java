// Replacement for the outside library com.stanko.tools (not served): DeviceInfo, written from the app's calls.
package com.stanko.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/** Display size in pixels, read from the display metrics at init. */
public class DeviceInfo {

	public static int displayWidth;
	public static int displayHeight;

	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
	}
}
