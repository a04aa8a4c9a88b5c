/*
 * Shows the lullaby audio list with a favorite button and a play button on each row, filters the
 * list by keyword, and opens PlayerFragment in lullaby mode. The lullabies field is the shared
 * state: initView fills it from DataManager, the inner adapter reads it for every row, and
 * performSearch swaps in a filtered list before asking the adapter to redraw. onResume also
 * redraws the rows, so the heart icons match each song's current favorite state. A row tap and a
 * play button press both send the song, its index in the current list and the mode to the player.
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

public class LullabyFragment extends AbstractFragment implements SearchFragment, AdapterView.OnItemClickListener, View.OnClickListener {

  BuebchenActionBar actionBar;
  LullabyListViewItemAdapter adapter;
  private ArrayList<AudioFile> lullabies;
  private ListView listView;
  /**
   * Russian lowercasing rules for search, independent of the device locale.
   */
  private final Locale locale = new Locale( "ru" );

  /**
   * Toggles the favorite state of the song stored in the clicked heart's tag and swaps the icon in
   * place. The activity then refreshes its favorites button text.
   */
  View.OnClickListener likeButtonPressed = new View.OnClickListener( ) {
    @Override
    public void onClick(View v) {
      ImageButton likeButton = (ImageButton) v;
      AudioFile song = (AudioFile) likeButton.getTag( );
      song.changeFavoriteState( );
      likeButton.setImageResource( song.isFavorite ? R.drawable.heart_blue : R.drawable.heart_blue_empty );

      MainActivity mainActivity = (MainActivity) getActivity( );
      mainActivity.updateFavoritesButtonText( );
    }
  };

  View.OnClickListener playButtonPressed = new View.OnClickListener( ) {

    @Override
    public void onClick(View v) {
      ImageButton playButton = (ImageButton) v;
      AudioFile song = (AudioFile) playButton.getTag( );
      Bundle args = new Bundle( );
      args.putSerializable( "song", song );
      // This is the index in the current, possibly filtered, list. indexOf returns the first equal
      // element, or -1 if there is none.
      args.putInt( "songPosition", lullabies.indexOf( song ) );
      args.putInt( "player_mode", PlayerFragment.PLAYER_MODE_LULLABY );
      startFragment(new PlayerFragment( ), args );
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return getOnCreateView( inflater, R.layout.activity_lullaby );
  }

  private void initData() {
    lullabies = DataManager.getLullabies( );
  }

  @Override
  protected void initView() {

    // Fetches the full list again, which drops any search filter applied before.
    initData( );

    View view = this.getView( );

    initActionBar( view );

    listView = (ListView) view.findViewById(R.id.lullaby_list_view );
    // Clears the old adapter first, so an empty list leaves the ListView with no rows instead of
    // stale ones.
    if ( listView != null ) {
      listView.setAdapter( null );
    }

    if ( lullabies!= null && lullabies.size( ) != 0 ) {
      adapter = new LullabyListViewItemAdapter( );
      listView.setAdapter( adapter );

      // Item clicks are wired only when an adapter exists.
      listView.setOnItemClickListener( this );
    }
  }

  private void initActionBar(View view) {
    actionBar = (BuebchenActionBar) view.findViewById(R.id.lullaby_action_bar );
    actionBar.setTitle(R.string.activity_lullaby_title );
    actionBar.setToggleButton( this );
    actionBar.setSearchButton( this );
  }

  @Override
  public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
    // position refers to the list the adapter currently shows.
    AudioFile selectedSong = lullabies.get( position );
    Bundle args = new Bundle( );
    args.putSerializable( "song", selectedSong );
    args.putInt( "songPosition", position );
    args.putInt( "player_mode", PlayerFragment.PLAYER_MODE_LULLABY );
    startFragment(new PlayerFragment( ), args );
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  public void onResume() {
    // Redraws the visible rows so each heart icon reflects the song's current isFavorite value.
    super.onResume( );

    // No adapter is created when there are no lullabies
    if ( adapter != null ) {
      adapter.notifyDataSetChanged( );
    }
  }

  @Override
  public void performSearch(String keyWord) {
    String searchingKeyWord =  keyWord.toLowerCase( locale );
    ArrayList<AudioFile> allSongs = DataManager.getLullabies( );

    ArrayList<AudioFile> search_result = new ArrayList<AudioFile>( );

    // Search always filters DataManager's full list rather than the current one, so keywords do
    // not narrow each other. A song matches if its lowercased title, lyrics or duration contains
    // the lowercased keyword; for example, "Moon" becomes "moon" and matches a title "Sleepy
    // moon".
    for ( AudioFile song : allSongs ) {
      if ( song.title.toLowerCase( locale ).contains( searchingKeyWord ) ||
              song.lyrics.toLowerCase( locale ).contains( searchingKeyWord ) ||
              song.duration.toLowerCase( locale ).contains( searchingKeyWord ) ) {
        search_result.add( song );
      }
    }

    // With no matches, only a toast is shown and the list on screen is kept.
    if ( search_result.size( ) == 0 ) {
      Toast.makeText(getActivity( ), getString( R.string.search_result_empty ), Toast.LENGTH_SHORT).show( );
    } else {
      lullabies = search_result;
      adapter.notifyDataSetChanged( );
    }
  }

  @Override
  public void onReturnToFragment() {
    super.onReturnToFragment( );
    User user = User.getInstance( );
    // A pregnant user who returns to this screen is sent to MusicFragment instead.
    if ( user.isPregnant )
    {
      ( ( MainActivity ) getActivity( ) ).switchContent( new MusicFragment( ) );
    }
  }

  final class LullabyListViewItemAdapter extends BaseAdapter {
    private final LayoutInflater inflater;

    public LullabyListViewItemAdapter() {
      inflater = getActivity( ).getLayoutInflater( );
    }

    @Override
    public int getCount() {
      return lullabies.size( );
    }

    @Override
    public Object getItem(int position) {
      return lullabies.get( position );
    }

    @Override
    public long getItemId(int position) {
      // Every id is 0; clicks rely on position.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      AudioFile song = lullabies.get( position );

      ViewHolder holder = null;

      // Inflation and view lookups happen once per row; recycled rows reuse the ViewHolder kept in
      // their tag.
      if ( convertView == null ) {
        convertView = inflater.inflate(R.layout.activity_lullaby_list_item, null );

        ImageButton heartButton = (ImageButton)convertView.findViewById(R.id.heart_image_view );
        ImageButton playButton = (ImageButton) convertView.findViewById(R.id.play_image_view );
        TextView titleTextView = (TextView)convertView.findViewById(R.id.lullaby_title_text_view );
        TextView durationTextView = (TextView)convertView.findViewById(R.id.lullaby_duration_view );
        holder = new ViewHolder( heartButton, playButton, titleTextView, durationTextView );

        convertView.setTag( holder );
      }
      else {
        holder = (ViewHolder) convertView.getTag( );
      }

      holder.songTitle.setText( song.title );
      holder.songDuration.setText( song.duration );
      holder.heartButton.setImageResource( song.isFavorite ? R.drawable.heart_blue : R.drawable.heart_blue_empty );

      // Rebinding the tags on each call keeps recycled buttons pointing at the song now shown.
      holder.heartButton.setTag( song );
      holder.playButton.setTag( song );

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

      // The shared listeners are set once per new row and find their song through the button tag.
      heartButton.setOnClickListener( likeButtonPressed );
      playButton.setOnClickListener( playButtonPressed );
    }
  }
}
