/*
 * Shows the head and breast girth graph for one child at a time, with a pager of per-child summary
 * pages and a matching row of indicator icons. The children, the youngest child and its index are
 * taken from the User singleton at construction. initView then gives the graph its current week,
 * its measured size and its data, and builds the pager and the icons. Selecting a page swaps the
 * shared child, redraws the graph with the girth type and highlights the matching icon. The add
 * button and the return redraw both use the child selected at that moment.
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

public class DynamicsGirthFragment extends AbstractFragment implements View.OnClickListener {
	private ArrayList<Child> children = User.getInstance().children;
	private Child child = User.getInstance().getYoungestChild();
	// head and breast girth dynamics
	private int graphType = GRAPH_TYPE_GIRTH;

	GraphWheelView graphWheelView;

	private ViewPager pager;
	private ScreenSlidePagerAdapter adapter;
	/**
	 * Depends on children and child being initialized on the lines above, since Java runs field
	 * initializers in declaration order. The result is the youngest child's index in the list.
	 */
	private int currentListPosition = children.indexOf(child);
	private LinearLayout switcherContainer;
	private BuebchenActionBar actionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_dynamics_girth);
	}

	@Override
	protected void initView() {
		View rootView = getView();


		// get action bar
		actionBar = (BuebchenActionBar) rootView.findViewById(R.id.dynamics_girth_action_bar);
		// Set up before the empty-list return, so the screen keeps its title and add button
		// without children. graphWheelView then remains null, and onReturnToFragment checks for
		// that.
		actionBar.setToggleButton(this);
		actionBar.setRightButton(this, R.drawable.button_add_selector);
		actionBar.setTitle(R.string.girth_dynamics_title);
		actionBar.setTitleTextSize(16);
		
		

		//if user has no children
		if(children==null || children.size()==0)
			return;

		// get graph wheel view
		graphWheelView = (GraphWheelView) rootView.findViewById(R.id.girthWheelGraphView);
		// The week is computed for the youngest child, the one selected when the view is built.
		// Page swipes later redraw the graph but do not call setCurrentWeek again.
		graphWheelView.setCurrentWeek(DataManager.getCurrentWeek(child));
		graphWheelView.setOnGraphPointChangedListener(new GraphWheelView.OnGraphPointChangedListener() {

			@Override
			public void graphPointDidChange(GraphPoint point) {
				updateChildDetailsView(point);
			}

		});

		// The size callback sizes the graph to the enclosing view first and then builds it for the
		// selected child with the girth type.
		ViewSizeHelper.requestViewSize(rootView.findViewById(R.id.graphView), new ViewSizeHelper.IViewSize() {

			@Override
			public void onGotViewSize(int height, int width) {
				graphWheelView.setHeightAndWidth(height, width);
				initGraphView();
			}
		});

		//Instantiate a ViewPager and a PagerAdapter.
		pager = (ViewPager) rootView.findViewById(R.id.activity_dynamics_girth_items_pager);
		adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		// Positioning happens before the listener exists, so the initial page does not trigger
		// onPageSelected or touch switcherContainer.
		pager.setCurrentItem(currentListPosition);
		pager.setOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Each swipe rewrites the shared selection and then restyles every icon.
						// For example, with two children, selecting position 1 makes icon 1 active
						// and icon 0 inactive.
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
						// Prevents ancestor views from taking over the touch stream during a page
						// scroll.
						pager.requestDisallowInterceptTouchEvent(true);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				}
				);

		//create switcher container
		switcherContainer = (LinearLayout) rootView.findViewById(R.id.dynamics_girth_pager_item_child_switcher);

		//create switcher icons
		int childrenNumber = children.size();
		ImageView pointer;
		LayoutInflater iflater = getActivity().getLayoutInflater();
		//create switcher icons
		for(int i=0;i<childrenNumber;i++) {
			// One indicator per child, matching pager order. The icon at currentListPosition, the
			// youngest child's on first build, is then set active.
			pointer = (ImageView) iflater.inflate(R.layout.activity_dynamics_switcher_include,switcherContainer,false);
			switcherContainer.addView(pointer);
		}
		//select active page
		((ImageView)switcherContainer.getChildAt(currentListPosition)).setImageResource(R.drawable.icon_child_switcher_active);
	}

	/**
	 * One page per child in list order. getItem and getCount read the children field at call time.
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
	 * Shared by the size callback and onReturnToFragment, it invalidates and rebuilds the graph
	 * for the current child and graph type.
	 */
	void initGraphView() {
		graphWheelView.invalidate();
		graphWheelView.initGrapView(child, graphType);
	}

	public void updateChildDetailsView(GraphPoint point) {
	}
	
	/**
	 * Reacts only to the right button, opening the add screen for the selected child and the girth
	 * type. Other views fall through untouched.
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
			((MainActivity)getActivity()).switchContent(new DynamicsGirthFragment());
			return;
		}
		
		// Redraws for the child still selected. The child list kept from construction is reused
		// here.
		initGraphView();
	}
}
