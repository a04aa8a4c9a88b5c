/*
 * Shows the height and weight graph with a pager of per-child summary pages and a row of indicator
 * icons. The child list, the youngest child and its index come from the User singleton at
 * construction. initView sets the graph's current week for that child, sizes the graph from its
 * container and then builds it, and creates the pager and the icons. Swiping sets the shared
 * child, rebuilds the graph for the height and weight type and updates which icon is active. The
 * add button and a return to the screen both act on the selected child.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.stanko.tools.ViewSizeHelper;

import java.util.ArrayList;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.views.GraphPoint;
import ru.prirevex.android.views.GraphWheelView;

public class DynamicsHeightWeightFragment extends AbstractFragment implements View.OnClickListener {
	private ArrayList<Child> children = User.getInstance().children;
	private Child child = User.getInstance().getYoungestChild();
	// height and weight dynamics
	private int graphType = GRAPH_TYPE_HEIGHT_WEIGHT;

	GraphWheelView graphWheelView;

	private ViewPager pager;
	private ScreenSlidePagerAdapter adapter;
	/**
	 * Computed after children and child because initializers run top to bottom. This is the index
	 * of the youngest child, the first page shown.
	 */
	private int currentListPosition = children.indexOf(child);
	private LinearLayout switcherContainer;
	private BuebchenActionBar actionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater,R.layout.activity_dynamics);
	}

	@Override
	protected void initView() {
		View rootView = getView();


		// get action bar
		actionBar = (BuebchenActionBar) rootView.findViewById(R.id.dynamics_height_action_bar);
		// Runs before the children check, so the action bar is ready even when the method returns
		// early. A null graphWheelView afterwards marks a screen that was built without children.
		actionBar.setToggleButton(this);
		actionBar.setRightButton(this, R.drawable.button_add_selector);
		actionBar.setTitle(R.string.height_dynamics_title);
		actionBar.setTitleTextSize(16);
		
		

		//if user has no children
		if(children==null || children.size()==0)
			return;

		// get graph wheel view
		graphWheelView = (GraphWheelView) rootView.findViewById(R.id.heightWheelGraphView);
		// The week is taken from the youngest child at build time. onPageSelected does not update
		// it for other children.
		graphWheelView.setCurrentWeek(DataManager.getCurrentWeek(child));
		graphWheelView.setOnGraphPointChangedListener(new GraphWheelView.OnGraphPointChangedListener() {

			@Override
			public void graphPointDidChange(GraphPoint point) {
				updateChildDetailsView(point);
			}

		});

		// In this callback the graph gets the measured height and width of the enclosing view
		// before it is built. The details setup then follows.
		ViewSizeHelper.requestViewSize(rootView.findViewById(R.id.graphView), new ViewSizeHelper.IViewSize() {

			@Override
			public void onGotViewSize(int height, int width) {
				graphWheelView.setHeightAndWidth(height, width);
				initGraphView();
				initChildDetialsView();
			}
		});

		//Instantiate a ViewPager and a PagerAdapter.
		pager = (ViewPager) rootView.findViewById(R.id.activity_dynamics_items_pager);
		adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		// Called while no listener is registered, so selecting the initial page does not run
		// onPageSelected.
		pager.setCurrentItem(currentListPosition);
		pager.setOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Updates the shared selection, rebuilds the graph and restyles all icons.
						// With four children, choosing position 3 leaves icon 3 active and icons 0
						// to 2 inactive.
						currentListPosition = position;
						child = children.get(currentListPosition);
						graphWheelView.invalidate();
						graphWheelView.initGrapView(child, graphType);

						int pointViewsNumber = switcherContainer.getChildCount();
						for (int i = 0; i < pointViewsNumber; i++) {
							((ImageView)switcherContainer.getChildAt(i)).setImageResource((i == currentListPosition)?R.drawable.icon_child_switcher_active:R.drawable.icon_child_switcher_not_active);
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						// Requests that parent views stop intercepting touches while the pager is
						// mid-scroll.
						pager.requestDisallowInterceptTouchEvent(true);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				}
				);

		//create switcher container
		switcherContainer = (LinearLayout) rootView.findViewById(R.id.dynamics_pager_item_child_switcher);

		//create switcher icons
		int childrenNumber = children.size();
		ImageView pointer;
		LayoutInflater iflater = getActivity().getLayoutInflater();
		//create switcher icons
		for(int i=0;i<childrenNumber;i++) {
			// Inflated without attaching (false), then added, giving one icon per child in pager
			// order. The youngest child's position is highlighted on first build.
			pointer = (ImageView) iflater.inflate(R.layout.activity_dynamics_switcher_include,switcherContainer,false);
			switcherContainer.addView(pointer);
		}
		//select active page
		((ImageView)switcherContainer.getChildAt(currentListPosition)).setImageResource(R.drawable.icon_child_switcher_active);
	}

	/**
	 * Pages are created per child in list order with the height and weight type, and the page
	 * count equals the number of children.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Child child = children.get(position);
			return DynamicsPageFragment.create(child, graphType, children.size());
		}

		@Override
		public int getCount() {
			return children.size();
		}
	}

	/**
	 * Rebuilds the graph for the current child, after sizing and on each return to the screen.
	 */
	void initGraphView() {
		graphWheelView.invalidate();
		graphWheelView.initGrapView(child, graphType);
	}

	private void initChildDetialsView() {
	}

	public void updateChildDetailsView(GraphPoint point) {
	}
	
	/**
	 * Only the right button is handled. It opens the add screen with the selected child and this
	 * screen's graph type.
	 */
	@Override
	public void onClick(View v) {
		// right button
		if (v == actionBar.rightButton && child != null) {
			startFragment(DynamicsAddFragment.getInstance(child, graphType));
		}
	}
	
	@Override
	protected void onReturnToFragment() {
		super.onReturnToFragment();
		
		User user = User.getInstance();
		
		if (user.isPregnant) {
			((MainActivity)getActivity()).switchContent(new DynamicsMotherWeightFragment());
			return;
		}
		// A screen opened without children has no graph; it is built anew for the children now set.
		if (graphWheelView == null) {
			((MainActivity)getActivity()).switchContent(new DynamicsHeightWeightFragment());
			return;
		}
		
		// Reaching here means the graph exists, so it is rebuilt for the child that stays
		// selected.
		initGraphView();
	}

}
