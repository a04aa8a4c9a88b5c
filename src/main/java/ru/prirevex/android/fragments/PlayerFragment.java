/*
 * Plays one audio file through BackgroundMusicPlayer. It shows the file's title, lyrics and
 * favorite heart, an "elapsed | total" time in the action bar and a circular progress ring.
 * initView reads the arguments, wires the views, creates the player with this fragment as its
 * Progressable and starts playback. The player then calls changeProgress as the track plays and
 * refreshData when it moves to another song. The ring is built only after its container has been
 * measured, so code that touches it first checks for null; taps go through onClick, and the
 * lifecycle callbacks stop the player and drop keep-screen-on.
 */
package ru.prirevex.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stanko.tools.ViewSizeHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.AudioFile;
import ru.prirevex.android.utils.BackgroundMusicPlayer;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.views.CircularSeekBar;

public class PlayerFragment extends AbstractFragment implements BackgroundMusicPlayer.Progressable, View.OnClickListener {
	private AudioFile song;
	private int songPosition;
	private TextView songTitleView;
	private TextView songLyricsView;
	private ImageButton likeButton;
	/**
	 * True while the minus track (song.fileMinusRes) plays instead of song.fileRes; only the minus
	 * button flips it.
	 */
	public boolean isMinusMode = false;
	private ImageButton minusButton;
	private ImageButton playButton;
	private ImageView playPauseView;
	private CircularSeekBar circularSeekbar;
	private LinearLayout playerControlsContainer;
	/**
	 * Length of the current track in ms as the player reports it. The field duration holds it
	 * formatted, and both are read again whenever a new track starts.
	 */
	private long totalDuration;
	private String duration;
	public int playerMode;
	private BuebchenActionBar actionBar;
	private BackgroundMusicPlayer player;
	/**
	 * When no mode is passed, the mode is AudioFile.type minus one: a song of type 2 gives
	 * PLAYER_MODE_FAIRY_TALES (1).
	 */
	public static final int PLAYER_MODE_LULLABY = 0;
	public static final int PLAYER_MODE_FAIRY_TALES = 1;
	public static final int PLAYER_MODE_JOKES = 2;
	public static final int PLAYER_MODE_MUSIC = 3;
	public static final String EXTRAS_PLAYER_MODE = "player_mode";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.activity_player);

	}

	/**
	 * The arguments must hold "song". A missing "songPosition" gives 0, and a missing mode gives
	 * the song's own list (type - 1).
	 */
	private void initData() {
		Bundle args = getArguments();
		song = (AudioFile) args.getSerializable("song");
		songPosition = args.getInt("songPosition");
		playerMode = args.getInt(EXTRAS_PLAYER_MODE, song.type - 1);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		initData();

		View view = getView();
		// The screen stays on while audio plays, and each pause or stop path turns this off again.
		view.setKeepScreenOn(true);

		actionBar = (BuebchenActionBar) view.findViewById(R.id.player_action_bar);
		actionBar.setBackButton(this);
		actionBar.disableRightButton();

		actionBar.setTitleColor(R.color.player_action_bar_gray);
		actionBar.setPlayerTitleBackground();

		songTitleView = (TextView) view.findViewById(R.id.player_lullaby_title_view);
		songTitleView.setText(song.title);

		songLyricsView = (TextView) view.findViewById(R.id.player_lullaby_lyrics_view);
		songLyricsView.setText(song.lyrics);

		likeButton = (ImageButton) view.findViewById(R.id.player_like_button);
		likeButton.setImageResource(song.isFavorite ? R.drawable.icon_heart_light_blue : R.drawable.icon_heart_light_blue_empty);

		playButton = (ImageButton) view.findViewById(R.id.player_play_button);
		playPauseView = (ImageView) view.findViewById(R.id.player_play_pause_view);

		minusButton = (ImageButton) view.findViewById(R.id.player_track_minus_button);

		// listeners
		likeButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		playPauseView.setOnClickListener(this);

		// circular seek bar
		playButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Seeks only while playing. The ring follows the finger, and its angle becomes a
				// fraction of the track: 90 degrees gives 0.25. Returning false leaves the event
				// unconsumed, so the button still handles the touch itself.
				if (circularSeekbar != null && !player.isPaused && !player.isStopped) {
					circularSeekbar.onTouchEvent(event);

					int angle = circularSeekbar.getAngle();
					float progress = ((float) angle) / 360;
					player.seekTo(progress);
				}
				return false;
			}
		});

		playerControlsContainer = (LinearLayout) view.findViewById(R.id.circular_seek_bar_container);
		// the seek bar is sized once the container has been measured
		ViewSizeHelper.requestViewSize(playerControlsContainer, new ViewSizeHelper.IViewSize() {

			@Override
			public void onGotViewSize(int height, int width) {
				initSeekBar(height, width);
			}
		});
		initKaraokeButton();

		// initialise player
		player = new BackgroundMusicPlayer(getActivity(), this, playerMode);

		playSong();
	}

	private void playSong() {

		player.playSong(song.fileRes, songPosition);

		playPauseView.setImageResource(R.drawable.player_pause_button_selector);
		// Read after playSong so that it is the length of the track just started.
		totalDuration = player.getDuration();
		duration = getSongDuration(totalDuration);
		// Shows "00:00 | total" until the first progress callback arrives.
		setTitle(0);
	}

	private void initSeekBar(int height, int width) {
		circularSeekbar = new CircularSeekBar(getActivity());
		// 100 matches the percentage that changeProgress passes to the ring.
		circularSeekbar.setMaxProgress(100);
		circularSeekbar.setHeightAndWidth(height, width);
		playerControlsContainer.addView(circularSeekbar);
		circularSeekbar.invalidate();
		circularSeekbar.setVisibility(View.VISIBLE);
	}

	private void initKaraokeButton() {
		// Shown only for karaoke songs that have a minus resource. INVISIBLE keeps the button's
		// space in the layout, and disabling it stops clicks.
		if (song.isKaraoke && song.fileMinusRes != 0) {
			minusButton.setVisibility(View.VISIBLE);
			minusButton.setEnabled(true);
		} else {
			minusButton.setVisibility(View.INVISIBLE);
			minusButton.setEnabled(false);
		}
	}

	private void setTitle(long currentPosition) {
		// Example: 30000 ms into a 120000 ms track reads "00:30 | 02:00".
		actionBar.setTitle(String.format("%s | %s", getSongDuration(currentPosition), duration));
	}

	private String getSongDuration(long duration) {
		// Hours are not in the pattern, so only the minutes and seconds of the value show: 125000
		// ms gives "02:05".
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", new Locale("ru"));
		// an elapsed time, not a time of day: no zone offset
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date(duration);

		Log.d("PLAYER FRAGMENT total", "" + formatter.format(new Date(duration)));

		return formatter.format(date);
	}

	@Override
	public void changeProgress(long currentPosition) {
		// Percentage of the track played: 30000 of 120000 ms gives 25. The multiplication happens
		// in long before the division, so the result does not truncate to 0. A track of no length
		// shows 0, and the ring shows it once it has been made.
		int progress = totalDuration == 0 ? 0 : (int) (100 * currentPosition / totalDuration);
		setTitle(currentPosition);
		if (circularSeekbar != null)
			circularSeekbar.setProgress(progress);
	}

	@Override
	public void refreshData(AudioFile newSong, int newPosition) {
		song = newSong;
		songPosition = newPosition;
		// Taken from the player, which has already switched to newSong.
		totalDuration = player.getDuration();
		duration = getSongDuration(totalDuration);

		initKaraokeButton();

		songTitleView.setText(song.title);
		songLyricsView.setText(song.lyrics);
		likeButton.setImageResource(song.isFavorite ? R.drawable.icon_heart_light_blue : R.drawable.icon_heart_light_blue_empty);

		circularSeekbar.invalidate();
	}

	@Override
	public AudioFile getSong() {

		return song;
	}

	@Override
	public void onPause() {
		// Stops rather than pauses, so a later play tap takes the isStopped branch and starts the
		// track over. changeProgress(0) then resets the ring and the elapsed time.
		player.stop();
		playPauseView.setImageResource(R.drawable.player_play_button_selector);
		changeProgress(0);
		getView().setKeepScreenOn(false);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		player.stop();
		getView().setKeepScreenOn(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		player.stop();
		getView().setKeepScreenOn(false);
	}

	@Override
	public void onClick(View v) {
		// The back button was given this listener in initView.
		if (v == actionBar.leftButton) {
			finish();
		} else if (v == likeButton) {
			song.changeFavoriteState();
			likeButton.setImageResource(song.isFavorite ? R.drawable.icon_heart_light_blue : R.drawable.icon_heart_light_blue_empty);
			// The cast assumes the host activity is MainActivity, whose favorites button text
			// depends on this flag.
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.updateFavoritesButtonText();
		} else if (v == minusButton) {
			isMinusMode = !isMinusMode;
			// Restarts the other version from its start. The length is read again below because
			// the two files can differ in length.
			player.stop();
			player.playSong(isMinusMode ? song.fileMinusRes : song.fileRes, songPosition);
			minusButton.setImageResource(isMinusMode ? R.drawable.icon_sing_on : R.drawable.icon_sing_off);
			// playing again, also after a pause
			playPauseView.setImageResource(R.drawable.player_pause_button_selector);
			getView().setKeepScreenOn(true);
			totalDuration = player.getDuration();
			duration = getSongDuration(totalDuration);
		} else if (v == playPauseView) {
			// Paused resumes where it left off, and stopped starts the track again. Any other
			// state is playing and gets paused.
			if (player.isPaused) {
				playPauseView.setImageResource(R.drawable.player_pause_button_selector);
				getView().setKeepScreenOn(true);
				player.resume();
			} else if (player.isStopped) {
				getView().setKeepScreenOn(true);
				playSong();
			} else {
				playPauseView.setImageResource(R.drawable.player_play_button_selector);
				player.pause();
				getView().setKeepScreenOn(false);
			}
		}
	}
}
