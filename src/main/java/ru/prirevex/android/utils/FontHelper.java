/*
 * Static helper that creates each of two typefaces on first use and keeps it in a static field for
 * the rest of the process. Every later call reuses the cached typeface.
 */
package ru.prirevex.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the app's fonts from assets/fonts/; each typeface is loaded once.
 */
public class FontHelper {

	private static Typeface regular;
	private static Typeface bold;

	public static void setProximaNovaRegFontToView(TextView view) {
		// Only the first call reads the asset file; later calls find the field set.
		if (regular == null)
			regular = load(view.getContext(), "fonts/proxima_nova_reg.ttf");
		view.setTypeface(regular);
	}

	public static void setProximaNovaBoldFontToView(TextView view) {
		if (bold == null)
			bold = load(view.getContext(), "fonts/proxima_nova_bold.ttf");
		view.setTypeface(bold);
	}

	private static Typeface load(Context context, String path) {
		// Loads from the application's assets, so the result does not depend on which view asked
		// for it first.
		return Typeface.createFromAsset(context.getApplicationContext().getAssets(), path);
	}
}
