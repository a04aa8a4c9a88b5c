/*
 * Builds a user calendar event from free text, a date from a DatePickerDialog and a time from a
 * TimePickerDialog, then stores it through DataManager and closes the screen. The dialog callbacks
 * write the shared fields dateOfEvent, eventHour and eventMinute, and the add branch of onClick
 * reads them only after isEventValid has confirmed all three are set. The stored event's time
 * comes from merging the picked date with the picked hour and minute. The period is looked up from
 * DataManager for that time. Listeners are attached in initView, so clicks are only handled once
 * that has run.
 */
package ru.prirevex.android.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.CalendarEvent;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;

public class CalendarAddEventFragment extends AbstractFragment implements
		View.OnClickListener {

	/**
	 * Shows the picked date as day, full Russian month name and four-digit year; timeFormat gives
	 * a zero-padded 24-hour "HH:mm".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd MMMMMM yyyy", new Locale("ru"));
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm", new Locale("ru"));
	
	private BuebchenActionBar actionBar;
	private EditText eventContent;
	private View calendarEventDateWrapper;
	private TextView calendarEventDate;
	private View calendarEventTimeWrapper;
	private TextView calendarEventTime;
	private Button addButton;
	/**
	 * Stays null until the date dialog is confirmed; isEventValid reads null as "no date yet".
	 */
	private Date dateOfEvent = null;
	/**
	 * Passed to TimePickerDialog so the dialog shows a 24-hour clock.
	 */
	private boolean is24HourView = true;
	/**
	 * -1 means "no time picked"; real values are 0–23 and 0–59, so the marker cannot clash with a
	 * chosen time.
	 */
	private int eventHour = -1;
	private int eventMinute = -1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_add_calendar_event);
	}

	@Override
	public void initView() {
		View view = getView();
		actionBar = (BuebchenActionBar) view
				.findViewById(R.id.add_event_action_bar);
		actionBar.setTitle(R.string.add_event_title);
		// The left button gets this fragment as listener, and onClick tells it apart by comparing
		// with actionBar.leftButton.
		actionBar.setLeftButton(this, R.drawable.button_cancel);
		actionBar.disableRightButton();
		eventContent = (EditText) view.findViewById(R.id.event_content_view);
		calendarEventDateWrapper = view.findViewById(R.id.calendarEventDateWrapper);
		// The whole wrapper row is clickable, and onClick matches the wrapper rather than the text
		// view inside it.
		calendarEventDateWrapper.setOnClickListener(this);
		calendarEventDate = (TextView) view
				.findViewById(R.id.add_event_date_picker_button);

		calendarEventTimeWrapper = view.findViewById(R.id.calendarEventTimeWrapper);
		calendarEventTimeWrapper.setOnClickListener(this);
		calendarEventTime = (TextView) view
				.findViewById(R.id.add_event_time_button);

		addButton = (Button) view
				.findViewById(R.id.add_event_confirmation_button);
		addButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView == addButton) {
			if (isEventValid()) {
				String eventDescr = eventContent.getEditableText().toString();
				// The picked date still carries the seconds and milliseconds of the moment it was
				// picked, and only hour and minute are replaced. For example, a date picked at
				// 14:05:37.120 with time 09:30 stores 09:30:37.120 on that day.
				Calendar eventCalendar = Calendar.getInstance();
				eventCalendar.setTime(dateOfEvent);
				eventCalendar.set(Calendar.HOUR_OF_DAY, eventHour);
				eventCalendar.set(Calendar.MINUTE, eventMinute);
				long date = eventCalendar.getTimeInMillis();
				// The period is derived from the final millisecond value, so it follows the
				// combined date and time.
				CalendarEvent event = new CalendarEvent(date, eventDescr, DataManager.getPeriodForDate(date));
				DataManager.storeNewEvent(event);
				finish();
			}
		} else if (clickedView == actionBar.leftButton) {
			finish();
		} else if (clickedView == calendarEventDateWrapper) {
			showDatePicker(dateOfEvent, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker picker, int year,
						int monthOfYear, int dayOfMonth) {
					Calendar newDateCal = Calendar.getInstance();
					// set(year, month, day) leaves the other fields at the current time;
					// monthOfYear is zero-based like Calendar.MONTH.
					newDateCal.set(year, monthOfYear, dayOfMonth);
					dateOfEvent = newDateCal.getTime();
					calendarEventDate.setText(dateToString(dateOfEvent));
				}
			});
		} else if (clickedView == calendarEventTimeWrapper) {
			showTimePicker(new Date(),
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Kept in fields so isEventValid and the add branch see the choice
							// after the dialog closes.
							eventHour = hourOfDay;
							eventMinute = minute;
							
							// This Calendar only feeds the "HH:mm" formatter; for example, 9 and 5
							// display as "09:05".
							Calendar newTimeCal = Calendar.getInstance();
							newTimeCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
							newTimeCal.set(Calendar.MINUTE, minute);
							calendarEventTime.setText(timeFormat.format(newTimeCal.getTime()));
						}
					});
		}
	}

	private String dateToString(Date date) {
		// "-" is shown for a missing date.
		return date != null ? dateFormat.format(date) : "-";
	}

	/**
	 * Checks run in form order and stop at the first gap, so only one message shows and focus goes
	 * to the first missing field.
	 */
	private boolean isEventValid() {
		boolean isValid = false;
		String eventTitle = eventContent.getEditableText().toString();
		// Only an empty string fails; text made only of spaces counts as filled in.
		if (eventTitle.length() == 0) {
			eventContent.requestFocus();
			Toast.makeText(getActivity(),
					getString(R.string.add_event_empty_title_error), Toast.LENGTH_SHORT).show();
		} else if (dateOfEvent == null) {
			calendarEventDate.requestFocus();
			Toast.makeText(getActivity(),
					getString(R.string.add_event_empty_date_error), Toast.LENGTH_SHORT).show();
		} else if (eventHour == -1 || eventMinute == -1) {
			calendarEventTime.requestFocus();
			Toast.makeText(getActivity(),
					getString(R.string.add_event_empty_time_error), Toast.LENGTH_SHORT).show();
		} else {
			isValid = true;
		}
		return isValid;
	}

	void showDatePicker(Date date, DatePickerDialog.OnDateSetListener listener) {
		// With no date chosen yet the dialog opens on today; later it reopens on the previous
		// choice.
		final Calendar c = Calendar.getInstance();
		if (date != null) {
			c.setTime(date);
		}
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// month is the zero-based Calendar.MONTH, which is what DatePickerDialog expects.
		DatePickerDialog dpd = new DatePickerDialog(getActivity(), listener,
				year, month, day);
		dpd.show();
	}
	
	private void showTimePicker(Date date, TimePickerDialog.OnTimeSetListener timeListener) {
		// The dialog always opens at the current hour and minute of the clock.
		Calendar calendar = Calendar.getInstance(new Locale("ru"));
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
				timeListener, hourOfDay, minute, is24HourView);
		timePickerDialog.show();
	}

}
