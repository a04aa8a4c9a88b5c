/*
 * Shows a calendar list grouped into day sections. Events come from DataManager's calendar map,
 * and when the user is not pregnant, vaccination events for the current and later periods are
 * added at the start of their day. initCalendarMap derives headers, calendarMapSize and
 * eventsNumber from that map, and the inner CalendarAdapter reads those values to map flat list
 * positions to sections and events. A PeriodSelector stands in front of a spinner of terms and
 * opens it on click. Returning to this screen reloads the data and refreshes the adapter.
 */
package ru.prirevex.android.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.stanko.tools.Log;
import com.stanko.tools.ViewSizeHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.CalendarEvent;
import ru.prirevex.android.bean.Desease;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.bean.VaccinationItem;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.utils.CalendarSectionableAdapter;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.views.PeriodSelector;

public class CalendarFragment extends AbstractFragment implements
		View.OnClickListener {

	/**
	 * 86,400,000 ms in a day, which still fits in an int.
	 */
	static final int FullDayMillis = 1000 * 60 * 60 * 24;
	private BuebchenActionBar actionBar;
	/**
	 * TreeMap keeps the day keys in ascending order, so the sections appear chronologically.
	 */
	private TreeMap<Long, ArrayList<CalendarEvent>> calendarEventsMap;

	private int period;
	private int calendarMapSize;
	private int eventsNumber;
	/**
	 * A snapshot of the map's keys: index i is section i, rebuilt together with calendarMapSize
	 * and eventsNumber on every reload.
	 */
	private Object[] headers;

	private PeriodSelector periodSelector;
	private Spinner periodSpinner;

	private boolean isPregnant = false;

	private ArrayList<VaccinationItem> vaccinations;

	private CalendarAdapter adapter;
	private ListView listView;

	private ArrayList<Desease> deseases;

	private static final Locale locale = new Locale("ru");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_calendar);
	}

	private void initData() {
		period = DataManager.getCurrentPeriod();
		// Chooses both the spinner's term list and whether vaccination events are merged in.
		isPregnant = User.getInstance().isPregnant;
		initCalendarMap();
	}

	private void initCalendarMap() {
		calendarEventsMap = DataManager.getCalendarMap();

		if (!isPregnant) {
			deseases = DataManager.getDeseases();
			vaccinations = DataManager.getVaccinations();
			ArrayList<Integer> doneVaccinationIds = DataManager.getDoneVaccinationsIds();
			long nowDate = System.currentTimeMillis();
			// Subtracting the remainder truncates to a whole-day boundary counted from epoch zero
			// (UTC). For example, 1,000,000,000,000 minus remainder 6,400,000 gives
			// 999,993,600,000.
			long todayMillis = nowDate - nowDate % FullDayMillis;
			long vaccinatioDate;
			for (VaccinationItem vaccination : vaccinations) {
				// Only vaccinations whose period is the current one or later become events.
				if (vaccination.period >= period) {
					vaccinatioDate = DataManager
							.getStartDateForPeriod(vaccination.period);
					// Truncated to the day so every vaccination on the same day shares one key and
					// one list; a missing key first gets an empty list.
					vaccinatioDate = vaccinatioDate - vaccinatioDate
							% FullDayMillis;
					if (!calendarEventsMap.containsKey(vaccinatioDate)) {
						calendarEventsMap.put(vaccinatioDate,
								new ArrayList<CalendarEvent>());
					}
					// Done state comes from whether this vaccination's id is in the stored list of
					// done ids.
					CalendarEvent vacEvent = new CalendarEvent(vaccinatioDate,
							getVaccinationDescription(vaccination),
							vaccination.period, true,  doneVaccinationIds.contains(vaccination.id), true,
							vaccination.id);
					calendarEventsMap.get(vaccinatioDate).add(vacEvent);
				}
			}
		}

		// Keys come out of the TreeMap already sorted, so headers[0] is the earliest day.
		headers = calendarEventsMap.keySet().toArray();
		for (Object key : headers) {
			Log.d("LOGGING HEADERS >>>>>>>",
					DataManager.formatter.format(new Date((Long) key)) + "  "
							+ calendarEventsMap.get(key).size());
		}
		calendarMapSize = calendarEventsMap.size();

		// The total over all sections; the adapter reports it from getDataCount.
		eventsNumber = 0;
		for (Object key : headers) {
			eventsNumber += calendarEventsMap.get(key).size();
		}
	}

	private String getVaccinationDescription(VaccinationItem item) {
		String description = "";
		int objectIndex;
		// Integer items are disease ids and String items are literal pieces, appended in order.
		// The name at index 0 keeps its case, and later names are lowercased with the Russian
		// locale. indexOf gives the first occurrence, so a repeated object counts as being at its
		// first position.
		for (Object obj : item.items) {
			objectIndex = item.items.indexOf(obj);
			if (obj instanceof Integer) {
				int deseaseId = (Integer) obj;
				Desease des = getDeseaseById(deseaseId);
				// Ids with no matching disease add nothing to the text.
				if (des != null) {
					String desName = des.name;
					if (objectIndex != 0) {
						desName = desName.toLowerCase(locale);
					}
					description += desName;
				}
			} else if (obj instanceof String) {
				String textItem = (String) obj;
				// The two-character backslash-comma piece gets a trailing space before it is
				// appended.
				if (textItem.equals("\\,")) {
					textItem += " ";
				}
				description += textItem;
			}
		}
		return description;
	}

	private Desease getDeseaseById(int id) {
		// No list means no lookup is possible, for example in pregnant mode, where deseases is
		// never loaded.
		if (deseases == null || deseases.size() == 0) {
			return null;
		}
		for (Desease des : deseases) {
			if (des.id == id)
				return des;
		}
		return null;
	}

	@Override
	protected void initView() {
		// Data is loaded first so the adapter's counts and headers exist when the list is
		// attached.
		initData();
		View view = getView();
		actionBar = (BuebchenActionBar) view
				.findViewById(R.id.calendar_action_bar);
		actionBar.setTitle(R.string.fragment_calendar_title);
		actionBar.setToggleButton(this);
		actionBar.setRightButton(this, R.drawable.button_add_selector);


		listView = (ListView) view.findViewById(R.id.sectioned_calendar_list);
		// An invisible footer inflated from the period selector layout leaves room the size of
		// that layout at the end of the list.
		View listFooter = getActivity().getLayoutInflater().inflate(
				R.layout.period_selector, listView, false);
		listFooter.setVisibility(View.INVISIBLE);
		listView.addFooterView(listFooter);
		listView.setFooterDividersEnabled(false);
		if (listView != null){
			listView.setAdapter(null);
		}
		adapter = new CalendarAdapter(getActivity().getLayoutInflater());
		listView.setAdapter(adapter);

		periodSelector = (PeriodSelector) view
				.findViewById(R.id.calendar_fragment_period_selector);
		periodSelector.setOnClickListener(this);

		initPeriodSpinner(view);
	}

	private void initPeriodSpinner(View view) {
		// Pregnancy terms or child age ranges, chosen by the user's mode.
		int termsArrayRes = isPregnant ? R.array.pregnancy_terms
				: R.array.child_age;
		periodSpinner = (Spinner) view
				.findViewById(R.id.fragment_calendar_terms_spinner);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), termsArrayRes,
				R.layout.spinner_pregnancy_terms_list_item);

		periodSpinner.setAdapter(adapter);
		// The spinner position is taken to equal the period number, so the array order must match
		// the period numbering.
		periodSpinner.setSelection(period);

		periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The entry's text from the adapter: a selection restored after a restart comes
				// before the spinner has made its view (view is null then).
				periodSelector.setTitle((CharSequence) parent.getItemAtPosition(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == actionBar.rightButton) {
			startFragment(new CalendarAddEventFragment());
		} else if (v == periodSelector) {
			// The selector is the visible face, and performClick opens the spinner's dropdown.
			periodSpinner.performClick();
		}
	}

	@Override
	protected void onReturnToFragment() {
		super.onReturnToFragment();
		// Rebuilds the map, headers and counts, so events added or completed on other screens show
		// after notifyDataSetChanged.
		initData();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public class CalendarAdapter extends CalendarSectionableAdapter {

		/**
		 * Colors are resolved once, when the adapter is created.
		 */
		private int blackColor = getResources().getColor(android.R.color.black);
		private int orangeColor = getResources().getColor(
				R.color.calendar_header_text_orange);
		private int grayColor = getResources().getColor(R.color.dark_gray);

		public CalendarAdapter(LayoutInflater inflater) {
			super(inflater, R.layout.fragment_calendar_event_row,
					R.id.event_row_header, R.id.eventRow_itemHolder, 0,
					getActivity());
		}

		@Override
		public Object getItem(int position) {
			// where in the undivided list are we?
			int mInnerOffset = position;
			ArrayList<CalendarEvent> events;
			int listSize;

			// Walks the sections and subtracts each size until the offset falls inside one. For
			// example, with sizes [2,3], position 3 becomes offset 1 in section 1; a position past
			// the end gives null.
			for (int index = 0; index < calendarMapSize; index++) {
				events = calendarEventsMap.get(headers[index]);
				listSize = events.size();
				if (mInnerOffset < listSize) {
					// found it!
					return events.get(mInnerOffset);
				}
				mInnerOffset -= listSize;
			}
			return null;
		}

		@Override
		protected int getDataCount() {
			return eventsNumber;
		}

		@Override
		protected int getSectionsCount() {
			return calendarMapSize;
		}

		@Override
		protected int getCountInSection(int index) {
			return calendarEventsMap.get(headers[index]).size();
		}

		@Override
		protected int getTypeFor(int position) {
			// The same walk as getItem, but it returns the section index, or -1 past the end.
			int mInnerOffset = position;
			ArrayList<CalendarEvent> events;
			int listSize;

			for (int index = 0; index < calendarMapSize; index++) {
				events = calendarEventsMap.get(headers[index]);
				listSize = events.size();
				if (mInnerOffset < listSize) {
					// found it!
					return index;
				}
				mInnerOffset -= listSize;
			}
			return -1;
		}

		@Override
		protected long getHeaderForSection(int section) {
			// Section keys are day timestamps in milliseconds, stored as Long.
			return (Long) headers[section];
		}

		@Override
		protected void bindView(View row, final int position) {

			final CalendarEvent event = (CalendarEvent) getItem(position);
			long time = event.date;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			int eventYear = calendar.get(Calendar.YEAR);
			int eventMonth = calendar.get(Calendar.MONTH);
			int eventDay = calendar.get(Calendar.DAY_OF_MONTH);

			// "Today" is judged by year, month and day fields in the device's default time zone.
			calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int currentYear = calendar.get(Calendar.YEAR);
			int currentMonth = calendar.get(Calendar.MONTH);
			int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

			LinearLayout eventLeftContainer = (LinearLayout) row
					.findViewById(R.id.calendar_fragment_date_icon_container);
			// The date/icon column takes a fifth of the fragment's width.
			ViewSizeHelper.setWidth(eventLeftContainer,
					MainActivity.fragmentViewWidth / 5);

			ImageView warningIconView = (ImageView) row
					.findViewById(R.id.calendar_event_warning_icon);

			TextView eventDateView = (TextView) row
					.findViewById(R.id.calendar_event_date_text_view);
			TextView eventContentView = (TextView) row
					.findViewById(R.id.calendar_event_content_text_view);

			// Auto events show a warning icon in place of the time text, and user events show
			// their time string.
			if (event.isAutoEvent) {
				eventDateView.setVisibility(View.GONE);
				eventDateView.setText("");
				warningIconView.setVisibility(View.VISIBLE);
			} else {
				eventDateView.setVisibility(View.VISIBLE);
				eventDateView.setText(event.timeString);
				warningIconView.setVisibility(View.GONE);
			}

			int dateColor;
			int contentColor;

			if (event.period == period) {
				contentColor = blackColor;
				dateColor = orangeColor;
			} else {
				contentColor = grayColor;
				dateColor = grayColor;
			}

			int todayEventColor;

			// Matches only when all three date fields equal today's.
			if (eventYear == currentYear && eventMonth == currentMonth
					&& eventDay == currentDay) {
				todayEventColor = orangeColor;
				contentColor = blackColor;
				dateColor = blackColor;
			} else {
				todayEventColor = grayColor;
				contentColor = grayColor;
				dateColor = grayColor;
			}

			// the final colors depend only on whether the event is completed
			int eventIconRes;
			if (event.isCompleted) {
				eventIconRes = R.drawable.icon_warning_event_completed;
				// The strike-through flag is set or cleared on every bind, so a row view bound
				// earlier to another event does not keep it.
				eventContentView.setPaintFlags(eventContentView
						.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				eventDateView.setPaintFlags(eventDateView.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
				dateColor = grayColor;
				contentColor = grayColor;
			} else {
				eventIconRes = R.drawable.icon_warning;
				eventContentView.setPaintFlags(eventContentView.getPaintFlags()
						& ~Paint.STRIKE_THRU_TEXT_FLAG);
				eventDateView.setPaintFlags(eventDateView.getPaintFlags()
						& ~Paint.STRIKE_THRU_TEXT_FLAG);
				contentColor = blackColor;
				dateColor = orangeColor;
			}

			warningIconView.setImageResource(eventIconRes);
			eventDateView.setTextColor(dateColor);
			eventContentView.setTextColor(contentColor);
			eventContentView.setText(event.content);

			// The listener is replaced on each bind and captures the event for this position.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startFragment(CalendarDetailsFragment
							.getInstance(event));
				}
			});
		}
	}
}
