// Replacement for the outside library SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.app, not served), written from the app's calls.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * A support FragmentActivity whose window shows a SlidingMenu: setContentView fills its content,
 * setBehindContentView its menu. Both stay in the window, so findViewById finds their views.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResId) {
		setContentView(getLayoutInflater().inflate(layoutResId, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
	}

	/** Replaces the menu view with the layout. */
	public void setBehindContentView(int layoutResId) {
		// Nothing checks that this was called; the library's activity throws after onCreate when
		// no behind view was set.
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResId, getSlidingMenu(), false));
	}
}
