/*
 * Shows a form for adding one measurement, keyed by date, to a chart chosen by graphType: a
 * child's height and weight, head and breast girth, a feeding's before/after amounts, or the
 * mother's own weight. A factory sets the child and type, and initView binds the views and lets
 * initData set labels for that type. Losing focus on a field checks the value against norm tables
 * read from string-array resources and toggles a warning. The add button validates the fields and
 * date, parses them, stores the entry under the date's milliseconds in the child's or the User's
 * map, persists it and finishes.
 */
package ru.prirevex.android.fragments;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.HeadBreastGirthDynamicsInfo;
import ru.prirevex.android.bean.HeightWeightDynamicsInfo;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;

public class DynamicsAddFragment extends AbstractFragment implements View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener{

	/**
	 * Internal codes used only by onFocusChange and isParameterNormal to pick a norm table; -1
	 * there means no check.
	 */
	private static final int HEIGHT_PARAM = 0;
	private static final int WEIGHT_PARAM = 1;
	private static final int HEAD_PARAM = 2;
	private static final int CHEST_PARAM = 3;
	
	private BuebchenActionBar actionBar;
	private RelativeLayout firstParameterContainer;
	private EditText firstParameterText;
	private TextView firstParameterLabel;
	private RelativeLayout secondParameterContainer;
	private EditText secondParameterText;
	private TextView secondParameterLabel;
	private RelativeLayout dateContainer;
	private TextView dateLabel;
	private Button dateButton;
	private Button addParameterButton;
	private Child child;
	/**
	 * Null until a date is picked; the add handler then fills it with the current time, and
	 * validation skips its date checks.
	 */
	private Date dateOfParameter = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);	
	private int graphType;
	private TextView warningText;
	
	/**
	 * Sets fields directly rather than through arguments, so onSaveInstanceState must write them
	 * out for a form the system recreates.
	 */
	public static DynamicsAddFragment getInstance(Child child, int graphType) {
		DynamicsAddFragment fragment = new DynamicsAddFragment();
		fragment.child = child;
		fragment.graphType = graphType;
		return fragment;
	}
	
	/**
	 * Used where the record has no child, as for the mother's weight; a null child also turns off
	 * the norm check and the birth-date check.
	 */
	public static DynamicsAddFragment getInstance(int graphType) {
		DynamicsAddFragment fragment = new DynamicsAddFragment();
		fragment.child = null;
		fragment.graphType = graphType;
		return fragment;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A form the system makes again (e.g. after a rotation) gets its child and type back.
		outState.putInt("childIndex", User.getInstance().children.indexOf(child));
		outState.putInt(GRAPH_TYPE, graphType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			int childIndex = savedInstanceState.getInt("childIndex");
			// Any negative index restores a null child; otherwise the child is looked up again by
			// position, so the list order must not change in between.
			child = childIndex < 0 ? null : User.getInstance().children.get(childIndex);
			graphType = savedInstanceState.getInt(GRAPH_TYPE);
		}
		return getOnCreateView(inflater, R.layout.fragment_add_dynamics);
	}

	@Override
	protected void initView() {
		View view = getView();
		
		actionBar = (BuebchenActionBar) view.findViewById(R.id.add_dynamics_action_bar);
		// Cancel button: onClick detects it by comparing the clicked view with
		// actionBar.leftButton and just finishes.
		actionBar.setLeftButton(this, R.drawable.button_cancel_selector);
		actionBar.disableRightButton();
		actionBar.setTitleTextSize(16);

		firstParameterContainer = (RelativeLayout) view.findViewById(R.id.first_parameter_container);
		firstParameterText = (EditText) view.findViewById(R.id.first_parameter_edit_text);
		// Touch and focus listeners are set on both fields: touch clears an alert background and
		// focus loss runs the norm check.
		firstParameterText.setOnTouchListener(this);
		firstParameterText.setOnFocusChangeListener(this);
		firstParameterLabel = (TextView) view.findViewById(R.id.first_parameter_label);
		
		secondParameterContainer = (RelativeLayout) view.findViewById(R.id.second_parameter_container);
		secondParameterText = (EditText) view.findViewById(R.id.second_parameter_edit_text);
		secondParameterText.setOnTouchListener(this);
		secondParameterText.setOnFocusChangeListener(this);
		secondParameterLabel = (TextView) view.findViewById(R.id.second_parameter_label);
		
		dateContainer = (RelativeLayout) view.findViewById(R.id.parameters_date_container);
		dateLabel = (TextView) view.findViewById(R.id.parameters_date_label);
		dateButton = (Button) view.findViewById(R.id.parameters_date_button);
		dateButton.setOnClickListener(this);
		
		warningText = (TextView) view.findViewById(R.id.dynamics_warning_text_view);
		
		addParameterButton = (Button) view.findViewById(R.id.add_parameter_value_button);
		addParameterButton.setOnClickListener(this);
		
		warningText = (TextView) view.findViewById(R.id.dynamics_warning_text_view);
		
		initData();
	}
	
	/**
	 * Only the labels and title differ by type; an unknown graphType leaves the layout's own
	 * texts.
	 */
	private void initData() {		
		switch (graphType) {
		case GRAPH_TYPE_HEIGHT_WEIGHT:
			actionBar.setTitle(R.string.add_dynamics_height_weight_title);
			firstParameterLabel.setText(R.string.add_dynamics_height_first_label);
			secondParameterLabel.setText(R.string.add_dynamics_height_second_label);
			dateLabel.setText(R.string.add_dynamics_date_label);
			
			break;
			
		case GRAPH_TYPE_GIRTH:
			actionBar.setTitle(R.string.add_dynamics_head_breast_girth_title);
			firstParameterLabel.setText(R.string.add_dynamics_head_label);
			secondParameterLabel.setText(R.string.add_dynamics_breast_label);
			dateLabel.setText(R.string.add_dynamics_date_label);
			
			break;
			
		case GRAPH_TYPE_FEEDING_DYNAMICS:
			actionBar.setTitle(R.string.add_dynamics_feeding_title);
			firstParameterLabel.setText(R.string.add_dynamics_before_feeding_label);
			secondParameterLabel.setText(R.string.add_dynamics_after_feeding_label);
			dateLabel.setText(R.string.add_dynamics_feeding_date_label);
			
			break;
			
		case GRAPH_TYPE_MOTHER_WEIGHT:
			actionBar.setTitle(R.string.add_dynamics_mother_weight_title);
			firstParameterLabel.setText(R.string.add_dynamics_mother_weight_label);
			// Hiding the second row matches isParametersValid, which skips the second field for
			// this type, and onClick, which reads only the first.
			secondParameterContainer.setVisibility(View.GONE);
			dateLabel.setText(R.string.add_dynamics_mother_weight_date_label);
			
			break;

		default:
			
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == addParameterButton) {
			if (isParametersValid()) {
				// A date never picked means now; it is set after validation so the future-date
				// check never sees it.
				if (dateOfParameter == null) {
					dateOfParameter = new Date(System.currentTimeMillis());
				}
				switch (graphType) {
				case GRAPH_TYPE_HEIGHT_WEIGHT:
					int newWeight;
					float newHeight;
					String firstParamText = firstParameterText.getText().toString();
					// The first value is cut at the dot and kept as a whole number: "3.75" becomes
					// "3" and then 3. The second value keeps its fraction.
					if (firstParamText.contains(".")) {
						firstParamText = firstParamText.substring(0, firstParamText.indexOf("."));
					}
					try {
						newWeight = Integer.valueOf(firstParamText);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						// A bad number marks its row red and aborts without finishing, so the user
						// can correct it.
						firstParameterContainer.setBackgroundResource(R.drawable.cell_alert);
						Toast.makeText(getActivity(), R.string.add_dynamics_wrong_value_message, Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						newHeight = Float.valueOf(secondParameterText.getText().toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
						secondParameterContainer.setBackgroundResource(R.drawable.cell_alert);
						Toast.makeText(getActivity(), R.string.add_dynamics_wrong_value_message, Toast.LENGTH_SHORT).show();
						return;
					}
					HeightWeightDynamicsInfo info = new HeightWeightDynamicsInfo(newHeight, newWeight);
					// Keyed by the date's epoch milliseconds; a second entry with the same key
					// replaces the first.
					child.heightDynamicsMap.put(dateOfParameter.getTime(), info);
					// Persists all children after the in-memory change; without it the entry would
					// only live in memory.
					User.getInstance().saveChildren();
					
					break;
					
				case GRAPH_TYPE_GIRTH:
					// Girths are parsed as doubles with no truncation, unlike the height/weight
					// and feeding fields.
					double headGirth;
					try {
					    headGirth = Double.valueOf(firstParameterText.getText().toString());
					} catch (NumberFormatException e) {
					    e.printStackTrace();
					    firstParameterContainer.setBackgroundResource(R.drawable.cell_alert);
					    Toast.makeText(getActivity(), R.string.add_dynamics_wrong_value_message, Toast.LENGTH_SHORT).show();
					    return;
					}
					double breastGirth;
					try {
					    breastGirth = Double.valueOf(secondParameterText.getText().toString());
					} catch (NumberFormatException e) {
					    e.printStackTrace();
					    secondParameterContainer.setBackgroundResource(R.drawable.cell_alert);
					    Toast.makeText(getActivity(), R.string.add_dynamics_wrong_value_message, Toast.LENGTH_SHORT).show();
					    return;
					}
					HeadBreastGirthDynamicsInfo dynam = new HeadBreastGirthDynamicsInfo(headGirth, breastGirth);
					child.girthDynamicsMap.put(dateOfParameter.getTime(), dynam);
					User.getInstance().saveChildren();
					
					break;
					
				case GRAPH_TYPE_FEEDING_DYNAMICS:
					// Both feeding amounts are truncated at the dot, so "120.7" and "150" give 120
					// and 150.
					String beforeFeedingText = firstParameterText.getText().toString();
					if (beforeFeedingText.contains(".")) {
						beforeFeedingText = beforeFeedingText.substring(0, beforeFeedingText.indexOf("."));
					}
					String afterFeedingText = secondParameterText.getText().toString();
					if (afterFeedingText.contains(".")) {
						afterFeedingText = afterFeedingText.substring(0, afterFeedingText.indexOf("."));
					}
					int beforeFeeding;
					int afterFeeding;
					try {
						beforeFeeding = Integer.valueOf(beforeFeedingText);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						firstParameterContainer.setBackgroundResource(R.drawable.cell_alert);
						Toast.makeText(getActivity(), R.string.add_dynamics_wrong_value_message, Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						afterFeeding = Integer.valueOf(afterFeedingText);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						secondParameterContainer.setBackgroundResource(R.drawable.cell_alert);
						Toast.makeText(getActivity(), R.string.add_dynamics_wrong_value_message, Toast.LENGTH_SHORT).show();
						return;
					}
					// The stored value is the difference, e.g. 150 - 120 = 30; a zero or negative
					// difference is rejected and the first row marked.
					int feedingResult = afterFeeding - beforeFeeding;
					
					if (feedingResult <= 0) {
						firstParameterContainer.setBackgroundResource(R.drawable.cell_alert);
						Toast.makeText(getActivity(), R.string.add_dynamics_wrong_value_message, Toast.LENGTH_SHORT).show();
						return;
					}
					// feeding records older than a day are discarded
					if (child.feedingDynamicsMap.size() > 0) {
						// Takes the first key in the map's iteration order, the earliest when the
						// map is a TreeMap.
						long firstFeedingTime = (Long)(child.feedingDynamicsMap.keySet().toArray())[0];
						// 24 * 1000 * 60 * 60 = 86,400,000 ms, one day, which fits in an int; if
						// that first entry is older, the whole map is swapped for an empty one
						// before the new entry goes in.
						if (System.currentTimeMillis() - firstFeedingTime > 24 * 1000 * 60 * 60) {
							child.feedingDynamicsMap = new TreeMap<Long, Integer>();
						}
					}
					child.feedingDynamicsMap.put(dateOfParameter.getTime(), feedingResult);
					User.getInstance().saveChildren();
					
					break;
					
				case GRAPH_TYPE_MOTHER_WEIGHT:
					User mother = User.getInstance();
					float weight;
					try {
						weight = Float.valueOf(firstParameterText.getText().toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
						firstParameterContainer.setBackgroundResource(R.drawable.cell_alert);
						Toast.makeText(getActivity(), R.string.add_dynamics_wrong_value_message, Toast.LENGTH_SHORT).show();
						return;
					}
					// Mother weight goes into the User's own map and is persisted with
					// updateUserDynamics, not saveChildren.
					mother.dynamicsMap.put(dateOfParameter.getTime(), weight);
					mother.updateUserDynamics();
					
					break;

				default:
					
					break;
				}
				// Reached only when every parse succeeded; each failure above returns early and
				// keeps the form open.
				finish();
			}
			
		} else if (v == actionBar.leftButton) {
			finish();
			
		} else if (v == dateButton || v == dateContainer) {
			// Clears a previous date alert before the picker opens on the current choice.
			dateContainer.setBackgroundResource(R.drawable.cell_bg_bottom);
			showDatePicker(dateOfParameter, dateSelectedListener);
		}
	}
	
	/**
	 * Проверка введеннных параметров: не должны он должны быть пустыми и дата не должна
	 * быть раньше, чем рождение, или позже, чем текущая
	 * @return true, если все корректно
	 */
	private boolean isParametersValid() {
		// Checks run in order: first field, second field, then date range; the first failure sets
		// an alert background and stops. An empty first field falls through to the final return
		// false.
		String firstParameter;
		String secondParameter;
		
		firstParameter = firstParameterText.getText().toString();
		if (firstParameter.length() == 0) {
			firstParameterContainer.setBackgroundResource(R.drawable.cell_alert);
			showAlertDialog();
		} else {
			if (graphType != GRAPH_TYPE_MOTHER_WEIGHT) {
				secondParameter = secondParameterText.getText().toString();
				if (secondParameter.length() == 0) {
					secondParameterContainer.setBackgroundResource(R.drawable.cell_alert);
					showAlertDialog();
					return false;
				}
			}
			// No date picked means now is used, which always lies in range for the checks below.
			if (dateOfParameter == null) {
				return true;
			}
			
			long time = dateOfParameter.getTime();
			//date is greater than now
			if (time > System.currentTimeMillis()) {
				dateContainer.setBackgroundResource(R.drawable.cell_alert);
				Toast.makeText(getActivity(), getResources().getString(R.string.add_dynamics_wrong_value_date), Toast.LENGTH_SHORT).show();
				return false;
			}
			//date is less than birthDate
			if (child != null && time < child.birthDate) {
				dateContainer.setBackgroundResource(R.drawable.cell_alert);
				Toast.makeText(getActivity(), getResources().getString(R.string.add_dynamics_wrong_value_date), Toast.LENGTH_SHORT).show();
				return false;
			}
			//date is less then inception date (the mother's own weight)
			if (child == null && User.getInstance().isPregnant && time < User.getInstance().dateOfInseption) {
				dateContainer.setBackgroundResource(R.drawable.cell_alert);
				Toast.makeText(getActivity(), getResources().getString(R.string.add_dynamics_wrong_value_date), Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
		return false;
	}
	
	private void showAlertDialog() {
		Toast.makeText(getActivity(), getResources().getString(R.string.add_dynamics_alert_message), Toast.LENGTH_SHORT).show();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void showDatePicker(Date date, OnDateSetListener dateSetListener) {
		Calendar maxCal = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month, day);
		// DatePicker.getDatePicker and setMaxDate exist only from API 11, so older devices get no
		// upper bound and rely on the future-date check in isParametersValid.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			DatePicker datePicker = datePickerDialog.getDatePicker();
			datePicker.setMaxDate(maxCal.getTime().getTime());
		}
		datePickerDialog.show();
	}

	private OnDateSetListener dateSelectedListener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Calendar.getInstance carries the current time of day, and set(year, month, day)
			// keeps it, so picking today gives a time just before the later future-date check.
			Calendar newDateCal = Calendar.getInstance();
			newDateCal.set(year, monthOfYear, dayOfMonth);
			dateOfParameter = newDateCal.getTime();
			dateButton.setText(dateToString(dateOfParameter));
		}
	};
	
	private String dateToString(Date date) {
		// A null date shows "-".
		return date != null ? dateFormat.format(date) : "-";
	}
	
	/**
	 * Returns true when the value lies in the norm band for the child's age, or when no child or
	 * type applies, so no warning shows.
	 */
	private boolean isParameterNormal(float parameter, int paramType) {
		if (child == null || paramType == -1) {
			return true;
		}
		// The period from DataManager is mapped to a table row: below 4 gives 1, below 8 gives 2,
		// below 12 gives 3, 12 to 20 gives period - 9 (15 gives 6), and 21 or more gives 12.
		int index = DataManager.getCurrentPeriod(child);

		float age = index;
		if (age < 4) {
			index = 1;
		} else if (age < 8) {
			index = 2;
		} else if (age < 12) {
			index = 3;
		} else if (age < 21) {
			index = (int) age - 9;
		} else {
			index = 12;
		}
		
		switch (paramType) {
		case HEIGHT_PARAM:
			float newHeight = parameter;
			float[][] normalHeight = getNormalHeight();
			// The band spans two rows: the minimum from row index-1 and the maximum from row
			// index, so index 6 uses rows 5 and 6; each table needs at least index + 1 rows.
			float minHeightA = normalHeight[index-1][0];
			float maxHeightA = normalHeight[index][1];
			return newHeight >= minHeightA && newHeight <= maxHeightA;
			
		case WEIGHT_PARAM:
			float newWeight = parameter;
			float[][] normalWeight;
			// A sex value of 0 selects the girls' weight table; any other value selects the boys'.
			if (child.sex == 0) {
				normalWeight = getNormalWeightGirls();
			} else {
				normalWeight = getNormalWeightBoys();
			}
			float minWeightA = normalWeight[index-1][0];
			float maxWeightA = normalWeight[index][1];
			return newWeight >= minWeightA && newWeight <= maxWeightA;
		
		case HEAD_PARAM:
			float newHeadGirth = parameter;
			float[][] normalHead;
			normalHead = getNormalHeadGirth();
			
			float minHead = normalHead[index-1][0];
			float maxHead = normalHead[index][1];
			return newHeadGirth >= minHead && newHeadGirth <= maxHead;
		
		case CHEST_PARAM:
			float newChestGirth = parameter;
			float[][] normalChest;
			normalChest = getNormalBreastGirth();
			
			float minChest = normalChest[index-1][0];
			float maxChest = normalChest[index][1];
			return newChestGirth >= minChest && newChestGirth <= maxChest;

		default:
			return true;
		}
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view == firstParameterText) {
			firstParameterContainer.setBackgroundResource(R.drawable.cell_bg_top);
		} else if (view == secondParameterText) {
			secondParameterContainer.setBackgroundResource(R.drawable.cell_bg_middle);
		}
		
		// Returning false lets the EditText still handle the touch for focus and cursor placement.
		return false;
	}
	
	/**
	 * Each resource row is split on a tab or a single space; fields 1 and 2 become min and max and
	 * field 0 is ignored, so a row "A 2.5 4.0" yields {2.5, 4.0}.
	 */
	float[][] getNormalHeight() {
		String[] items = getResources().getStringArray(R.array.normal_height);
		int len = items.length;
		
		float[][] normal_height = new float[items.length][2];
		for(int i=0; i<len; i++){
		   String str = items[i];
		   String[] fields = str.split("[\t ]");
		   normal_height[i] = new float[]{Float.valueOf(fields[1]), Float.valueOf(fields[2])};
		}
		return normal_height;
	}
	
	/**
	 * Same row format as getNormalHeight, read from the boys' weight array.
	 */
	float[][] getNormalWeightBoys() {
		String[] items = getResources().getStringArray(R.array.normal_weight_boys);
		int len = items.length;
		
		float[][] normal_weight_boys = new float[items.length][2];
		for(int i=0; i<len; i++){
		   String str = items[i];
		   String[] fields = str.split("[\t ]");
		   normal_weight_boys[i] = new float[]{Float.valueOf(fields[1]), Float.valueOf(fields[2])};
		}
		return normal_weight_boys;
	}
	
	/**
	 * Same row format, read from the girls' weight array; the float loop bound compares the same
	 * as an int would for array lengths.
	 */
	float[][] getNormalWeightGirls() {
		String[] items = getResources().getStringArray(R.array.normal_weight_girls);
		float len = items.length;
		
		float[][] normal_weight_girls = new float[items.length][2];
		for(int i=0; i<len; i++){
		   String str = items[i];
		   String[] fields = str.split("[\t ]");
		   normal_weight_girls[i] = new float[]{Float.valueOf(fields[1]), Float.valueOf(fields[2])};
		}
		return normal_weight_girls;
	}
	
	/**
	 * Same row format, read from the head girth array.
	 */
	float[][] getNormalHeadGirth() {
		String[] items = getResources().getStringArray(R.array.normal_head_girth);
		int len = items.length;
		
		float[][] normal_head_girth = new float[items.length][2];
		for(int i=0; i<len; i++){
		   String str = items[i];
		   String[] fields = str.split("[\t ]");
		   normal_head_girth[i] = new float[]{Float.valueOf(fields[1]), Float.valueOf(fields[2])};
		}
		return normal_head_girth;
	}
	
	/**
	 * Same row format, read from the breast girth array, used for CHEST_PARAM.
	 */
	float[][] getNormalBreastGirth() {
		String[] items = getResources().getStringArray(R.array.normal_breast_girth);
		int len = items.length;
		
		float[][] normal_breast_girth = new float[items.length][2];
		for(int i=0; i<len; i++){
		   String str = items[i];
		   String[] fields = str.split("[\t ]");
		   normal_breast_girth[i] = new float[]{Float.valueOf(fields[1]), Float.valueOf(fields[2])};
		}
		return normal_breast_girth;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs only when a field loses focus, and only for the height/weight and girth forms,
		// which have norm tables.
		if (!hasFocus && graphType != GRAPH_TYPE_FEEDING_DYNAMICS && graphType != GRAPH_TYPE_MOTHER_WEIGHT) {
			String paramText;
			float parameter = 0;
			boolean isParameterNormal;
			int paramType = -1;
			
			if (v == firstParameterText) {
				paramText = firstParameterText.getText().toString();
				// An empty field hides the warning and skips the check.
				if (TextUtils.isEmpty(paramText)) {
					warningText.setVisibility(View.INVISIBLE);
					return;
				}
				
				// In the height/weight form the first field is checked as weight; in the girth
				// form as head girth.
				if(graphType == GRAPH_TYPE_HEIGHT_WEIGHT){
					try {
						parameter = Float.valueOf(paramText);
					} catch (NumberFormatException e) {
						// An unparsable value leaves parameter at 0 and is still checked, so it
						// usually shows the warning.
						e.printStackTrace();
					}
					paramType = WEIGHT_PARAM;
                    
				}else if(graphType == GRAPH_TYPE_GIRTH){
					try {
						parameter = Float.valueOf(paramText);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					paramType = HEAD_PARAM;
				}
                
            } else if (v == secondParameterText) {
                paramText = secondParameterText.getText().toString();
                if (TextUtils.isEmpty(paramText)) {
                	warningText.setVisibility(View.INVISIBLE);
					return;
				}
                // In the height/weight form the second field is checked as height; in the girth
                // form as chest girth.
                if(graphType == GRAPH_TYPE_HEIGHT_WEIGHT){
                	try {
						parameter = Float.valueOf(paramText);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
                	paramType = HEIGHT_PARAM;
                }else if(graphType == GRAPH_TYPE_GIRTH){
                	try {
						parameter = Float.valueOf(paramText);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
                	paramType = CHEST_PARAM;
                }
            }
            
			// A paramType still at -1 counts as normal and hides the warning.
			isParameterNormal = isParameterNormal(parameter, paramType);
			
			warningText.setVisibility(isParameterNormal ? View.INVISIBLE : View.VISIBLE );
		}
	}

}
