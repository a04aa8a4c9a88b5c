/*
 * Shows one CalendarEvent and lets the user mark it as done. The event arrives through getInstance
 * and is carried across recreation by the saved-state bundle, which onCreateView restores before
 * initView reads it. Date and time rows appear only for events that are not auto events. The done
 * button is offered only while the event is incomplete. Pressing it sets the flag and picks one of
 * three DataManager store calls by event kind, then closes the screen.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.CalendarEvent;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;

public class CalendarDetailsFragment extends AbstractFragment implements
		View.OnClickListener {

	private CalendarEvent event;

	private BuebchenActionBar actionBar;
	private TextView eventDetails;
	private Button doneButton;
	private RelativeLayout dateContainer;
	private RelativeLayout timeContainer;
	private TextView eventDateValue;
	private TextView eventTimeValue;
	
	
	/**
	 * The event lives in a field, not in fragment arguments, so onSaveInstanceState is what keeps
	 * it when the system rebuilds the fragment.
	 */
	public static CalendarDetailsFragment getInstance(CalendarEvent event){
		CalendarDetailsFragment fragment = new CalendarDetailsFragment();
		fragment.event = event;
		return fragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A screen the system makes again (e.g. after a rotation) gets its event back.
		outState.putSerializable(CalendarEvent.EXTRAS_EVENT, event);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Restored before the layout is inflated, so initView finds the event again after
		// recreation.
		if (savedInstanceState != null)
			event = (CalendarEvent) savedInstanceState.getSerializable(CalendarEvent.EXTRAS_EVENT);
		return getOnCreateView(inflater, R.layout.fragment_calendar_details);
	}

	@Override
	protected void initView() {
		View view = getView();
		actionBar = (BuebchenActionBar) view
				.findViewById(R.id.event_details_action_bar);
		actionBar.setBackButton(this);
		actionBar.disableRightButton();
		actionBar.setTitle(R.string.add_event_title);
		doneButton = (Button) view.findViewById(R.id.event_details_button);
		// A completed event hides the button, so it cannot be marked a second time.
		if (!event.isCompleted){
			doneButton.setOnClickListener(this);
		} else {
			doneButton.setVisibility(View.GONE);
		}
		
		// The date and time containers are made visible only here, for user-created events, and
		// they show the event's preformatted strings.
		if (!event.isAutoEvent){
			dateContainer = (RelativeLayout) view.findViewById(R.id.event_details_date_container);
			dateContainer.setVisibility(View.VISIBLE);
			timeContainer = (RelativeLayout) view.findViewById(R.id.event_details_time_container);
			timeContainer.setVisibility(View.VISIBLE);
			eventDateValue = (TextView) view.findViewById(R.id.event_details_date_value);
			eventDateValue.setText(event.dateString);
			eventTimeValue = (TextView) view.findViewById(R.id.event_details_time_value);
			eventTimeValue.setText(event.timeString);			
		}
		
		eventDetails = (TextView) view.findViewById(R.id.event_details_text_view);
		eventDetails.setText(event.content);
	}



	@Override
	public void onClick(View view) {
		if (view == doneButton){
			if (!event.isCompleted){
				// The flag is set before any store call, so whichever store path runs deals with
				// an event already marked complete.
				event.isCompleted = true;
				// Vaccination auto events persist only their vaccination id, other auto events
				// pass the whole event, and user events go through storeUserTasks.
				if (event.isAutoEvent){
					if (event.isVaccination){
						DataManager.storeDoneVaccinationEvent(event.vaccinationId);
					} else {
						DataManager.storeDoneTask(event);
					}
				} else {
					DataManager.storeUserTasks();
				}
				finish();
			}
		}
	}

}
