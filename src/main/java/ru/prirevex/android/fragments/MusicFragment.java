/*
 * Lists music tracks, lets the user mark favourites, opens a player for a track, and filters the
 * list by a search keyword. The inner adapter reads the fragment's music field on every call, so
 * search changes what is shown by reassigning that field and notifying the adapter. Each row's
 * view holder attaches shared heart and play listeners. Those listeners find their song through
 * the button's tag. Both a row click and the play button start PlayerFragment with the song, its
 * index in the current list and the music player mode.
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
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.SearchFragment;
import ru.prirevex.android.views.BuebchenActionBar;

public class MusicFragment extends AbstractFragment implements SearchFragment, AdapterView.OnItemClickListener, View.OnClickListener {
	
	private ListView listView;       
	private ArrayList<AudioFile> music;
	LullabyListViewItemAdapter adapter;
	/**
	 * A fixed Russian locale is used for lower-casing, so matching does not depend on the device
	 * locale.
	 */
	private final Locale locale =new Locale("ru");
	BuebchenActionBar actionBar;
	
		/**
		 * Takes the song from the tag that getView set, flips its favourite flag, redraws the
		 * heart, and then has MainActivity refresh its favourites button text.
		 */
		View.OnClickListener likeButtonPressed = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ImageButton likeButton =(ImageButton) view; 
				AudioFile song =(AudioFile)likeButton.getTag();
				song.changeFavoriteState();
				likeButton.setImageResource(song.isFavorite?R.drawable.heart_blue:R.drawable.heart_blue_empty);
				MainActivity mainActivity =(MainActivity) getActivity();
				mainActivity.updateFavoritesButtonText();
			}
		};
		
		/**
		 * The position comes from indexOf on the current music list, so after a search it is the
		 * index within the filtered results.
		 */
		View.OnClickListener playButtonPressed = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			ImageButton playButton =(ImageButton) v;
			AudioFile song = (AudioFile) playButton.getTag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("song", song);
			bundle.putInt("songPosition", music.indexOf(song));
			bundle.putInt("player_mode", PlayerFragment.PLAYER_MODE_MUSIC);
			startFragment(new PlayerFragment(), bundle);    
			}
		};
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return getOnCreateView(inflater, R.layout.activity_lullaby);
		}
		
		private void initData(){
			music = DataManager.getMusic();
			
		}
		
		@Override
		protected void initView() {
			initData();
			View view = getView();
			
			initActionBar(view);
			
			listView = (ListView) view.findViewById(R.id.lullaby_list_view);
			
			if(listView != null){
				listView.setAdapter(null);
			}
			// The adapter and the item click listener are only installed when there is at least
			// one track.
			if(music != null && music.size() != 0){
				adapter = new LullabyListViewItemAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			}
		}
		
		private void initActionBar(View view) {
			actionBar = (BuebchenActionBar) view.findViewById(R.id.lullaby_action_bar);
			actionBar.setTitle(R.string.activity_music_title);
			actionBar.setToggleButton(this);
			actionBar.setSearchButton(this);
			
		}

		@Override
		public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
			
			// Position indexes the list as currently shown, which may be a search result rather
			// than the full list.
			AudioFile selectedSong =  music.get(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("song", selectedSong);
			bundle.putInt("songPosition", position);
			bundle.putInt("player_mode", PlayerFragment.PLAYER_MODE_MUSIC);
			startFragment(new PlayerFragment(), bundle);          

		}

		/**
		 * A non-static inner class, so it reads the enclosing fragment's music list and activity.
		 * It must be created while the fragment is attached, because the constructor calls
		 * getActivity.
		 */
		final class LullabyListViewItemAdapter extends BaseAdapter{

			private final LayoutInflater inflater;

		    public LullabyListViewItemAdapter() {
		        super();
		        inflater = getActivity().getLayoutInflater();
		    }

			@Override
			public int getCount() {
				
				return music.size();
			}

			@Override
			public Object getItem(int position) {
				return music.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			/**
			 * Reuses convertView when given one and creates a ViewHolder only for newly inflated
			 * rows. Text, heart icon and both tags are reset on every call, because a recycled row
			 * may have last shown a different song.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final ViewHolder viewHolder;
				
				AudioFile song = music.get(position);
				if(convertView == null){
					convertView = inflater.inflate(R.layout.activity_lullaby_list_item, null);
					
					ImageButton heartButton = (ImageButton) convertView.findViewById(R.id.heart_image_view);
					ImageButton playButton = (ImageButton) convertView.findViewById(R.id.play_image_view);
					TextView songTitle = (TextView) convertView.findViewById(R.id.lullaby_title_text_view);
					TextView songDuration = (TextView) convertView.findViewById(R.id.lullaby_duration_view);
					
					viewHolder = new ViewHolder(heartButton, playButton, songTitle, songDuration);
					
					convertView.setTag(viewHolder);
					
				}else{
					viewHolder =(ViewHolder) convertView.getTag();
				}
				viewHolder.songTitle.setText(song.title);
				viewHolder.songDuration.setText(song.duration);
				viewHolder.heartButton.setImageResource(song.isFavorite?R.drawable.heart_blue:R.drawable.heart_blue_empty);
				viewHolder.heartButton.setTag(song);
				viewHolder.playButton.setTag(song);
				return convertView;
			}
			
		}

		/**
		 * Holds one row's views. The constructor attaches the shared listeners once per inflated
		 * row, not on every getView.
		 */
		private class ViewHolder {
			public ImageButton heartButton;
			public ImageButton playButton;
			public TextView songTitle;
			public TextView songDuration;
			
			public ViewHolder(ImageButton heartButton, ImageButton playButton, TextView songTitle, TextView songDuration) {
				this.heartButton = heartButton;
				this.playButton = playButton;
				this.songTitle = songTitle;
				this.songDuration = songDuration;
				this.heartButton.setOnClickListener(likeButtonPressed);
				this.playButton.setOnClickListener(playButtonPressed);
				
			}
		}

		@Override
		public void onClick(View v) {
		}

		/**
		 * Does a case-insensitive substring match on title, lyrics or duration against the full
		 * DataManager list, so each search starts from all tracks and not from the last result.
		 * For example, the keyword "Son" becomes "son" and matches the title "Sleep song".
		 */
		@Override
		public void performSearch(String keyWord) {
			keyWord=keyWord.toLowerCase(locale);
			ArrayList<AudioFile> allmusic = DataManager.getMusic();
			ArrayList<AudioFile> searchResult = new ArrayList<AudioFile>();
			
			for (AudioFile song : allmusic) {
				
				if(song.title.toLowerCase(locale).contains(keyWord) 
						|| song.lyrics.toLowerCase(locale).contains(keyWord)
						|| song.duration.toLowerCase(locale).contains(keyWord)){
					searchResult.add(song);
				}
				
			}
			
			// With no match, a toast is shown and the displayed list is left as it was.
			if(searchResult.size() == 0){
				Toast.makeText(getActivity(), getString(R.string.search_result_empty), Toast.LENGTH_SHORT).show();
			}else{
				music = searchResult;
				adapter.notifyDataSetChanged();
			}
		}
	
}
