// Stand-in for the social sharing library (com.nostra13.socialsharing, not served): publishing outcome listener.
package com.nostra13.socialsharing.common;

public interface PostListener {

	void onPostPublished();

	void onPostPublishingFailed();

	void onPostPublishingCancelled();
}
