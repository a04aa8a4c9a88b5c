// Replacement for the outside library com.stanko.tools (not served): ViewSizeHelper, written from the app's calls.
package com.stanko.tools;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ViewSizeHelper {

	public interface IViewSize {
		void onGotViewSize(int height, int width);
	}

	/**
	 * Calls back once, after the view has been laid out with a non-zero size and before it is
	 * drawn (a one-shot pre-draw listener).
	 */
	public static void requestViewSize(final View view, final IViewSize callback) {
		view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (view.getWidth() > 0 && view.getHeight() > 0) {
					view.getViewTreeObserver().removeOnPreDrawListener(this);
					callback.onGotViewSize(view.getHeight(), view.getWidth());
				}
				return true;
			}
		});
		// make sure a layout pass (and so a pre-draw) follows even for a view laid out already
		view.requestLayout();
	}

	public static void setWidth(View view, int width) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		view.setLayoutParams(params);
	}

	public static void setHeightAndWitdh(View view, int height, int width) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		params.width = width;
		view.setLayoutParams(params);
	}

	/** Sets the view's height so that the drawable keeps its aspect ratio at the given width. */
	public static void fixHeight(ImageView view, int drawableResId, int width) {
		Drawable drawable = view.getResources().getDrawable(drawableResId);
		if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
			return;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
		view.setLayoutParams(params);
	}
}
