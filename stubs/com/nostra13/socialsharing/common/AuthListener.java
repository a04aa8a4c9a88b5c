// Stand-in for the social sharing library (com.nostra13.socialsharing, not served): sign-in outcome listener.
package com.nostra13.socialsharing.common;

public interface AuthListener {

	void onAuthSucceed();

	void onAuthFail(String error);
}
