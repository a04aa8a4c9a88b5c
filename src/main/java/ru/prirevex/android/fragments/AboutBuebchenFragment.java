/*
 * Shows a fixed about screen. onCreateView inflates the layout through the base helper, and
 * initView, which the base class runs on the first start, sets up the action bar: it sets the
 * title, attaches the menu toggle and hides the right button.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.prirevex.android.R;
import ru.prirevex.android.views.BuebchenActionBar;

/**
 * Show common information about buebchen circle
 */
public class AboutBuebchenFragment extends AbstractFragment {

    // Fields ==============================================

    /**
     * Action bar
     */
	private BuebchenActionBar actionBar;


	// Overridden methods ==================================

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_about_buebhen);
	}
	
	@Override
	public void initView() {
		// getView() is non-null here because initView runs from onStart, after onCreateView has
		// returned the view.
		actionBar = (BuebchenActionBar) getView().findViewById(R.id.about_action_bar);
		actionBar.setTitle(R.string.about_buebhen_title);
		actionBar.setToggleButton(this);
		actionBar.disableRightButton();
	}
}
