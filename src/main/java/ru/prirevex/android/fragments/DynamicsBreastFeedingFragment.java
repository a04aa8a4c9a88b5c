/*
 * Shows a child's feeding graph above a swipeable strip of per-child summary pages and a row of
 * indicator icons, one per child. The child list, the selected child and its list position are
 * read from the User singleton when the fragment is constructed. initView builds the action bar,
 * the graph, the pager and the icons from these values. Swiping a page changes the shared selected
 * child, redraws the graph and moves the active icon, and the add button opens an entry screen for
 * that child.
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
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.views.ChildGraphWheelView;

public class DynamicsBreastFeedingFragment extends AbstractFragment implements View.OnClickListener {
	private ArrayList<Child> children = User.getInstance().children;
	private Child child = User.getInstance().getYoungestChild();
	// feeding dynamics
	private int graphType = GRAPH_TYPE_FEEDING_DYNAMICS;
	ChildGraphWheelView graphWheelView;

	private ViewPager pager;
	private ScreenSlidePagerAdapter adapter;
	/**
	 * Field initializers run in textual order, so children and child are already set here, and the
	 * pager starts on the youngest child's page.
	 */
	private int currentListPosition = children.indexOf(child);
	private LinearLayout switcherContainer;
	private BuebchenActionBar actionBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_dynamics_feeding);
	}

	@Override
	protected void initView() {
		View rootView = getView();


		// get action bar
		actionBar = (BuebchenActionBar) rootView.findViewById(R.id.dynamics_feeding_action_bar);
		// The action bar is configured before the no-children check below, so the title and
		// buttons appear even when there is nothing to graph. In that case graphWheelView stays
		// null, which onReturnToFragment tests.
		actionBar.setToggleButton(this);
		actionBar.setRightButton(this, R.drawable.button_add_selector);
		actionBar.setTitle(R.string.feeding_dynamics_title);
		actionBar.setTitleTextSize(16);
		
		

		//if user has no children
		if(children==null || children.size()==0)
			return;


		// get graph wheel view
		graphWheelView = (ChildGraphWheelView) rootView.findViewById(R.id.feedingWheelGraphView);

		// The graph receives the measured height and width of the enclosing view in this callback
		// and only then builds for the selected child, so that build uses real dimensions.
		ViewSizeHelper.requestViewSize(rootView.findViewById(R.id.singleGraphView), new ViewSizeHelper.IViewSize() {
			
			@Override
			public void onGotViewSize(int height, int width) {
				graphWheelView.setHeightAndWidth(height, width);
				initGraphView();
			}
		});

		//Instantiate a ViewPager and a PagerAdapter.
		pager = (ViewPager) rootView.findViewById(R.id.dynamics_feeding_items_pager);
		adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		// The start page is set before the listener is attached, so this initial positioning does
		// not run onPageSelected.
		pager.setCurrentItem(currentListPosition);
		pager.setOnPageChangeListener(
				new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Keeps child and currentListPosition in step with the visible page,
						// because onClick and initGraphView read them. For example, with three
						// children, swiping to page 2 selects children.get(2), redraws its graph
						// and marks icon 2 active while icons 0 and 1 become inactive.
						currentListPosition = position;
						child = children.get(currentListPosition);
						graphWheelView.invalidate();
						graphWheelView.initGrapView(child);

						int pointViewsNumber = switcherContainer.getChildCount();
						for (int i = 0; i < pointViewsNumber; i++) {
							((ImageView)switcherContainer.getChildAt(i)).setImageResource((i == currentListPosition)?R.drawable.icon_child_switcher_active:R.drawable.icon_child_switcher_not_active);
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						// Asks parent views not to intercept touch events while a page scrolls, so
						// the horizontal swipe stays with the pager.
						pager.requestDisallowInterceptTouchEvent(true);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				}
				);

		//create switcher container
		switcherContainer = (LinearLayout) rootView.findViewById(R.id.dynamics_feeding_pager_item_child_switcher);

		//create switcher icons
		int childrenNumber = children.size();
		ImageView pointer;
		LayoutInflater iflater = getActivity().getLayoutInflater();
		//create switcher icons
		for(int i=0;i<childrenNumber;i++) {
			// Adds one switcher icon per child, in the same order as the pager pages.
			// currentListPosition is the youngest child's here, so its icon is marked active.
			pointer = (ImageView) iflater.inflate(R.layout.activity_dynamics_switcher_include,switcherContainer,false);
			switcherContainer.addView(pointer);
		}
		//select active page
		((ImageView)switcherContainer.getChildAt(currentListPosition)).setImageResource(R.drawable.icon_child_switcher_active);
	}

	/**
	 * Supplies one page per child, in list order. Each page is a new DynamicsPageFragment for the
	 * child at that position with the feeding graph type.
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
	 * Rebuilds the graph for whichever child is selected now. It runs once the view size is known
	 * and again when the user comes back to this screen.
	 */
	void initGraphView() {
		graphWheelView.invalidate();
		graphWheelView.initGrapView(child);
	}

	
	/**
	 * Only the right button acts here, and any other clicked view does nothing in this method. The
	 * add screen gets the selected child and the feeding graph type.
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
			((MainActivity)getActivity()).switchContent(new DynamicsBreastFeedingFragment());
			return;
		}
		
		// Re-reads the child list from the user, so later adapter lookups and page selections use
		// it, before the graph is redrawn.
		children = user.children;
		initGraphView();
	}
}
