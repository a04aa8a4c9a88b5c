// Stand-in for Google Analytics (com.google.analytics.tracking.android, not served): accepts the calls, sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {

	/**
	 * Does nothing here, whereas the Google Analytics tracker sends a screen view hit.
	 */
	public void sendView(String screenName) {
	}
}
