// Stand-in for the social sharing library (com.nostra13.socialsharing, not served): never signed in, nothing is published.
package com.nostra13.socialsharing.facebook;

import android.app.Activity;

import com.nostra13.socialsharing.common.AuthListener;

/**
 * Sign-in always fails and publishing always fails; each outcome is reported once, to the
 * listeners registered with FacebookEvents.
 */
public class FacebookFacade {

	static final String NOT_AVAILABLE = "Facebook is not available";

	public FacebookFacade(Activity activity, String appId) {
	}

	public boolean isAuthorized() {
		return false;
	}

	/** The listener is expected to be registered with FacebookEvents, which reports the failure. */
	public void authorize(AuthListener listener) {
		FacebookEvents.onAuthFail(NOT_AVAILABLE);
	}

	public void authorizeWeb(AuthListener listener) {
		FacebookEvents.onAuthFail(NOT_AVAILABLE);
	}

	public void logout() {
	}

	public void publishImage(byte[] jpeg, String caption) {
		FacebookEvents.onPostPublishingFailed();
	}

	public void publishMessageWeb(String message, String link, String linkName, String caption, String description,
			String pictureUrl) {
		FacebookEvents.onPostPublishingFailed();
	}
}
