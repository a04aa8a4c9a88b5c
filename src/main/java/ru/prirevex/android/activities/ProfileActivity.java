/*
 * Edits the user's profile: the personal fields, the date of birth, the avatar, and either a
 * pregnancy block or a list of child rows, all written back to the User singleton. onCreate reads
 * the launch flag, copies state from User, wires the views, fills them from the user and prepares
 * the share text. Each child row is inflated with its own listeners and tracked by a
 * ChildDetailsHolder; pregnancy mode swaps the rows for one PregnancyDetailsHolder. Saving, also
 * started by back, runs areFieldsFilled and then isUserValid, builds Child objects from the rows,
 * stores everything and finishes with a result. Avatar capture from camera or gallery and sharing
 * to social apps run alongside.
 */
package ru.prirevex.android.activities;

import static java.lang.String.format;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.common.PostListener;
import com.nostra13.socialsharing.facebook.FacebookEvents;
import com.nostra13.socialsharing.facebook.FacebookFacade;
import com.stanko.image.ImageUtils;
import com.stanko.tools.DeviceInfo;
import com.stanko.tools.FileUtils;
import com.stanko.tools.SDCardHelper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.HeadBreastGirthDynamicsInfo;
import ru.prirevex.android.bean.HeightWeightDynamicsInfo;
import ru.prirevex.android.bean.Name;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.utils.InputValidator;
import ru.prirevex.android.utils.Reminder;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.xml.NameReader;

/**
 * The activity is itself the click and touch listener for its top-level views; onClick and onTouch
 * dispatch by comparing the view with stored fields, so any new view registered with this needs a
 * matching branch there.
 */
public class ProfileActivity extends AbstractActivity implements OnClickListener, OnTouchListener {
	/**
	 * Result extra key: closeProfile puts isAvatarChanged under it on the intent returned to the
	 * caller.
	 */
	public static String IS_AVATAR_CHANGED_FLAG = "avatarChangedFlag";
	/**
	 * Intent extra read in onCreate; when true, closing the profile also starts MainActivity
	 * before finishing.
	 */
	public static String FIRST_LAUNCH_FLAG = "firstLaunchFlag";
	
	private BuebchenActionBar actionBar;
	private TextView surnameLabel;
	private TextView nameLabel;
	private TextView cityLabel;
	private TextView dateOfBirthBtn;
	private TextView emailLabel;
	private Button pregnancyBtn;
	private Button newbornBtn;
	private Button addChildButton;
	private Button saveButton;
	private EditText userSurname;
	private EditText userName;
	private EditText userMail;
	private AutoCompleteTextView userCity;
	private TextView childrenLabel;
	private ImageView usersAvatarView;
	private LinearLayout childDetailsContainer;
	/**
	 * One builder is reused for every delete-child confirmation; onDeleteChildButtonPressed sets
	 * its message and both buttons again before each show.
	 */
	private AlertDialog.Builder alertDialog;

	/**
	 * Stays null until it is set from a stored birth date or from the picker; areFieldsFilled
	 * marks the date row while it is null, and saveUserProfile calls getTime() on it only after
	 * that check passes.
	 */
	private Date dateOfBirth = null;
	
	private SimpleDateFormat dateFormat;
	/**
	 * Starts as the very list held by the user; deleteChild removes from it directly, and
	 * getChildren later replaces this field with a freshly built list.
	 */
	private ArrayList<Child> children;
	/**
	 * Mode switch: true shows the pregnancy block, false the child rows. onClick changes it only
	 * when the mode really changes.
	 */
	private boolean isPregnant;
	private PregnancyDetailsHolder pregnancyDetailsHolder;
	/**
	 * One holder per child row on screen, in the same order as the rows; validation and
	 * getChildren walk it, and deleteChild refuses to drop the last entry.
	 */
	private ArrayList<ChildDetailsHolder> childDetailsViews;
	/**
	 * Male and female names combined; this is the autocomplete source of every child name field,
	 * and each Name's type drives the sex toggle when a suggestion is picked.
	 */
	private List<Name> names;
	
	private boolean isFirstLaunch;
	
