// Stand-in for the Facebook SDK (com.facebook, not served): there is never a session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

	/** Always null: nobody is signed in. */
	public static Session getActiveSession() {
		return null;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Always false with its arguments ignored, whereas the SDK's version processes the login
		// result.
		return false;
	}
}
