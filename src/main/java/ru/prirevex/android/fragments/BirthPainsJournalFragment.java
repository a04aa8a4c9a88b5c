/*
 * Lists the pains of the current DataManager birth-pain session, one row per pain. Each row shows
 * the pain's order number, start and finish clock times, its duration, and the gap since the
 * previous pain finished. A long press remembers the row position and registers the list for a
 * context menu. Choosing the delete item removes that entry from the list returned by the
 * session's getBirthPains, saves through DataManager.savePainsTimerState and refreshes the
 * adapter. Times print as HH:mm:ss, and unset or non-positive values print as 00:00:00.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.BirthPain;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;

public class BirthPainsJournalFragment extends AbstractFragment
		implements AdapterView.OnItemLongClickListener {

	// constants =======================================
	private static final String EMPTY_TIME = "00:00:00";

	// fields ==========================================
	public ArrayList<BirthPain> birthPains;
	/**
	 * Action bar
	 */
	private BuebchenActionBar actionBar;
	private ListView listView;
	private ListViewItemAdapter adapter;
	/**
	 * -1 means no row has been chosen. A long press sets it, and deleteBirthPain checks it before
	 * removing anything.
	 */
	private int itemPositionToEdit = -1;
	/**
	 * Formats only the time of day in the default time zone, so the date part of a timestamp is
	 * dropped.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);


	// Overridden methods ==================================
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return getOnCreateView(inflater,
				R.layout.fragment_birth_pains_journal);
	}
	
	// Private methods =====================================

	private void initData(){
		// Runs first in initView, so the adapter built there reads this list.
		birthPains = DataManager.getBirthPainSession().getBirthPains();
	}
	
	@Override
	protected void initView() {
		initData();
		View view = getView();
		initActionBar(view);

		listView = (ListView) view
				.findViewById(R.id.birth_pains_journal_list_view);
        if (listView != null) {
            listView.setAdapter(null);
        }
		// A new adapter is made only when initView runs. The base class calls initView on the
		// first start only; later starts go to onReturnToFragment.
		adapter = new ListViewItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
	}

	private void initActionBar(View view) {
		actionBar = (BuebchenActionBar) view
				.findViewById(R.id.birth_pains_journal_action_bar);
		actionBar.setTitle(R.string.birth_pain_journal_title);
		actionBar.setBackButton(this);
		actionBar.disableRightButton();

	}

	/**
	 * Turns a span in milliseconds into hours:minutes:seconds, each part padded to two digits, and
	 * whole milliseconds below a second are dropped. For 3725000 ms this gives 3725 s, hours 1,
	 * mins (3725-3600)/60 = 2, secs 5, and the result 01:02:05. Hours are not capped: 360000000 ms
	 * prints as 100:00:00.
	 */
	private CharSequence convertDuration(long duration) {
		if (duration <= 0) {
			return EMPTY_TIME;

		}
		StringBuffer timeBuffer = new StringBuffer("");
		int hours, mins, secs;
		duration = duration / 1000;
		hours = (int) (duration / 3600);
		mins = (int) ((duration - hours * 3600)) / 60;
		secs = (int) (duration - hours * 3600 - mins * 60);
		Log.d("SECONDS", secs + "");
		if (hours >= 0 && hours < 10) {
			timeBuffer.append("0").append(hours).append(":");
		} else {
			timeBuffer.append(hours).append(":");
		}

		if (mins >= 0 && mins < 10) {
			timeBuffer.append("0").append(mins).append(":");
		} else {
			timeBuffer.append(mins).append(":");
		}

		if (secs >= 0 && secs < 10) {
			timeBuffer.append("0").append(secs);
		} else {
			timeBuffer.append(secs);
		}

		return timeBuffer;

	}

	/**
	 * Only exactly 0 shows as 00:00:00; any other value is formatted as a clock time.
	 */
	private CharSequence convertBirtPainData(long time) {
		if (time == 0) {
			return EMPTY_TIME;
		}
		Date date = new Date(time);
		return formatter.format(date);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long press unhandled, so the list can go on to show the
		// context menu registered here for the chosen row.
		itemPositionToEdit = position;
		registerForContextMenu(listView);
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		inflater.inflate(R.layout.select_photo_option_menu_item, null);
		MenuInflater menuInflater = getActivity().getMenuInflater();
		// The menu items come from a resource; onContextItemSelected acts only on the delete item.
		menuInflater.inflate(R.menu.menu_birth_pains_fragment_edite, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every selected item is reported as handled, but only the delete item changes anything.
		if (item.getItemId() == R.id.menu_birth_pains_delete) {
			deleteBirthPain();
		}
		return true;
	}

	private void deleteBirthPain() {
		// The bounds check stops a stale position, left from before the list shrank, from removing
		// the wrong entry or throwing.
		if (itemPositionToEdit != -1 && itemPositionToEdit < birthPains.size()) {
			birthPains.remove(itemPositionToEdit);
			// Saving happens right after the removal, so the stored timer state matches the list
			// on screen.
			DataManager.savePainsTimerState();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads birthPains on every call and keeps no copy, so notifyDataSetChanged after a change to
	 * the list is enough to redraw.
	 */
	final class ListViewItemAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		public ListViewItemAdapter() {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			this.inflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return birthPains.size();
		}

		@Override
		public Object getItem(int position) {
			return birthPains.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the long-press handler uses the position, not the id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BirthPain pain = birthPains.get(position);
			ViewHolder viewHolder;
			// A recycled row already holds its ViewHolder in the tag, so child lookups happen once
			// per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_birth_pains_journal_list_item, null);
				Button roundImage = (Button) convertView
						.findViewById(R.id.birth_pain_order_number_image_view);
				TextView birthPainStart = (TextView) convertView
						.findViewById(R.id.birth_pain_start_value_text);
				TextView birthPainDuration = (TextView) convertView
						.findViewById(R.id.birth_pain_duration_value_text);
				TextView birthPainFinish = (TextView) convertView
						.findViewById(R.id.birth_pain_stop_value_text);
				TextView birthPainInterval = (TextView) convertView
						.findViewById(R.id.birth_pain_interval_value_text);
				viewHolder = new ViewHolder(roundImage, birthPainStart,
						birthPainDuration, birthPainFinish, birthPainInterval);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Shows the order number counting from 1.
			viewHolder.roundImage.setText(String.valueOf(position + 1));
			viewHolder.birthPainStart
					.setText(convertBirtPainData(pain.painStart));
			viewHolder.birthPainFinish
					.setText(convertBirtPainData(pain.painFinish));
			// If finish is not after start, convertDuration shows 00:00:00.
			long duration = pain.painFinish - pain.painStart;
			viewHolder.birthPainDuration.setText(convertDuration(duration));

			// interval since the end of the previous pain
			if (position > 0) {
				// The interval is this start minus the previous finish. If the previous pain
				// finished at 10:00:00 and this one started at 10:05:30, that is 330000 ms, shown
				// as 00:05:30. The first row has no previous pain, so its interval is blank.
				BirthPain prew = birthPains.get(position - 1);
				long interval = pain.painStart - prew.painFinish;
				viewHolder.birthPainInterval.setText(convertDuration(interval));

			} else {
				viewHolder.birthPainInterval.setText("");
			}

			return convertView;
		}

	}

	/**
	 * Holds one row's child views so that getView does not search for them again on reuse.
	 */
	private static class ViewHolder {

		public Button roundImage;
		public TextView birthPainStart;
		public TextView birthPainDuration;
		public TextView birthPainFinish;
		public TextView birthPainInterval;

		public ViewHolder(Button roundImage, TextView birthPainStart,
				TextView birthPainDuration, TextView birthPainFinish,
				TextView birthPainInterval) {
			super();
			this.roundImage = roundImage;
			this.birthPainStart = birthPainStart;
			this.birthPainDuration = birthPainDuration;
			this.birthPainFinish = birthPainFinish;
			this.birthPainInterval = birthPainInterval;
		}

	}

	enum Direction {
		LEFT, RIGHT
	}

	static final int DELTA = 50;
	float historicX = 0.0f;
	float historicY = 0.0f;

}
