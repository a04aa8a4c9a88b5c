// Replacement for the outside library SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, not served), written from the app's calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the menu (behind) view and the content view. While the menu shows, the content is moved
 * right so that only the behind offset of it stays on screen; otherwise the menu is hidden (GONE).
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_NONE = 2;

	private View menu;
	private View content;
	private boolean menuShowing;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Replaces the content view. */
	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(view);
		update();
	}

	/** Replaces the menu view; it lies behind the content. */
	public void setMenu(View view) {
		if (menu != null)
			removeView(menu);
		menu = view;
		addView(view, 0);
		applyOffset();
		update();
	}

	/** The width of the content left visible beside the shown menu. */
	public void setBehindOffsetRes(int dimenResId) {
		behindOffset = getResources().getDimensionPixelSize(dimenResId);
		applyOffset();
		update();
	}

	/** Accepted; no shadow is drawn. */
	public void setShadowWidthRes(int dimenResId) {
	}

	/** Accepted; no shadow is drawn. */
	public void setShadowDrawable(int drawableResId) {
	}

	/** Accepted; the menu does not fade. */
	public void setFadeDegree(float degree) {
	}

	/** Accepted; the menu opens only through the calls below (no swiping). */
	public void setTouchModeAbove(int mode) {
	}

	/**
	 * Switches at once, unlike the SlidingMenu library, which slides the content aside with an
	 * animation.
	 */
	public void showMenu() {
		menuShowing = true;
		update();
	}

	public void showContent() {
		menuShowing = false;
		update();
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (content != null)
			content.setTranslationX(menuShowing ? getWidth() - behindOffset : 0);
	}

	private void applyOffset() {
		if (menu != null && menu.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
	}

	private void update() {
		if (menu != null)
			menu.setVisibility(menuShowing ? VISIBLE : GONE);
		if (content != null)
			content.setTranslationX(menuShowing ? getWidth() - behindOffset : 0);
	}
}
