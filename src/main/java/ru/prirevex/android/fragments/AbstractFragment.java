package ru.prirevex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.stanko.tools.Log;

import ru.prirevex.android.activities.MainActivity;

/**
 * Stub class for fragments (for compatibility purpose)
 */
public abstract class AbstractFragment extends Fragment {
	
	// constants =======================================

    public static final String DESEASE_EXTRAS = "deseasId";
    public static final String GRAPH_TYPE = "graphType";
	public static final String EXTRAS_FRAGMENT_FAVORITES_MODE = "isFavoriteMode";

    public static final int GRAPH_TYPE_HEIGHT_WEIGHT = 0;
    public static final int GRAPH_TYPE_GIRTH = 1;
    public static final int GRAPH_TYPE_FEEDING_DYNAMICS = 2;
    public static final int GRAPH_TYPE_MOTHER_WEIGHT = 3;

	// fields =======================================

	boolean isThisViewInitialized;
	/**
	 * The inflated view is kept for the life of the fragment instance, so returning to it reuses
	 * the same widgets and their state.
	 */
	private View mThisView;
    private boolean isStartedForResult;
	private int requestCode;
	private int resultCode;
	private Intent data;
	private String fragmentId;
	private String activityId;
	private Tracker tracker;

	// init ==========================================
	/**
	 * Initialization of exemplar of class members and binding them with UI
	 * elements
	 */
	protected abstract void initView();

	/**
	 * initialize action bar
	 * 
	 * @param view
	 *            - view where the action bar placed
	 */
	protected void initTitleBar(View view) {
		initTitle(view);
	}

	/**
	 * unified creating view method for Fragments; the view is inflated once
	 * and reused afterwards
	 * 
	 * @param inflater
	 * @param layoutId
	 *            - unique index for inflating layout for fragment @see R.layout
	 * @return the fragment view
	 */
	protected View getOnCreateView(LayoutInflater inflater, int layoutId) {
        // The first call inflates with no parent. Later calls detach the cached view from its old
        // parent first, if it still has one, because a view can have only one parent and adding it
        // again would throw.
        if (mThisView == null) {
            mThisView = inflater.inflate(layoutId, null);
        } else if (mThisView.getParent() != null) {
            ((ViewGroup)mThisView.getParent()).removeView(mThisView);
        }
        return mThisView;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker needs a context before getTracker is called. The application context keeps
        // it from holding on to the activity.
        EasyTracker.getInstance().setContext(getActivity().getApplicationContext());
        tracker = EasyTracker.getTracker();
        // These names form the screen path sent in onResume, for example
        // "/MainActivity/AboutBuebchenFragment".
        fragmentId = getClass().getSimpleName();
        activityId = getActivity().getClass().getSimpleName();
    }

    // ---------------------------------------------------------------------------

	@Override
	public void onStart() {
		super.onStart();

        Log.i(this, "onActivityCreated isThisViewInitialized: " + isThisViewInitialized);
		// initView runs only on the first start of an instance. Later starts, such as a return
		// from the back stack, call onReturnToFragment instead.
		if (isThisViewInitialized) {
			onReturnToFragment();
		} else {
			isThisViewInitialized = true;
			initView();
		}
	}

	/**
	 * Calls when we return to this fragment. Default implementation does
	 * nothing
	 */
	protected void onReturnToFragment() {
	}

    @Override
    public void onResume() {
        super.onResume();
        tracker.sendView("/" + activityId + "/" + fragmentId);
    }

    /**
	 * Binding action bar methods to main fragment
	 * 
	 * @param view
	 */
	protected void initTitle(View view) {
		// for extension
	}

	/**
	 * start new fragment
	 * 
	 * @param fragment
	 *            - new fragment to start
	 */
	protected void startFragment(Fragment fragment) {
		((MainActivity) getActivity()).addFragmentToBackStack(fragment);
	}

	public void startFragment(Fragment fragment, Bundle args) {
		fragment.setArguments(args);
		((MainActivity) getActivity()).addFragmentToBackStack(fragment);
	}

	/**
	 * The started fragment holds the request: its finish() reports it to MainActivity together
	 * with the values stored by its setFragmentResult.
	 */
	protected void startFragmentForResult(Fragment fragment, int requestCode) {
        ((AbstractFragment) fragment).isStartedForResult = true;
        ((AbstractFragment) fragment).requestCode = requestCode;
		((MainActivity) getActivity()).addFragmentToBackStack(fragment);
	}

	protected void startFragmentForResult(Fragment fragment, Bundle args, int requestCode) {
		fragment.setArguments(args);
		startFragmentForResult(fragment, requestCode);
	}

	public void finish() {
		hideKeyboard();

		// The fragment is popped first, then the result is delivered to the activity kept before
		// the pop detached it. If setFragmentResult was never called, resultCode is 0 and data is
		// null.
		MainActivity activity = (MainActivity) getActivity();
		activity.onBackPressed();
        if (isStartedForResult) {
            activity.onActivityResult(requestCode, resultCode, data);
        }

	}

	protected void setFragmentResult(int resultCode) {
		this.resultCode = resultCode;
	}
	
	protected void setFragmentResult(int resultCode, Intent data) {
		this.resultCode = resultCode;
		this.data = data;
	}

	/**
	 * When the fragment has a view, its window token is used. Otherwise it falls back to the
	 * focused view, or to the first child of the content root.
	 */
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		android.view.View fragmentHolderView = getView();
		if (fragmentHolderView == null) {
			android.view.View currentFocusedView = getActivity()
					.getCurrentFocus();
			if (currentFocusedView == null) {
				if (!imm.isAcceptingText()) {
					imm.hideSoftInputFromWindow(((ViewGroup) getActivity()
							.findViewById(android.R.id.content)).getChildAt(0)
							.getWindowToken(), 0);
				} else {
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}

			} else {
				if (currentFocusedView instanceof EditText) {
					((EditText) currentFocusedView)
							.setText(((EditText) currentFocusedView).getText()
									.toString());
				}
				imm.hideSoftInputFromWindow(currentFocusedView
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} else {
			android.view.View currentFocusedView = getActivity()
					.getCurrentFocus();
			if (currentFocusedView instanceof EditText) {
				((EditText) currentFocusedView)
						.setText(((EditText) currentFocusedView).getText()
								.toString());
			}
			imm.hideSoftInputFromWindow(fragmentHolderView.getWindowToken(), 0);
		}
	}
	
	/**
	 * This needs the fragment to be attached, since getActivity() is used directly.
	 */
	protected Context getBaseContext() {
		return getActivity().getBaseContext();
	}
	
}
