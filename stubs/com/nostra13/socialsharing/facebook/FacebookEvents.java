// Stand-in for the social sharing library (com.nostra13.socialsharing, not served): the registered listeners.
package com.nostra13.socialsharing.facebook;

import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.common.PostListener;

import java.util.ArrayList;
import java.util.List;

/** Listeners that receive every sign-in and publishing outcome of FacebookFacade. */
public class FacebookEvents {

	private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();
	private static final List<PostListener> postListeners = new ArrayList<PostListener>();

	public static synchronized void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static synchronized void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static synchronized void addPostListener(PostListener listener) {
		postListeners.add(listener);
	}

	public static synchronized void removePostListener(PostListener listener) {
		postListeners.remove(listener);
	}

	static void onAuthFail(String error) {
		List<AuthListener> listeners;
		synchronized (FacebookEvents.class) {
			listeners = new ArrayList<AuthListener>(authListeners);
		}
		for (AuthListener listener : listeners)
			listener.onAuthFail(error);
	}

	static void onPostPublishingFailed() {
		List<PostListener> listeners;
		synchronized (FacebookEvents.class) {
			listeners = new ArrayList<PostListener>(postListeners);
		}
		for (PostListener listener : listeners)
			listener.onPostPublishingFailed();
	}
}
