// Replacement for the outside library com.stanko.view (not served): RecyclingImageView, written from the app's calls.
package com.stanko.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView usable from layouts; the app only needs its type. */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
