/*
 * Shows the jokes audio list in a ListView with a favorite button and a play button on each row,
 * filters the list by keyword, and opens PlayerFragment in jokes mode. The jokes field is the
 * shared state: initView fills it from DataManager, the inner adapter reads it for every row, and
 * performSearch replaces it with a filtered list. A row tap and a play button press both pass the
 * song, its index in the current list and the mode to the player in a Bundle.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.AudioFile;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.SearchFragment;
import ru.prirevex.android.views.BuebchenActionBar;

public class JokesFragment extends AbstractFragment implements SearchFragment, AdapterView.OnItemClickListener, View.OnClickListener {

	BuebchenActionBar actionBar;
	LullabyListViewItemAdapter adapter;
	private ArrayList<AudioFile> jokes;
	private ListView listView;
	/**
	 * Fixed Russian locale for lowercasing in performSearch, so matching does not depend on the
	 * device's default locale.
	 */
	private final Locale locale = new Locale("ru");

	/**
	 * The heart's tag holds the song set by getView, so a recycled row toggles the song it now
	 * shows. The icon is updated here directly, and the activity then refreshes its favorites
	 * button text.
	 */
	View.OnClickListener likeButtonPressed = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageButton likeButton = (ImageButton) v;
			AudioFile song = (AudioFile) likeButton.getTag();
			song.changeFavoriteState();
			likeButton.setImageResource(song.isFavorite ? R.drawable.heart_blue : R.drawable.heart_blue_empty);

			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.updateFavoritesButtonText();
		}
	};

	View.OnClickListener playButtonPressed = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageButton playButton = (ImageButton) v;
			AudioFile song = (AudioFile) playButton.getTag();
			Bundle args = new Bundle();
			args.putSerializable("song", song);
			// indexOf gives the first equal song in the current list, which after a search is the
			// filtered list, or -1 if none is found.
			args.putInt("songPosition", jokes.indexOf(song));
			args.putInt("player_mode", PlayerFragment.PLAYER_MODE_JOKES);
			startFragment(new PlayerFragment(), args);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.activity_lullaby);
	}

	private void initData() {
		jokes = DataManager.getJokes();
	}


	@Override
	protected void initView() {

		// Reloads the full list, so any earlier search filter is dropped when the view is rebuilt.
		initData();

		View view = this.getView();

		initActionBar(view);

		listView = (ListView) view.findViewById(R.id.lullaby_list_view);
		// Detaches any earlier adapter; if the list is empty none is set again, so the ListView
		// shows no rows.
		if (listView != null) {
			listView.setAdapter(null);
		}

		if (jokes != null && jokes.size() != 0) {
			adapter = new LullabyListViewItemAdapter();
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(this);
		}
	}

	private void initActionBar(View view) {
		actionBar = (BuebchenActionBar) view.findViewById(R.id.lullaby_action_bar);
		actionBar.setTitle(R.string.activity_jokes_title);
		actionBar.setToggleButton(this);
		actionBar.setSearchButton(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
		// position indexes the current jokes list, which may be a search result.
		AudioFile selectedSong = jokes.get(position);
		Bundle args = new Bundle();
		args.putSerializable("song", selectedSong);
		args.putInt("songPosition", position);
		args.putInt("player_mode", PlayerFragment.PLAYER_MODE_JOKES);
		startFragment(new PlayerFragment(), args);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void performSearch(String keyWord) {
		// Each search starts from DataManager's full list, so a new keyword is not narrowed by the
		// previous result. Title, lyrics and duration are matched case-insensitively as
		// substrings, so "Cat" becomes "cat" and matches a title "The cat".
		String searchingKeyWord = keyWord.toLowerCase(locale);
		ArrayList<AudioFile> allSongs = DataManager.getJokes();

		ArrayList<AudioFile> search_result = new ArrayList<AudioFile>();

		for (AudioFile song : allSongs) {
			if (song.title.toLowerCase(locale).contains(searchingKeyWord) ||
					song.lyrics.toLowerCase(locale).contains(searchingKeyWord) ||
					song.duration.toLowerCase(locale).contains(searchingKeyWord)) {
				search_result.add(song);
			}
		}

		// With no match, only the toast is shown and the displayed list stays as it was.
		if (search_result.size() == 0) {
			Toast.makeText(getActivity(), getString(R.string.search_result_empty), Toast.LENGTH_SHORT).show();
		} else {
			jokes = search_result;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onReturnToFragment() {
		super.onReturnToFragment();
		User user = User.getInstance();
		// For a pregnant user, returning here replaces this screen with MusicFragment.
		if (user.isPregnant) {
			((MainActivity) getActivity()).switchContent(new MusicFragment());
		}
	}

	final class LullabyListViewItemAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		public LullabyListViewItemAdapter() {
			inflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return jokes.size();
		}

		@Override
		public Object getItem(int position) {
			return jokes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; onItemClick uses position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AudioFile song = jokes.get(position);

			ViewHolder holder;

			// A row is inflated and its ViewHolder is cached in the view tag only when no recycled
			// view is given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_lullaby_list_item, null);

				ImageButton heartButton = (ImageButton) convertView.findViewById(R.id.heart_image_view);
				ImageButton playButton = (ImageButton) convertView.findViewById(R.id.play_image_view);
				TextView titleTextView = (TextView) convertView.findViewById(R.id.lullaby_title_text_view);
				TextView durationTextView = (TextView) convertView.findViewById(R.id.lullaby_duration_view);
				holder = new ViewHolder(heartButton, playButton, titleTextView, durationTextView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.songTitle.setText(song.title);
			holder.songDuration.setText(song.duration);
			holder.heartButton.setImageResource(song.isFavorite ? R.drawable.heart_blue : R.drawable.heart_blue_empty);

			// The tags are reset on every bind because the listeners read the song from the
			// clicked button.
			holder.heartButton.setTag(song);
			holder.playButton.setTag(song);

			return convertView;
		}
	}

	private class ViewHolder {
		public ImageButton heartButton;
		public ImageButton playButton;
		public TextView songTitle;
		public TextView songDuration;

		public ViewHolder(ImageButton heart, ImageButton play, TextView title, TextView duration) {
			heartButton = heart;
			playButton = play;
			songTitle = title;
			songDuration = duration;

			// Attached once per inflated row; all rows share these listeners.
			heartButton.setOnClickListener(likeButtonPressed);
			playButton.setOnClickListener(playButtonPressed);
		}
	}
}
