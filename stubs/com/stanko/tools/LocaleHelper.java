// Replacement for the outside library com.stanko.tools (not served): LocaleHelper, written from the app's calls.
package com.stanko.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Sets the locale of the app's resources (and the default locale). */
public class LocaleHelper {

	public static void setAppLocale(Context context, Locale locale) {
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
