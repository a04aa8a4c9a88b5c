package ru.prirevex.android.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.fragments.AbstractFragment;
import ru.prirevex.android.fragments.PlacesFragment;
import ru.prirevex.android.fragments.ProductsFragment;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.SearchFragment;

/**
 * 
 * Something like action bar widget
 * 
 * used to show on fragments at the top of the screen
 * 
 * consists of left button, title text view and right button
 * 
 */
public class BuebchenActionBar extends RelativeLayout {

	/**
	 * Left button
	 */
	public ImageButton leftButton;

	/**
	 * Right button
	 */
	public ImageButton rightButton;

	/**
	 * Title text view
	 */
	public TextView titleTextView;
	
	public CheckBox dropDownButton;
	public LinearLayout searchContainer;
	
	public EditText searchField;
	
	public RelativeLayout titleBarContainer;

	public BuebchenActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}

	public BuebchenActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
		
	}

	public BuebchenActionBar(Context context) {
		super(context);
		inflateLayout(context);
	}

	/**
	 * Inflate the BuebchenActionBar's layout. The base of the layout is a
	 * RelativeLayout element so this can be added to an existing layout without
	 * troubles.
	 */
	private void inflateLayout(Context context) {

		// In the layout editor nothing is inflated and every view field stays null, so no setter
		// may be called there.
		if (isInEditMode()) {
			return;
		}

		LayoutInflater layoutInflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = null;
		if (layoutInflator != null) {
			// With this view as the root, the action_bar children are attached to this bar and the
			// bar itself is returned. findViewById then searches those children.
			view = layoutInflator.inflate(R.layout.action_bar, this);
		}

		if (view != null) {

			leftButton = (ImageButton) view.findViewById(R.id.button_left);
			rightButton = (ImageButton) view.findViewById(R.id.button_right);
			titleTextView = (TextView) view.findViewById(R.id.titleTextView);
			dropDownButton = (CheckBox) view.findViewById(R.id.drop_down_menu_button);
			searchContainer = (LinearLayout) view.findViewById(R.id.search_container);
			searchField = (EditText) view.findViewById(R.id.list_searcher_search_view);
			titleBarContainer = (RelativeLayout) view.findViewById(R.id.title_bar_main_container);
		}

	}

	/**
	 * Set the toggle button as the left button, so it can be used for showing
	 * the sliding menu. On tablets the left button is hidden instead.
	 * 
	 * @param fragment
	 *            the fragment for which you would like to show toggle button
	 */
	public void setToggleButton(final AbstractFragment fragment) {
		// On tablets the left button is only hidden and gets no listener. setBackButton makes it
		// visible again.
		if (DataManager.isTablet) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setImageResource(R.drawable.button_toggle_selector);
			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Places are switched back to list mode before the sliding menu opens.
					if(fragment instanceof PlacesFragment){
						((PlacesFragment) fragment).switchToListMode();
					}
					hideKeyboard();
					((MainActivity) fragment.getActivity()).getSlidingMenu().toggle();
				}
			});
		}
	}
	
	public void setToggleButton(final Activity activity) {
		
		if (DataManager.isTablet) {
			leftButton.setVisibility(View.GONE);
		} else {
			// Only the icon is set here, so any click listener set earlier on the left button
			// stays attached.
			leftButton.setImageResource(R.drawable.icon_toggle);
		}
	}

	/**
	 * Set a back button as the left button. Clicking it finishes the fragment.
	 * 
	 * @param fragment
	 *            the fragment on which this action bar is displayed
	 */
	public void setBackButton(final AbstractFragment fragment) {
		if (leftButton.getVisibility() == View.GONE) {
			leftButton.setVisibility(View.VISIBLE);
		}

		leftButton.setImageResource(R.drawable.button_back_selector);
		
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {					
				fragment.finish();
			}
		});

		
	}
	
	public void setBackButton(final Activity activity) {
		if (leftButton.getVisibility() == View.GONE) {
			leftButton.setVisibility(View.VISIBLE);
		}

		leftButton.setImageResource(R.drawable.button_back_selector);
		
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				hideKeyboard();
				activity.finish();
			}
		});
	}

	/**
	 * Set a custom right button. Delivers only base functionality, after that
	 * drawable user actions are managed through the given
	 * {@link OnClickListener}.
	 * 
	 * @param clickListener click listener for the button
	 * @param backgroundResource background drawable resource
	 */
	public void setRightButton(OnClickListener clickListener, Integer backgroundResource) {
		if (rightButton.getVisibility() == View.GONE) {
			rightButton.setVisibility(View.VISIBLE);
		}

		rightButton.setOnClickListener(clickListener);
		// The Integer is unboxed here, so a null backgroundResource throws a NullPointerException.
		rightButton.setBackgroundResource(backgroundResource);
		
	}
	
	/**
	 * Set a custom left button. Delivers only base functionality, after that
	 * drawable user actions are managed through the given
	 * {@link OnClickListener}.
	 * 
	 * @param clickListener click listener for the button
	 * @param backgroundResource background drawable resource
	 */
	public void setLeftButton(OnClickListener clickListener, Integer backgroundResource) {
		
		leftButton.setOnClickListener(clickListener);
		leftButton.setBackgroundResource(backgroundResource);
		
	}

	/**
	 * Makes the right button invisible and not focusable.
	 */
	public void disableRightButton() {
		// INVISIBLE keeps the button's layout space. setRightButton only turns GONE back to
		// VISIBLE, so it does not undo this.
		rightButton.setVisibility(View.INVISIBLE);
		rightButton.setFocusable(false);
	}

	/**
	 * Makes the left button's background transparent and disables it.
	 */
	public void disableLeftButton() {
		leftButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		// The click listener stays attached, but a disabled button does not deliver clicks.
		leftButton.setEnabled(false);
	}

	/**
	 * Set the given string resource as the title, in black
	 * 
	 * @param titleResource string resource id of the title
	 */
	public void setTitle(int titleResource) {
		// This overload forces a black title, while setTitle(CharSequence) keeps the current
		// color.
		titleTextView.setTextColor(getResources().getColor(R.color.black));
		titleTextView.setText(getResources().getString(titleResource));
	}
	
	/**
	 * Set the title text color
	 * 
	 * @param color color resource id
	 */
	public void setTitleColor(int color) {
		titleTextView.setTextColor(getResources().getColor(color));
	}
	
	/**
	 * set player title background
	 */
	public void setPlayerTitleBackground(){		
		titleBarContainer.setBackgroundResource(R.drawable.player_header_shadow);
	}

	/**
	 * Set the given String as the title
	 * 
	 * @param title the title text
	 */
	public void setTitle(CharSequence title) {
		titleTextView.setText(title);		
	}	
	
	public void setTitleTextSize(int size){
		// TextView.setTextSize(float) treats the value as scaled pixels (sp).
		titleTextView.setTextSize(size);		
	}
	
	/**
	 * 
	 * Method to add drop down menu check box item internally controlled
	 * 
	 * used for showing drop down menu for phone and tablet
	 * 
	 * @param fragment Fragment on which check box is used.
	 * Used for retreiving the categories menu.
	 */

	@SuppressWarnings("deprecation")
	public void setDropDownButton(final AbstractFragment fragment){
		
		dropDownButton.setVisibility(View.VISIBLE);
		
		// The box starts checked with the close indicator, so the categories container is assumed
		// to be visible at first.
		dropDownButton.setChecked(true);
		
		dropDownButton.setButtonDrawable(R.drawable.products_drop_down_menu_close_indicator);
		
		// Other fragment types get no listener. The box still toggles when tapped, but no
		// container changes.
		if (fragment instanceof ProductsFragment) {		
			OnClickListener dropDownButtonClicked = new OnClickListener() {				

				@Override
				public void onClick(View view) {
					// Manage default check box action
					if (dropDownButton.isChecked()) {
						dropDownButton.setButtonDrawable(R.drawable.products_drop_down_menu_close_indicator);
						((ProductsFragment) fragment).categoriesContainer.setVisibility(View.VISIBLE);
						
					} else {
						dropDownButton.setButtonDrawable(R.drawable.products_drop_down_menu_indicator);
						((ProductsFragment) fragment).categoriesContainer.setVisibility(View.GONE);
						dropDownButton.setChecked(false);
					}					
				}
			};

			dropDownButton.setOnClickListener(dropDownButtonClicked);
		} else if (fragment instanceof PlacesFragment) {
			OnClickListener dropDownButtonClicked = new OnClickListener() {				

				@Override
				public void onClick(View view) {
					// Manage default check box action
					if (dropDownButton.isChecked()) {
						dropDownButton.setButtonDrawable(R.drawable.products_drop_down_menu_close_indicator);
						((PlacesFragment) fragment).placesCategoriesContainer.setVisibility(View.VISIBLE);
					} else {
						dropDownButton.setButtonDrawable(R.drawable.products_drop_down_menu_indicator);
						((PlacesFragment) fragment).placesCategoriesContainer.setVisibility(View.GONE);
						dropDownButton.setChecked(false);
					}					
				}
			};

			dropDownButton.setOnClickListener(dropDownButtonClicked);
		}
		
		titleTextView.setClickable(true);
		titleTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v){
				// performClick() also toggles the check box, so tapping the title acts exactly
				// like tapping the drop-down box.
				dropDownButton.performClick();
			}
		});
		
	}
	
	/**
	 * 
	 * Method for adding search button to actionBar
	 * 
	 * 
	 * @param fragment Fragment on which this view is used.
	 * Used for retreiving search field text and performing search method tied to it.
	 * 
	 */
	
	public void setSearchButton(final SearchFragment fragment){
		
		rightButton.setImageResource(R.drawable.button_search_selector);
		
		rightButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v){
				if(searchContainer.getVisibility()==View.VISIBLE){
					searchContainer.setVisibility(View.GONE);
					// Hiding the search container also clears any typed text, so reopening it
					// starts empty.
					searchField.setText("");					
					
					hideKeyboard(searchField);
				} else{
					searchContainer.setVisibility(View.VISIBLE);					
					searchField.requestFocus();
					
					((InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		
		
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{		    
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		    {
		        boolean handled = false;
		        // Only the search action is consumed. Returning false for other actions leaves
		        // them to the default editor handling.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	// The text is read before the field is cleared below, and that text is what
		        	// the search receives.
		        	String searhKey = v.getEditableText().toString();
		        	hideKeyboard(v);
		        							
					fragment.performSearch(searhKey);				
										
					searchContainer.setVisibility(View.GONE);
					searchField.setText("");
		        	
					handled = true;
		        }
		        return handled;
		    }
		});		
	}

	protected void hideKeyboard() {
		hideKeyboard(this);
	}

	protected void hideKeyboard(View view) {
		InputMethodManager inputManager = (InputMethodManager) getContext()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// The token comes from this bar's window, so the soft keyboard is hidden for the whole
		// window.
		inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	
	
	
}
