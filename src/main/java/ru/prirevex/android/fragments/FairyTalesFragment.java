/*
 * Lists fairy tale audio files from DataManager and lets the user search them, mark favorites and
 * open a player on a tale. initView loads the tales and sets up the action bar with search, and it
 * attaches an adapter only when the list is not empty. The adapter, the click handlers and
 * performSearch all read the tales field, which a search replaces with a filtered list. Tapping a
 * row or its play button opens PlayerFragment in fairy tale mode with the tale and its position in
 * the current list; the heart button flips the tale's favorite flag. When the user returns to this
 * screen and is marked pregnant, the content switches to MusicFragment.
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

public class FairyTalesFragment extends AbstractFragment implements SearchFragment, AdapterView.OnItemClickListener {

    /**
     * Both the keyword and the tale fields are lower-cased with this one locale, so the match
     * ignores case by the same rules on both sides.
     */
    private final Locale locale = new Locale("uk");

    /**
     * The list currently shown: it starts as the full list and is replaced by the results of a
     * successful search.
     */
    private ArrayList<AudioFile> tales;

    private BuebchenActionBar actionBar;
    private ListView listView;
    /**
     * Stays null until initView finds tales to show.
     */
    LullabyListViewItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        return getOnCreateView(inflater, R.layout.activity_lullaby);
    }

    private void initData() {
        tales = DataManager.getFairyTales();
    }

    @Override
    protected void initView() {
        initData();

        View view = getView();

        initActionBar(view);

        listView = (ListView) view.findViewById(R.id.lullaby_list_view);

        // Clears any earlier adapter, so that when no tales are found the list shows no rows.
        if (listView != null) {
            listView.setAdapter(null);
        }

        // With no tales the method stops here, leaving the adapter null and no item click listener
        // set.
        if (tales == null || tales.size() == 0) return;

        adapter = new LullabyListViewItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void initActionBar(View view) {
        actionBar = (BuebchenActionBar) view.findViewById(R.id.lullaby_action_bar);
        actionBar.setTitle(R.string.activity_fairy_tales_title);
        actionBar.setToggleButton(this);
        actionBar.setSearchButton(this);
    }

    public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
        // The position indexes the current tales, which after a search is the filtered list.
        AudioFile selectedSong = tales.get(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("song", selectedSong);
        bundle.putInt("songPosition", position);
        // The song, songPosition and player_mode keys carry the tale, its index and the fairy tale
        // playback mode to PlayerFragment.
        bundle.putInt("player_mode", PlayerFragment.PLAYER_MODE_FAIRY_TALES);

        PlayerFragment playerFragment = new PlayerFragment();
        startFragment(playerFragment, bundle);
    }

    @Override
    public void performSearch(String keyWord) {
        // Example: the keyword "Tale" and a title containing "tale" both lower-case to "tale" and
        // match. Each search runs over the list DataManager returns, not over the list currently
        // shown.
        String lowerKeyWord = keyWord.toLowerCase(locale);
        ArrayList<AudioFile> allTales = DataManager.getFairyTales();
        ArrayList<AudioFile> searchResult = new ArrayList<AudioFile>();

        for (AudioFile tale : allTales) {
            // A tale matches on its title, lyrics or duration text, and it is added once even when
            // several fields match.
            if (tale.title.toLowerCase(locale).contains(lowerKeyWord) ||
                    tale.lyrics.toLowerCase(locale).contains(lowerKeyWord) ||
                    tale.duration.toLowerCase(locale).contains(lowerKeyWord)) {
                searchResult.add(tale);
            }
        }

        // With no hits the current list stays as it was and only a message is shown.
        if (searchResult.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.search_result_empty), Toast.LENGTH_SHORT).show();
        } else {
            // tales now points to the new list, and notifyDataSetChanged makes the adapter read it
            // again.
            tales = searchResult;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onReturnToFragment() {
        super.onReturnToFragment();

        User user = User.getInstance();

        // A pregnant user is moved to MusicFragment on return instead of staying on the fairy
        // tales screen.
        if (user.isPregnant) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchContent(new MusicFragment());
        }
    }

    final class LullabyListViewItemAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        public LullabyListViewItemAdapter() {
            inflater = getActivity().getLayoutInflater();
        }

        public int getCount() {
            return tales.size();
        }

        public Object getItem(int position) {
            return tales.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            AudioFile song = tales.get(position);

            ViewHolder viewHolder;

            // Click listeners are attached only here, through the ViewHolder constructor; recycled
            // rows keep them and only get fresh data below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_lullaby_list_item, null);
                ImageButton heartButton = (ImageButton) convertView.findViewById(R.id.heart_image_view);
                ImageButton playButton = (ImageButton) convertView.findViewById(R.id.play_image_view);
                TextView songTitle = (TextView) convertView.findViewById(R.id.lullaby_title_text_view);
                TextView songDuration = (TextView) convertView.findViewById(R.id.lullaby_duration_view);
                viewHolder = new ViewHolder(heartButton,
                        playButton,
                        songTitle,
                        songDuration);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.songTitle.setText(song.title);
            viewHolder.songDuration.setText(song.duration);
            viewHolder.heartButton.setImageResource(song.isFavorite ? R.drawable.heart_blue :
                    R.drawable.heart_blue_empty);
            // Both buttons are tagged with the tale on every bind, so the shared listeners find
            // the right tale even on a recycled row.
            viewHolder.heartButton.setTag(song);
            viewHolder.playButton.setTag(song);

            return convertView;
        }
    }

    View.OnClickListener likeButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageButton likeButton = (ImageButton) view;
            // The tale comes from the tag set in getView; its flag is changed on that object, and
            // the icon is updated right away.
            AudioFile song = ((AudioFile) likeButton.getTag());

            song.changeFavoriteState();
            likeButton.setImageResource(song.isFavorite ? R.drawable.heart_blue :
                    R.drawable.heart_blue_empty);

            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.updateFavoritesButtonText();
        }
    };

    View.OnClickListener playButtonPressed = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageButton playButton = (ImageButton) view;
            AudioFile song = ((AudioFile) playButton.getTag());

            Bundle bundle = new Bundle();
            bundle.putSerializable("song", song);
            // The position is looked up in the current tales with indexOf, which compares by
            // equals, so after a search it is the index in the filtered list.
            bundle.putInt("songPosition", tales.indexOf(song));
            bundle.putInt("player_mode", PlayerFragment.PLAYER_MODE_FAIRY_TALES);

            startFragment(new PlayerFragment(), bundle);
        }
    };

    /**
     * Non-static so its constructor can reach the fragment's two listener fields; each holder
     * wires them to its row's buttons once, when the row is first inflated.
     */
    private class ViewHolder {
        public ImageButton heartButton;
        public ImageButton playButton;
        public TextView songTitle;
        public TextView songDuration;

        public ViewHolder(ImageButton heartButton, ImageButton playButton, TextView songTitle,
                          TextView songDuration) {
            this.heartButton = heartButton;
            this.playButton = playButton;

            this.songTitle = songTitle;
            this.songDuration = songDuration;

            this.heartButton.setOnClickListener(likeButtonPressed);
            this.playButton.setOnClickListener(playButtonPressed);
        }
    }
}