	private RelativeLayout surnameContainer;
	private RelativeLayout nameContainer;
	private RelativeLayout emailContainer;
	private RelativeLayout cityContainer;
	private RelativeLayout dateContainer;
	private User user;
	/**
	 * Becomes true only after a picked photo is decoded and shown; saveUserProfile then stores the
	 * avatar and closeProfile reports the flag.
	 */
	private boolean isAvatarChanged;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initData must load user and children before setValues reads them, and
		// initComponents must look up the views before setValues writes into them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		isFirstLaunch = getIntent().getBooleanExtra(FIRST_LAUNCH_FLAG, false);
		initData();
		initComponents();
		setValues();
		initShare();
	}
	
	private void initData(){
		user = User.getInstance();
		children = user.children;
		isPregnant = user.isPregnant;
		// This one pattern both prints and parses every date on this screen; a child's birth date
		// lives as text on its button and is parsed back with it, so changing the pattern changes
		// both ends.
		dateFormat = new SimpleDateFormat("dd.MM.yyyy", new Locale("ru"));
		List<Name> maleNames = NameReader.readNames(this, Name.MALE);
		List<Name> femaleNames = NameReader.readNames(this, Name.FEMALE);
		names = new ArrayList<Name>();
		names.addAll(maleNames);
		names.addAll(femaleNames);
		isAvatarChanged = false;
	}
	
	private void initComponents() {
		actionBar = (BuebchenActionBar) findViewById(R.id.profile_action_bar);
		actionBar.disableLeftButton();
		actionBar.disableRightButton();
		actionBar.setTitle(R.string.profile_title);
		
		surnameContainer = (RelativeLayout)findViewById(R.id.profile_surname_container);
		nameContainer = (RelativeLayout)findViewById(R.id.profile_user_name_container);
		emailContainer = (RelativeLayout)findViewById(R.id.profile_email_container);
		cityContainer = (RelativeLayout)findViewById(R.id.profile_city_container);
		dateContainer = (RelativeLayout)findViewById(R.id.profile_date_of_birth_container);
		dateContainer.setOnClickListener(this);
		surnameLabel = (TextView) findViewById(R.id.profile_surname_label_view);
		nameLabel = (TextView) findViewById(R.id.profile_user_name_label_view);
		emailLabel = (TextView) findViewById(R.id.profile_email_label_view);
		cityLabel = (TextView)findViewById(R.id.profile_city_label);
		cityLabel.setOnClickListener(this);
		
		userSurname = (EditText) findViewById(R.id.edit_surname);
		userName = (EditText) findViewById(R.id.edit_name);
		userMail = (EditText) findViewById(R.id.edit_email);
		userCity = (AutoCompleteTextView)findViewById(R.id.profile_city_text_view);
		
		// City suggestions come from one comma-separated string resource; split does not trim, so
		// a space after a comma stays at the start of the next suggestion.
		String[] citiez = getString(R.string.citiez).split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.name_item,  R.id.autoCompleteItem, citiez);
		userCity.setAdapter(adapter);
		userCity.setOnItemClickListener(new OnItemClickListener() {
			AutoCompleteTextView parent = userCity;
			@Override
			public void onItemClick(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				Object objectFromTag = parent.getTag();
				if(!(objectFromTag instanceof Button)) {
					return;
				}
			}

		});
		
		// These touch hooks only reset the row background from an alert state (see onTouch), which
		// returns false so the field still takes focus and input.
		userSurname.setOnTouchListener(this);
		userName.setOnTouchListener(this);
		userMail.setOnTouchListener(this);
		userCity.setOnTouchListener(this);
		userCity.setOnClickListener(this);
		
		dateOfBirthBtn = (TextView) findViewById(R.id.button_date_of_birth);
		dateOfBirthBtn.setOnClickListener(this);
		
		pregnancyBtn = (Button) findViewById(R.id.button_pregnancy);
		pregnancyBtn.setOnClickListener(this);
		
		newbornBtn = (Button) findViewById(R.id.button_newborn);
		newbornBtn.setOnClickListener(this);

		usersAvatarView = (ImageView) findViewById(R.id.image_avatar);
		usersAvatarView.setOnClickListener(this);
		childDetailsContainer = (LinearLayout) findViewById(R.id.details_container);
		childrenLabel = (TextView) findViewById(R.id.details_container_children_title_view);
		addChildButton = (Button) findViewById(R.id.profile_add_child_button);
		addChildButton.setOnClickListener(this);
		
		saveButton = (Button) findViewById(R.id.profile_save_button);
		saveButton.setOnClickListener(this);
		
		childDetailsViews = new ArrayList<ChildDetailsHolder>();
		alertDialog = new AlertDialog.Builder(this);
	}
	
	/**
	 * Maps a tapped label to its field, resets that row's background from a possible alert,
	 * focuses the field and asks for the soft keyboard. A view outside the three branches is
	 * ignored.
	 */
	public void onLabelClicked(View view) {
		EditText editText = null;
		if(view == surnameLabel) {
			editText = userSurname;
			surnameContainer.setBackgroundResource(R.drawable.cell_bg_top);
		} else if(view == nameLabel) {
			editText = userName;
			nameContainer.setBackgroundResource(R.drawable.cell_bg_middle);
		} else if(view == emailLabel) {
			editText = userMail;
			emailContainer.setBackgroundResource(R.drawable.cell_bg_middle);
		}
		
		if(editText != null) {
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Copies the user's stored values into the views. A birthDate of zero or less counts as unset,
	 * leaving dateOfBirth null. Pregnancy wins over children; when neither applies, no block is
	 * added and neither mode button is selected.
	 */
	private void setValues() {
		
		userName.setText(user.name);
		userSurname.setText(user.surName);
		
		if(user.birthDate > 0){
			dateOfBirthBtn.setText(dateFormat.format(new Date(user.birthDate)));
			dateOfBirth = new Date(user.birthDate);
		}
		userMail.setText(user.eMail);
		userCity.setText(user.city);
		
		if (isPregnant) {
			childDetailsContainer.addView(getPregnancyDetailsView(), 0);
			pregnancyBtn.setSelected(true);
		} else if (children != null && children.size() > 0) {
			// Each stored child gets its own prefilled row, holder and id, so later edits map back
			// to the same Child.
			for (Child child : children) {
				addChildView(child);
			}
			addChildButton.setVisibility(View.VISIBLE);
			newbornBtn.setSelected(true);
		}
		usersAvatarView.setImageBitmap(user.getAvatar());
	}

	/**
	 * The two mode branches run only when the tapped button is not already selected, so tapping
	 * the active mode does nothing.
	 */
	@Override
	public void onClick(View clickedView) {
		if (clickedView == pregnancyBtn && !clickedView.isSelected()) {
			childrenLabel.setVisibility(View.GONE);
			addChildButton.setVisibility(View.GONE);
			pregnancyBtn.setSelected(true);
			newbornBtn.setSelected(false);
			// Only a real mode change clears the container and the holders; reinitDetailsContainer
			// then adds one fresh block for the new mode.
			if (!isPregnant) {				
				childDetailsContainer.removeAllViews();
				childDetailsViews = new ArrayList<ProfileActivity.ChildDetailsHolder>();
				isPregnant = true;
			}
			reinitDetailsContainer();
		} else if (clickedView == newbornBtn && !clickedView.isSelected()) {
			childrenLabel.setVisibility(View.VISIBLE);
			addChildButton.setVisibility(View.VISIBLE);
			pregnancyBtn.setSelected(false);
			newbornBtn.setSelected(true);
			// Leaving pregnancy drops its views and holder; childDetailsViews was emptied on
			// entering pregnancy, so the new empty row becomes its only entry.
			if (isPregnant) {				
				childDetailsContainer.removeAllViews();
				pregnancyDetailsHolder = null;
				isPregnant = false;
			}
			reinitDetailsContainer();
		} else if (clickedView == usersAvatarView) {
			// Registers the avatar for a context menu on each tap and opens it at once; the chosen
			// item is handled in onContextItemSelected.
			registerForContextMenu(clickedView);
			openContextMenu(clickedView);
		} else if(clickedView == dateContainer || clickedView == dateOfBirthBtn) {
			dateContainer.setBackgroundResource(R.drawable.cell_bg_middle);
			hideKeyboard();
			// The picker opens at the current date of birth, or today when none is set; the chosen
			// date goes into dateOfBirth and is shown as dd.MM.yyyy.
			showDatePicker(dateOfBirth, new OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					Calendar newDateCal = Calendar.getInstance();
					// Calendar.set keeps the current time of day and uses a 0-based month as
					// DatePicker delivers it: picking 5 March 2020 gives monthOfYear 2.
					newDateCal.set(year, monthOfYear, dayOfMonth);
					dateOfBirth = newDateCal.getTime();
					dateOfBirthBtn.setText(dateToString(dateOfBirth));
				}
			});
		} else if (clickedView == addChildButton) {
			// Appends an empty row; its holder keeps a null id, so getChildren will create a new
			// Child for it.
			addChildView(null);
		} else if (clickedView == saveButton) {
			saveUserProfile();
		} else if(clickedView == cityLabel) {
			cityContainer.setBackgroundResource(R.drawable.cell_bg_bottom);
			userCity.performClick();
		}
	}

	/**
	 * Adds the block for the current mode at the end of the container, after the caller has
	 * cleared it on a mode change.
	 */
	private void reinitDetailsContainer() {
		if (isPregnant) {
			childDetailsContainer.addView(getPregnancyDetailsView());
		} else {
			addChildView(null);
		}
	}
	
	/**
	 * Inflates one child row, wires its listeners, registers its holder and, given a child, fills
	 * the fields from it. The view and the holder are added together, so container order and
	 * childDetailsViews order stay in step.
	 */
	private void addChildView(Child child) {
		
		View newChildLayout = getLayoutInflater().inflate(R.layout.activity_profile_newborn_details, childDetailsContainer, false);
		
		RelativeLayout childNameContainer = (RelativeLayout)newChildLayout.findViewById(R.id.next_child_name_container);
		RelativeLayout childBirthContainer = (RelativeLayout)newChildLayout.findViewById(R.id.next_child_birth_container);
		RelativeLayout childHeightContainer = (RelativeLayout)newChildLayout.findViewById(R.id.next_child_height_container);
		RelativeLayout childWeightContainer = (RelativeLayout)newChildLayout.findViewById(R.id.next_child_weight_container);
		
		final Button childSexSpin = (Button)newChildLayout.findViewById(R.id.child_sex_button);
		// Sex is kept as a Byte tag on this button: 0 shows the girl label, 1 the boy label, and
		// each tap flips between them.
		childSexSpin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(view instanceof Button) {
					Button sexButton = (Button)view;
					Byte tag = (Byte)sexButton.getTag();
					// The switch unboxes the tag, so the tag must be set before the first tap; the
					// line after this listener sets it to 1.
					switch (tag) {
					case 0:
						tag = (byte) 1;
						break;

					case 1:
						tag = (byte) 0;
						break;
					}
					sexButton.setTag(tag);
					sexButton.setText(tag == 0 ? R.string.profile_spinner_girl : R.string.profile_spinner_boy);
				}
			}
		});
		// A new row starts with tag 1; its text stays whatever the layout gives until a tap, a
		// name pick or setChildSex changes it.
		childSexSpin.setTag((byte) 1);
		
		final AutoCompleteTextView childNameEditor = (AutoCompleteTextView)newChildLayout.findViewById(R.id.next_child_name_edit_text);
		ArrayAdapter<Name> adapter = new ArrayAdapter<Name>(this, R.layout.name_item, R.id.autoCompleteItem, names);
		childNameEditor.setAdapter(adapter);
		// The name field holds the sex button as its tag, so the suggestion listener can reach the
		// button without a field of its own.
		childNameEditor.setTag(childSexSpin);
		childNameEditor.setOnItemClickListener(new OnItemClickListener() {
			AutoCompleteTextView parent = childNameEditor;
			@Override
			public void onItemClick(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				Object objectFromTag = parent.getTag();
				if(objectFromTag instanceof Button) {
					Name selectedName = (Name)parentView.getAdapter().getItem(position);
					Button sexButton = (Button)objectFromTag;
					Byte tag = (Byte)sexButton.getTag();
					// Picking a suggested name may flip the sex: tag 0 with name type 0 becomes 1,
					// tag 1 with name type 1 becomes 0, and other pairs leave it. Example: a row
					// at 1 (boy) picks a name of type 1, so the tag becomes 0 and the label shows
					// girl.
					switch (tag) {
					case 0:
						if(selectedName.type == 0) {
							tag = (byte) 1;
						}
						break;

					case 1:
						if(selectedName.type == 1) {
							tag = (byte) 0;
						}
						break;
					}
					sexButton.setTag(tag);
					sexButton.setText(tag == 0 ? R.string.profile_spinner_girl : R.string.profile_spinner_boy);
				}
			}
		});
		
		// Like the other row fields, touching only resets the row background from an alert;
		// returning false lets the field handle the touch.
		childNameEditor.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				childNameContainer.setBackgroundResource(R.drawable.cell_bg_top);
				return false;
			}
		});
		final Button childBirthDate = (Button)newChildLayout.findViewById(R.id.next_child_birth_date_button);
		// When focus arrives, the button resets its row, hides the keyboard and clicks itself, so
		// reaching it by focus opens the same picker as a tap.
		childBirthDate.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					childBirthContainer.setBackgroundResource(R.drawable.cell_bg_middle);
					hideKeyboard();
					v.performClick();
				}
			}
		});
		// birthDateClicked reads this button's tag as its row container; the ChildDetailsHolder
		// constructor sets that tag, and the holder is built below before the row can be used.
		childBirthDate.setOnClickListener(birthDateClicked);
		
		EditText childHeightEditor = (EditText)newChildLayout.findViewById(R.id.next_child_heigh_edit_text);
		childHeightEditor.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				childHeightContainer.setBackgroundResource(R.drawable.cell_bg_middle);
				return false;
			}
		});
		EditText childWeightEditor = (EditText)newChildLayout.findViewById(R.id.next_child_weight_edit_text);
		childWeightEditor.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				childWeightContainer.setBackgroundResource(R.drawable.cell_bg_middle);
				return false;
			}
		});
		
		
		TextView nameLabel = (TextView)newChildLayout.findViewById(R.id.next_child_name_label);
		TextView heightLabel = (TextView)newChildLayout.findViewById(R.id.next_child_heigh_label);
		TextView weightLabel = (TextView)newChildLayout.findViewById(R.id.next_child_weight_label);
		// One listener serves the three labels of this row, choosing the field by comparing the
		// tapped view with each label.
		OnClickListener labelListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText edit = null;
				if(v == nameLabel) {
					edit = childNameEditor;
					childNameContainer.setBackgroundResource(R.drawable.cell_bg_top);
				} else if (v == heightLabel) {
					edit = childHeightEditor;
					childHeightContainer.setBackgroundResource(R.drawable.cell_bg_middle);
				} else if(v == weightLabel) {
					edit = childWeightEditor;
					childWeightContainer.setBackgroundResource(R.drawable.cell_bg_middle);
				}
				if(edit != null) {
					edit.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		};
		
		nameLabel.setOnClickListener(labelListener);
		heightLabel.setOnClickListener(labelListener);
		weightLabel.setOnClickListener(labelListener);
		
		final Button deleteChild = (Button)newChildLayout.findViewById(R.id.profile_delete_child_button);

		childDetailsContainer.addView(newChildLayout);
		ChildDetailsHolder detailsHolder = new ChildDetailsHolder(newChildLayout, childNameContainer, childBirthContainer, childHeightContainer, childWeightContainer,
				childNameEditor, childSexSpin, childBirthDate,
				childHeightEditor, childWeightEditor);
		childDetailsViews.add(detailsHolder);
		// The delete button carries its row's holder, so deleteChild knows exactly which row and
		// stored child to remove.
		deleteChild.setTag(detailsHolder);
		
		if(child != null) {
			// The holder keeps the stored child's id; deleteChild and getChildren use it to find
			// the matching Child, and a null birth date shows as "-".
			detailsHolder.id = child.id;
			detailsHolder.childNameEditor.setText(child.name);
			detailsHolder.setChildSex(child.sex);
			detailsHolder.childBirthDate.setText(dateToString(child.getDateOfBirth()));
			detailsHolder.childHeightEditor.setText(String.valueOf(child.birthHeight));
			detailsHolder.childWeightEditor.setText(String.valueOf(child.birthWeight));
		}
	}
	
	/**
	 * Asks for confirmation; the removal runs only from the positive button. v is passed on and
	 * cast to Button, so the caller must be the delete button carrying a holder tag.
	 */
	public void onDeleteChildButtonPressed(View v) {
		
		alertDialog.setMessage(R.string.profile_alert_delete_child_info);
		alertDialog.setPositiveButton(R.string.alert_dialog_positive, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteChild((Button)v);
			}
		});
		alertDialog.setNegativeButton(R.string.alert_dialog_negative,  null);
		alertDialog.show();

		
	}
	
	/**
	 * Refuses and shows a toast while exactly one row is left, so child mode keeps at least one
	 * row. Otherwise it removes the row view, its holder, and the first Child whose id is the same
	 * reference as the holder's, which holds for rows loaded in setValues.
	 */
	protected void deleteChild(Button deleteBtn) {
		if(childDetailsViews.size() != 1) {
			ChildDetailsHolder holder = (ChildDetailsHolder) deleteBtn.getTag();
			childDetailsContainer.removeView(holder.singleChildView);
			childDetailsViews.remove(holder);
			Child childToDelete = null;
			for(Child child: children) {
				if(child.id == holder.id) {
					childToDelete = child;
					break;
				}
			}
			if(childToDelete != null) {
				children.remove(childToDelete);
			}
		} else {
			Toast.makeText(this, getString(R.string.profile_delete_last_child_err), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Inflates the pregnancy block: a terms spinner opened through a button, and the mother's
	 * weight field. It replaces pregnancyDetailsHolder before returning, so the holder exists when
	 * the spinner's selection callback reads it.
	 */
	private View getPregnancyDetailsView() {
		View pregnancyDetailsLayout = getLayoutInflater().inflate(R.layout.activity_profile_pregnancy_details, childDetailsContainer, false);
		
		RelativeLayout termsContainer = (RelativeLayout)pregnancyDetailsLayout.findViewById(R.id.pregnancy_terms_relative_container);
		
		final Spinner pregnancyTermsSpinner = (Spinner) pregnancyDetailsLayout.findViewById(R.id.pregnancy_terms_spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.pregnancy_terms, R.layout.spinner_pregnancy_terms_list_item);
		pregnancyTermsSpinner.setAdapter(adapter);
		// A saved profile restores its stored term index; otherwise the first entry is selected.
		if (user.isProfileSet()) {
			int pregnancyTerms = user.getPregnancyTerms();
			pregnancyTermsSpinner.setSelection(pregnancyTerms);
		} else {
			pregnancyTermsSpinner.setSelection(0);
		}
		
		pregnancyTermsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// the entry's text from the adapter: a selection restored after a restart comes
				// before the spinner has made its view (view is null then)
				pregnancyDetailsHolder.pregnancyTermsEditor.setText((CharSequence) parent.getItemAtPosition(position));
				pregnancyDetailsHolder.termsContainer.setBackgroundResource(R.drawable.cell_bg_top);
				// Each selection writes the term index straight to the user before any save; for
				// an ArrayAdapter the id equals the position.
				user.setDateOfInseption((int) id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		Button termsButton = (Button) pregnancyDetailsLayout.findViewById(R.id.pregnancy_terms_button);
		termsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The visible button only forwards the tap, so the spinner's own dropdown shows
				// the choices.
				pregnancyTermsSpinner.performClick();
			}
		});
		RelativeLayout weightContainer = (RelativeLayout)pregnancyDetailsLayout.findViewById(R.id.pregnancy_weight_relative_container);
		EditText momWeightEditor = (EditText) pregnancyDetailsLayout.findViewById(R.id.mom_weight_edit_text);
		momWeightEditor.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				weightContainer.setBackgroundResource(R.drawable.cell_bg_bottom);
				return false;
			}
		});
		pregnancyDetailsHolder = new PregnancyDetailsHolder(termsContainer, weightContainer, termsButton, momWeightEditor);
		// A stored weight of 0 counts as unset and leaves the field empty.
		if (user.weight != 0) {
			pregnancyDetailsHolder.motherWeightEditor.setText(String.valueOf(user.weight));			
		}
		return pregnancyDetailsLayout;
	}

	/**
	 * A null date shows as "-"; birthDateClicked cannot parse that text and falls back to today.
	 */
	private String dateToString(Date date) {
		return date != null ? dateFormat.format(date) : "-";
	}

	/**
	 * Shared by all child rows. It parses the button's current text as the start date, using today
	 * when that fails (for example "-"), and writes the picked date back as text. The date lives
	 * only in this text until getChildren parses it again.
	 */
	private final OnClickListener birthDateClicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideKeyboard();
			final Button button = (Button)v;
			((View)button.getTag()).setBackgroundResource(R.drawable.cell_bg_middle);
			final String dateString = button.getText().toString();
			Date date = null;
			try {
				date = dateFormat.parse(dateString);
			} catch (ParseException e) {
				date = new Date();
			}
			showDatePicker(date, new OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					Calendar newDateCal = Calendar.getInstance();
					newDateCal.set(year, monthOfYear, dayOfMonth);
					button.setText(dateToString(newDateCal.getTime()));
				}
			});
		}
	};
	
	/**
	 * Any view attached to this window gives the same token; userName is just one that always
	 * exists here.
	 */
	private void hideKeyboard() {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
    	imm.hideSoftInputFromWindow(userName.getWindowToken(),0);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		LayoutInflater li = getLayoutInflater();
		li.inflate(R.layout.select_photo_option_menu_item, null);
		// The avatar menu's items come from R.menu.select_photo_menu; their ids are the two cases
		// handled in onContextItemSelected.
		getMenuInflater().inflate(R.menu.select_photo_menu, menu);
	}

	/**
	 * Both photo options need external storage; without it a toast is shown and false returned.
	 * Any other item id still returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (!SDCardHelper.isExternalStorageAvailable()) {
			Toast.makeText(this, getString(R.string.sd_card_error), Toast.LENGTH_LONG).show();
			return false;
		}
		switch (item.getItemId()) {
		case R.id.photo_album_camera_selector:
			takePhotoFromCamera();
			break;
		case R.id.photo_album_gallery_selector:
			takePhotoFromGallery();
			break;
		}
		return true;
	}
	/**
	 * Request codes matched in onActivityResult to tell a camera shot from a gallery pick.
	 */
	static final int PROFILE_ACTION_PHOTO_FROM_CAMERA = 0;
	static final int PROFILE_ACTION_PHOTO_FROM_GALLERY = 1;
	/**
	 * Path the camera is told to write into; it is set before launch so onActivityResult can find
	 * the shot.
	 */
	String tempCameraPhotoFile;
	
	/**
	 * Nothing starts when getTempPhotoFile returns null; that method already showed a toast.
	 */
	void takePhotoFromCamera() {
		File file = getTempPhotoFile();
		if (file != null) {
			tempCameraPhotoFile = file.getAbsolutePath();
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri outputFileUri = Uri.fromFile(file);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(cameraIntent, PROFILE_ACTION_PHOTO_FROM_CAMERA);
		}
	}

	/**
	 * Opens a chooser for any openable image; the returned URI is mapped to a file path by
	 * getPath.
	 */
	void takePhotoFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.profile_change_avatar_title)), PROFILE_ACTION_PHOTO_FROM_GALLERY);
	}
	
	/**
	 * Tries Prirevex/photo.tmp on external storage first. If that is not writable, it falls back
	 * to a system temp file. If neither is writable, it shows a toast and returns null, and the
	 * camera is not started.
	 */
	private File getTempPhotoFile() {
		File file = null;
		if (SDCardHelper.isExternalStorageAvailable()) {
			// A fixed path, so every camera shot or gallery copy reuses and overwrites the same
			// file.
			file = new File(Environment.getExternalStorageDirectory() + "/Prirevex/photo.tmp");
			if (!FileUtils.makeDirsForFile(file)) {
				file = null;
			}
		}
		
		if (!FileUtils.isWritable(file)) {
			file = null;
			try {
				file = File.createTempFile("photo", null);
			} catch (IOException e) {
				// may be checked in next if block
			}
		}
		
		if (!FileUtils.isWritable(file)) {
			Toast.makeText(this, getResources().getString(R.string.tempor_file_error), Toast.LENGTH_LONG).show();
			return null;
		}
		
		return file;
	}
	
	/**
	 * The Facebook session sees every result first so its login flow can finish. Only RESULT_OK
	 * photo results go on: a camera result uses the stored path, and a gallery result resolves its
	 * URI through MediaStore, where any failure shows a toast and stops. Unknown codes return.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
		
		if (resultCode == RESULT_OK) {
			String selectedImagePath = null;
			switch (requestCode) {
			case PROFILE_ACTION_PHOTO_FROM_CAMERA:
				selectedImagePath = tempCameraPhotoFile;
				break;
			case PROFILE_ACTION_PHOTO_FROM_GALLERY:
				if (data != null) {
					Uri selectedImageUri = data.getData();
					if (selectedImageUri != null) {
						selectedImagePath = getPath(selectedImageUri);
						// Break is reached only when a path was found; every other gallery case
						// falls through to the error toast.
						if (selectedImagePath != null)
							break;
					}
				}
				
				Toast.makeText(this, R.string.profile_change_avatar_from_gallery_error, Toast.LENGTH_SHORT).show();
				return;
			default:
				return;
			}
			if (selectedImagePath != null) {
				File imageFile = new File(selectedImagePath);
				// A gallery image is worked on in a temporary copy, so the gallery's own file
				// stays as it is.
				if (requestCode == PROFILE_ACTION_PHOTO_FROM_GALLERY) {
					File copy = getTempPhotoFile();
					if (copy == null || !FileUtils.intentDataToFile(this, Uri.fromFile(imageFile), copy))
						return;
					imageFile = copy;
				}
				// A landscape image is rotated by its EXIF data and saved again before decoding;
				// the bitmap is then capped at four fifths of the display width, e.g. 1080 px
				// gives at most 864 px.
				ImageUtils.BitmapInfo bitmapInfo = ImageUtils.getBitmapInfoFromFile(imageFile);
				if (bitmapInfo.hasLandscapeOrientation) {
					ImageUtils.rotateBitmapByExifAndSave(imageFile);
				}
				Bitmap bitmap = ImageUtils.getBitmapFromFileWithMaxWidth(imageFile, DeviceInfo.displayWidth * 4 / 5);
				
				if (bitmap != null) {
					// The decoded bitmap is written back at quality 100 and shown; the avatar then
					// lives only in the view until saveUserProfile stores it.
					ImageUtils.saveBitmapToFile(bitmap, imageFile, 100);
					if (usersAvatarView != null) {
						usersAvatarView.setImageBitmap(bitmap);
						isAvatarChanged = true;
						usersAvatarView.setTag(true);
					}
				}
				// Only the temporary file is deleted: the camera's shot or the gallery image's copy.
				imageFile.delete();
			}
		}
	}
	
	/**
	 * Queries the content resolver for the DATA column. Returns null when the query gives no
	 * cursor, the column is missing or there is no row. The finally block closes the cursor on
	 * every path once it exists.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		String result = null;
		int column_index;
		if (cursor == null) {
			return null;
		}
		try {
			column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst())
				result = cursor.getString(column_index);
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Two stages: areFieldsFilled marks every empty field and shows one generic toast; only when
	 * all are filled does isUserValid run, with its own toast. The mother's weight is parsed again
	 * and stays 0 on failure. In pregnancy mode childDetailsViews is empty, so the children are
	 * saved as an empty list.
	 */
	private void saveUserProfile(){
		if (areFieldsFilled()) {
			if (isUserValid()) {
				String name = userName.getText().toString();
				String surName = userSurname.getText().toString();
				String mail = userMail.getText().toString();
				String city = userCity.getText().toString();
				float motherWeight = 0;
				if (isPregnant) {
					try {
						motherWeight = Float.valueOf(pregnancyDetailsHolder.motherWeightEditor.getText().toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// dateOfBirth is non-null here because areFieldsFilled rejects a null date.
				user.setProfileInfo(name, surName, dateOfBirth.getTime(), mail, city, isPregnant, motherWeight, getChildren()); 
				if (isAvatarChanged) {
					// The avatar view only receives bitmaps through setImageBitmap, which is why
					// the drawable is read as a BitmapDrawable.
					Drawable avatarDrawable = usersAvatarView.getDrawable();
					if(avatarDrawable != null) {
						user.setAvatar(((BitmapDrawable) avatarDrawable).getBitmap());
					}
					
				}
				closeProfile();
			} 
		} else {
			Toast.makeText(this, R.string.profile_error_fill_all, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns true only when every required field is filled. Every failing field is marked with
	 * cell_alert instead of stopping at the first, so the user sees all gaps at once. In pregnancy
	 * mode the child rows are not checked; otherwise they are.
	 */
	private boolean areFieldsFilled() {
		boolean isValid = true;
		if(TextUtils.isEmpty(userSurname.getText())) {
			surnameContainer.setBackgroundResource(R.drawable.cell_alert);
			isValid = false;
		}
		if(TextUtils.isEmpty(userName.getText())) {
			nameContainer.setBackgroundResource(R.drawable.cell_alert);
			isValid = false;
		}
		if(TextUtils.isEmpty(userMail.getText())) {
			emailContainer.setBackgroundResource(R.drawable.cell_alert);
			isValid = false;
		}
		if(TextUtils.isEmpty(userCity.getText())) {
			cityContainer.setBackgroundResource(R.drawable.cell_alert);
			isValid = false;
		}
		if(dateOfBirth == null) {
			dateContainer.setBackgroundResource(R.drawable.cell_alert);
			isValid = false;
		}
		if (isPregnant) {
			if (pregnancyDetailsHolder.pregnancyTermsEditor.getText().equals("-")) {
				pregnancyDetailsHolder.termsContainer.setBackgroundResource(R.drawable.cell_alert);
				isValid = false;
			}
			
			// Here an unparseable weight only gets its row marked; rejecting it is left to
			// isUserValid's weight limit.
			try {
				Float.valueOf(pregnancyDetailsHolder.motherWeightEditor.getText().toString());
			} catch (NumberFormatException e) {
				pregnancyDetailsHolder.weightContainer.setBackgroundResource(R.drawable.cell_alert);
			}

		}else{
			boolean areChildrenValid = areChildrenFilled();
			if(!areChildrenValid){
			isValid = false;
			}
		}
		return isValid;
	}
	
	/**
	 * Checks every row and marks each failing field without stopping. Height must parse as a
	 * non-zero float and weight as a non-zero integer: "52.5" passes as height, while "3.5" fails
	 * as weight. An unparseable birth date only marks its row; isUserValid rejects it later.
	 */
	private boolean areChildrenFilled() {
		boolean isChildrenValid = true;
		for (ChildDetailsHolder detailsHolder : childDetailsViews) {
			float height = 0.0f;
			int weight = 0;
			Editable strHeight = detailsHolder.childHeightEditor.getText();
			Editable strWeight = detailsHolder.childWeightEditor.getText();
			if(TextUtils.isEmpty(detailsHolder.childNameEditor.getText())) {
				detailsHolder.childNameContainer.setBackgroundResource(R.drawable.cell_alert);
				isChildrenValid = false;
			}
			try{
				long time = dateFormat.parse(detailsHolder.childBirthDate.getText().toString()).getTime();
				Log.d(">>>>>>>>>>>>>>>>>>", time + "");
			}catch(ParseException e){
				e.printStackTrace();
				detailsHolder.childBirthContainer.setBackgroundResource(R.drawable.cell_alert);
			}
			// An empty height fails both this check and the parse below; both set the same mark.
			if(TextUtils.isEmpty(strHeight)) {
				detailsHolder.childHeightContainer.setBackgroundResource(R.drawable.cell_alert);
				isChildrenValid = false;
			}
			try{
				height = Float.valueOf(strHeight.toString());
			}catch(NumberFormatException e){
				detailsHolder.childHeightContainer.setBackgroundResource(R.drawable.cell_alert);
				isChildrenValid = false;
			}
			if(height == 0){
				detailsHolder.childHeightContainer.setBackgroundResource(R.drawable.cell_alert);
				isChildrenValid = false;
			}
			if(TextUtils.isEmpty(detailsHolder.childWeightEditor.getText())) {
				detailsHolder.childWeightContainer.setBackgroundResource(R.drawable.cell_alert);
				isChildrenValid = false;
			}
			try{
				weight = Integer.valueOf(strWeight.toString());
			}catch(NumberFormatException e){
				detailsHolder.childWeightContainer.setBackgroundResource(R.drawable.cell_alert);
				isChildrenValid = false;
			}
			if(weight == 0){
				detailsHolder.childWeightContainer.setBackgroundResource(R.drawable.cell_alert);
				isChildrenValid = false;
			}
		}
		return isChildrenValid;
	}
	
	/**
	 * Runs only after every field is filled. It checks the email format; then in child mode each
	 * birth date must parse and not lie in the future, and in pregnancy mode the weight must be at
	 * least 35. It stops at the first failure with a toast and returns false.
	 */
	private boolean isUserValid() {
		boolean valid = false;
		if (!InputValidator.isEmailValid(userMail.getText())) {
			emailContainer.setBackgroundResource(R.drawable.cell_alert);
			Toast.makeText(this, R.string.profile_error_wrong_email, Toast.LENGTH_SHORT).show();
		} else {
				if (!isPregnant) {
					for (ChildDetailsHolder detailsHolder : childDetailsViews) {
						try {
							long time = dateFormat.parse(detailsHolder.childBirthDate.getText().toString()).getTime();
							if(time > System.currentTimeMillis()){
								detailsHolder.childBirthContainer.setBackgroundResource(R.drawable.cell_alert);
								Toast.makeText(this, R.string.toast_birthdate_validator_err, Toast.LENGTH_SHORT).show();
								return valid;
							}
						} catch (ParseException e) {
							detailsHolder.childBirthContainer.setBackgroundResource(R.drawable.cell_alert);
							Toast.makeText(this, R.string.toast_birthdate_validator_err, Toast.LENGTH_SHORT).show();
							return valid;
						}
					}
				}else{
					
					float motherWeight = 0;
					try {
						motherWeight = Float.valueOf(pregnancyDetailsHolder.motherWeightEditor.getText().toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// An unparseable weight stays 0 and fails here too: 34.9 fails, 35 passes.
					if((motherWeight == 0f) || (motherWeight < 35f)){
						pregnancyDetailsHolder.weightContainer.setBackgroundResource(R.drawable.cell_alert);
						Toast.makeText(this, R.string.toast_weight_validator_err, Toast.LENGTH_SHORT).show();
						return valid;
					}
				}
				valid = true;
		}
		return valid;
	}
	
	/**
	 * Builds a new Child for each row. A row with an id takes that child's stored height, girth
	 * and feeding maps, so history survives edits; a new row gets fresh maps with one height and
	 * weight entry keyed by its birth date. Parse failures fall back to now, 0 and 0. The result
	 * also replaces the children field.
	 */
	private ArrayList<Child> getChildren() {
		ArrayList<Child> newChildren = new ArrayList<Child>();
		for (ChildDetailsHolder detailsHolder : childDetailsViews) {
			Long birthDate;
			try {
				birthDate = dateFormat.parse(detailsHolder.childBirthDate.getText().toString()).getTime();
			} catch (ParseException e) {
				birthDate = System.currentTimeMillis();
				e.printStackTrace();
			}
			String existingChildId = detailsHolder.id;
			
			float birthHeight = 0;
			int birthWeight = 0;
			try {
				birthHeight = Float.valueOf(detailsHolder.childHeightEditor.getText().toString());
			} catch (NumberFormatException e) { }
			try{
				birthWeight = Integer.valueOf(detailsHolder.childWeightEditor.getText().toString());
			}catch (NumberFormatException e) { }
			TreeMap<Long, HeightWeightDynamicsInfo> heightDynamicsMap = new TreeMap<Long, HeightWeightDynamicsInfo>();
			TreeMap<Long, HeadBreastGirthDynamicsInfo> girtDynamicsMap = new TreeMap<Long, HeadBreastGirthDynamicsInfo>();
			TreeMap<Long, Integer> feedingMap = new TreeMap<Long, Integer>();
			Child child;
			// If no stored child has this id, the maps stay fresh and empty, without the birth
			// entry a new row gets.
			if(existingChildId != null){
				for (Child existingChild : children) {
					if(existingChild.id.equals(existingChildId)){
						heightDynamicsMap = existingChild.heightDynamicsMap;
						girtDynamicsMap = existingChild.girthDynamicsMap;
						feedingMap = existingChild.feedingDynamicsMap;
						break;
					}
				}
				child = new Child(existingChildId, detailsHolder.childNameEditor.getText().toString(), ((Byte) detailsHolder.childSexSpin.getTag()).byteValue(), 
						birthDate, birthHeight, birthWeight, 
						heightDynamicsMap, girtDynamicsMap, feedingMap);
			}else{
				HeightWeightDynamicsInfo heightDynamicsInfo = new HeightWeightDynamicsInfo(birthHeight, birthWeight);

				heightDynamicsMap.put(birthDate, heightDynamicsInfo);
				child = new Child(detailsHolder.childNameEditor.getText().toString(), ((Byte) detailsHolder.childSexSpin.getTag()).byteValue(), 
						birthDate, birthHeight, birthWeight, 
						heightDynamicsMap, girtDynamicsMap, feedingMap);
			}
			newChildren.add(child);
		}
		children = newChildren;
		return children;
	}
	
	/**
	 * Opens at the given date or today. From Honeycomb on the maximum date is now, so a future
	 * date cannot be picked; older versions have no such limit.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void showDatePicker(Date date, OnDateSetListener listener) {
		Calendar maxCal = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();

		if(date != null) {
			calendar.setTime(date);
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener, year, month, day);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			DatePicker picker = datePickerDialog.getDatePicker();
			picker.setMaxDate(maxCal.getTime().getTime());
		}
		datePickerDialog.show();
		
		
	}
	/**
	 * Reminders are rescheduled because they depend on the saved profile. The launching intent is
	 * returned with the avatar flag; on first launch MainActivity is started before this activity
	 * finishes.
	 */
	private void closeProfile() {
		// reschedule notifications due to user info updated
		Reminder.rescheduleNotifications(this);
		Intent intent = getIntent();
		intent.putExtra(IS_AVATAR_CHANGED_FLAG, isAvatarChanged);
		setResult(RESULT_OK, intent);
		if(isFirstLaunch){
			Intent menuIntent = new Intent(this, MainActivity.class);
			startActivity(menuIntent);
		}
		finish();
	}
	
	/**
	 * Back goes through the save path; with missing or invalid fields it only marks them and
	 * stays, so back leaves only once the profile is valid.
	 */
	@Override
	public void onBackPressed() {
		saveUserProfile();
	}

	public void onButtonShareFBClick(View button) {
		shareViaFB();
	}

	/**
	 * When no matching share target is installed, a dialog offers the app's store page; NEW_TASK
	 * is added to that view intent.
	 */
	public void onButtonShareVKClick(View button) {
		if(!shareViaIntent("com.vkontakte.android")) {
			new AlertDialog.Builder(ProfileActivity.this)
			.setTitle(R.string.app_name)
				.setMessage(R.string.vk_not_installed)
				.setPositiveButton(R.string.alert_dialog_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse("market://details?id=com.vkontakte.android"));
							startActivity(intent);
					}
				})
				.setNeutralButton(R.string.alert_dialog_negative, null)
				.show();
		}
	}

	public void onButtonShareOKClick(View button) {
		if(!shareViaIntent("ru.ok.android")) {
			new AlertDialog.Builder(ProfileActivity.this)
			.setTitle(R.string.app_name)
				.setMessage(R.string.ok_not_installed)
				.setPositiveButton(R.string.alert_dialog_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse("market://details?id=ru.ok.android"));
							startActivity(intent);
					}
				})
				.setNeutralButton(R.string.alert_dialog_negative, null)
				.show();
		}
	}

	/**
	 * Both share paths use these: the text is formatted with the app name, the link with this
	 * package name.
	 */
	private void initShare() {
		shareText = format(getString(R.string.share_text), getString(R.string.app_name));
		shareLink = format(getString(R.string.share_linkurl), getPackageName());
	}

	
	/**
	 * Unregisters both Facebook listeners and clears the auth listener, so the next shareViaFB
	 * creates new listeners and a new facade.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (fbAuthListener != null) {
			FacebookEvents.removeAuthListener(fbAuthListener);
			FacebookEvents.removePostListener(fbPostListener);
			fbAuthListener = null;
		}
	}

	/**
	 * Publishes the share text and link through the facade's web dialog, titled with the app name.
	 */
	protected void postOnFB() {
		facebook.publishMessageWeb(shareText, shareLink, getString(R.string.app_name), null, null, null);
	}

	/**
	 * Listener callbacks call this; runOnUiThread lets it be called from any thread.
	 */
	protected void showToastOnUIThread(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ProfileActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts to the UI thread like showToastOnUIThread and shows the same kind of short toast.
	 */
	protected void showAlertPopupOnUIThread(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ProfileActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Message to be shared */
	private String shareText;

	/** Link to be shared with message */
	private String shareLink;
	
	/**
	 * Lists every activity that handles text/plain ACTION_SEND and picks the first whose package
	 * or activity name, lowercased, contains any given string. That target gets the text as
	 * subject and the link as text, a chooser is launched and onShareSuccess is called. No match,
	 * no candidates or no arguments return false.
	 */
	private boolean shareViaIntent(String... sharePackages) {
		boolean found = false;
		if (sharePackages != null && sharePackages.length != 0) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
			    for (ResolveInfo info : resInfo) {
			    	for (String sharePackage : sharePackages) {
						if(info.activityInfo.packageName.toLowerCase(Locale.US).contains(sharePackage) || info.activityInfo.name.toLowerCase(Locale.US).contains(sharePackage)) {
							found = true;
							break;
						}
					}
			    	if (found) {
						share.putExtra(Intent.EXTRA_SUBJECT, shareText);
						share.putExtra(Intent.EXTRA_TEXT, shareLink);
						share.setPackage(info.activityInfo.packageName);
						break;
					}
			    }
			    
				if (found) {
					startActivity(Intent.createChooser(share, getString(R.string.share_via_other_client)));
					onShareSuccess();
				}
			}
		}
		return found;
	}
	private AuthListener fbAuthListener;
	private FacebookFacade facebook;
	private PostListener fbPostListener;
	
	/**
	 * The listeners and the facade are created on the first share since onCreate or onStop and
	 * registered with FacebookEvents. Posting waits for onAuthSucceed when the user is not yet authorized.
	 */
	private void shareViaFB() {
		if (fbAuthListener == null) {
			fbAuthListener = new AuthListener() {
				@Override
				public void onAuthFail(String error) {
					facebook.logout();
					showAlertPopupOnUIThread(getString(R.string.share_via_fb_auth_error));
				}
				@Override
				public void onAuthSucceed() {
					postOnFB();
				}
			};
			FacebookEvents.addAuthListener(fbAuthListener);
			fbPostListener = new PostListener() {
				@Override
				public void onPostPublished() {
					onShareSuccess();
					showToastOnUIThread(getString(R.string.share_via_fb_posted_ok));
				}
				@Override
				public void onPostPublishingFailed() {
					showAlertPopupOnUIThread(getString(R.string.share_via_fb_post_error));
				}
				@Override
				public void onPostPublishingCancelled() {
				}
			};
			FacebookEvents.addPostListener(fbPostListener);
			facebook = new FacebookFacade(this, getString(R.string.app_fb_id));
		}
		if (!facebook.isAuthorized()) {
			facebook.authorize(fbAuthListener);
		} else {
			postOnFB();
		}
	}

	/**
	 * Empty hook; it runs after an intent share is launched and after a Facebook post is
	 * published.
	 */
	protected void onShareSuccess() {
	}
	
	/**
	 * Views of one child row plus the id of the stored child it shows, null for a new row. The
	 * constructor stores the row container in the birth date button's tag, which birthDateClicked
	 * relies on.
	 */
	private class ChildDetailsHolder {
		String id;
		
		final View singleChildView;
		
		final RelativeLayout childNameContainer;
		final RelativeLayout childBirthContainer;
		final RelativeLayout childHeightContainer;
		final RelativeLayout childWeightContainer;
		final EditText childNameEditor;
		final Button childSexSpin;
		final Button childBirthDate;
		final EditText childHeightEditor;
		final EditText childWeightEditor;
		
		public ChildDetailsHolder(View singleChildView, RelativeLayout childNameContainer, RelativeLayout childBirthContainer, RelativeLayout childHeightContainer,
				RelativeLayout childWeightContainer, EditText childNameEditor, Button childSexSpin,
				Button childBirthDate, EditText childHeightEditor,
				EditText childWeightEditor) {
			super();
			this.singleChildView = singleChildView;
			this.childNameContainer = childNameContainer;
			this.childBirthContainer = childBirthContainer;
			this.childHeightContainer = childHeightContainer;
			this.childWeightContainer = childWeightContainer;
			this.childNameEditor = childNameEditor;
			this.childSexSpin = childSexSpin;
			this.childBirthDate = childBirthDate;
			this.childHeightEditor = childHeightEditor;
			this.childWeightEditor = childWeightEditor;
			this.childBirthDate.setTag(childBirthContainer);
		}

		/**
		 * Uses the same encoding as the toggle: 0 shows the girl label, anything else the boy
		 * label.
		 */
		void setChildSex(Byte sex) {
			childSexSpin.setTag(sex);
			childSexSpin.setText(sex == 0 ? R.string.profile_spinner_girl : R.string.profile_spinner_boy );
		}
	}
	
	/**
	 * Views of the pregnancy block; pregnancyTermsEditor is the button that shows the chosen
	 * term's text.
	 */
	private class PregnancyDetailsHolder {
		final RelativeLayout termsContainer;
		final RelativeLayout weightContainer;
		final Button pregnancyTermsEditor;
		final EditText motherWeightEditor;

		public PregnancyDetailsHolder(RelativeLayout termsContainer, RelativeLayout weightContainer, Button pregnancyTermsEditor,
				EditText motherWeightEditor) {
			super();
			this.termsContainer = termsContainer;
			this.weightContainer = weightContainer;
			this.pregnancyTermsEditor = pregnancyTermsEditor;
			this.motherWeightEditor = motherWeightEditor;
		}
	}

	/**
	 * Touching a top field resets its row from an alert to its normal background; returning false
	 * lets the touch go on to focus and typing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v == userSurname) {
			surnameContainer.setBackgroundResource(R.drawable.cell_bg_top);
		} else if(v == userName) {
			nameContainer.setBackgroundResource(R.drawable.cell_bg_middle);
		} else if(v == userMail) {
			emailContainer.setBackgroundResource(R.drawable.cell_bg_middle);
		} else if(v == userCity) {
			cityContainer.setBackgroundResource(R.drawable.cell_bg_bottom);
		}
		return false;
	}
}
