/*
 * Shows the mother's weight graph during pregnancy, without a child pager. initView sets up the
 * action bar and the graph, draws immediately and draws again once the container's size is known.
 * Each draw happens only when the user's profile is set. The add button opens an entry screen for
 * the mother weight type with no child, and a return to the screen moves a user who is no longer
 * pregnant to the height and weight screen.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.stanko.tools.ViewSizeHelper;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.views.GraphPoint;
import ru.prirevex.android.views.MotherGraphWheelView;

public class DynamicsMotherWeightFragment extends AbstractFragment implements View.OnClickListener {
	MotherGraphWheelView graphWheelView;
	
	private BuebchenActionBar actionBar;

	/**
	 * Read once when the fragment is constructed and not refreshed on return.
	 */
	int currentPeriod = DataManager.getCurrentPeriod();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater,R.layout.fragment_dynamics_mother_weight);
	}

	@Override
	protected void initView() {
		View rootView = getView();
		
		initActionBar(rootView);

		// get graph wheel view
		graphWheelView = (MotherGraphWheelView) rootView.findViewById(R.id.motherWheelGraphView);

		graphWheelView.setOnGraphPointChangedListener(new MotherGraphWheelView.OnSingleGraphPointChangedListener() {

			@Override
			public void graphPointDidChange(GraphPoint point) {
				updateChildDetailsView(point);
			}

		});

		ViewSizeHelper.requestViewSize(rootView.findViewById(R.id.singleGraphView), new ViewSizeHelper.IViewSize() {
			
			@Override
			public void onGotViewSize(int height, int width) {
				graphWheelView.setHeightAndWidth(height, width);
				initGraphView();
				initChildDetialsView();
			}
		});

		
		// This draw runs before the size callback may have fired, and the callback redraws with
		// the measured dimensions.
		initGraphView();
	}
	
	private void initActionBar(View rootView){

		// get action bar
		actionBar = (BuebchenActionBar) rootView.findViewById(R.id.dynamics_mother_weight_action_bar);
		actionBar.setToggleButton(this);
		actionBar.setRightButton(this, R.drawable.button_add_selector);
		actionBar.setTitle(R.string.mother_weight_dynamics_title);
		actionBar.setTitleTextSize(16);
		
		
	}

	void initGraphView() {
		User user = User.getInstance();

		// Nothing is drawn until the profile is set. The check covers the immediate draw in
		// initView, the sized redraw and the redraw on return.
		if (user.isProfileSet()) {
			graphWheelView.invalidate();
			graphWheelView.initGrapView(user);
		}
	}

	private void initChildDetialsView() {
	}

	public void updateChildDetailsView(GraphPoint point) {
	}
	
	@Override
	public void onClick(View v) {
		// right button: add a mother weight entry
		if (v == actionBar.rightButton) {
			// The add screen gets only the mother weight type, with no child.
			startFragment(DynamicsAddFragment.getInstance(GRAPH_TYPE_MOTHER_WEIGHT));
		}
		
	}
	
	@Override
	protected void onReturnToFragment() {
		super.onReturnToFragment();
		
		// A user who is no longer pregnant is moved to the height and weight screen, and otherwise
		// the graph is redrawn.
		User user = User.getInstance();
		
		if (!user.isPregnant) {
			((MainActivity)getActivity()).switchContent(new DynamicsHeightWeightFragment());
			return;
		}
		
		initGraphView();
	}
}
