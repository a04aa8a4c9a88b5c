/*
 * Drives the four audio lists and the player they share through Robolectric. Helpers open a list,
 * search through the action bar, tap rows, read the player's title and its elapsed/total time, and
 * tap the ring around the play button at an angle. Time is advanced with idle in 10 ms steps so
 * the player's periodic progress updates fire as on a device; updates are counted through log
 * entries under one tag. The tests check which track follows the end of another, pause/resume
 * timing, seeking from the ring, and the player after the activity goes to the background.
 */
package ru.prirevex.android.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.views.CircularSeekBar;

/** Jobs 16-19: the four audio lists (search, favourites) and the player they open. */
public class MediaTest extends AppTestCase {

    /**
     * Stores a mother profile with one child born 100 days ago and starts the main activity; all
     * tests but the music one begin here.
     */
    private void mother() {
        motherProfile(child("Маша", Child.GIRL, daysAgo(100), 52f, 3400));
        startMain();
    }

    /**
     * Opens the search field with the right button, types the text and fires IME_ACTION_SEARCH as
     * the keyboard would; idle lets the filtered list lay out before rows are read.
     */
    private void search(String text) {
        BuebchenActionBar bar = (BuebchenActionBar) view(R.id.lullaby_action_bar);
        bar.rightButton.performClick();
        bar.searchField.setText(text);
        bar.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private View row(int i) {
        return ((ListView) view(R.id.lullaby_list_view)).getChildAt(i);
    }

    /**
     * performItemClick with the row's own view and position goes through the list's item listener
     * as a real tap does.
     */
    private void tapRow(int listId, int i) {
        ListView list = (ListView) view(listId);
        list.performItemClick(list.getChildAt(i), i, 0);
        idle();
    }

    private String song() {
        return ((TextView) view(R.id.player_lullaby_title_view)).getText().toString();
    }

    private String time() {
        return ((BuebchenActionBar) view(R.id.player_action_bar)).titleTextView.getText().toString();
    }

    private CircularSeekBar ring() {
        return (CircularSeekBar) ((ViewGroup) view(R.id.circular_seek_bar_container)).getChildAt(0);
    }

    /** A finger on the ring at the given angle (degrees clockwise from 12 o'clock). */
    private void drag(int degrees) {
        View button = view(R.id.player_play_button);
        // The angle is mapped onto the button's box: at 90 degrees sin is 1 and cos is 0, so x is
        // the full width and y half the height, the right middle edge; at 0 degrees the point is
        // the top middle.
        double a = Math.toRadians(degrees);
        float x = button.getWidth() / 2f * (1 + (float) Math.sin(a));
        float y = button.getHeight() / 2f * (1 - (float) Math.cos(a));
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time, so the view gets a tap at that angle with no
        // movement between.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Lets playback go on for the given time, at a display's pace. */
    private static void play(long millis) {
        // Steps of 10 ms: play(1000) runs 100 idles, and a time that is not a multiple of 10 is
        // rounded up to the next one.
        for (long t = 0; t < millis; t += 10)
            idle(10);
    }

    private int progressUpdates() {
        // Counts every entry logged so far under that tag; callers take the difference across a
        // stretch of play.
        return ShadowLog.getLogsForTag("PLAYER FRAGMENT total").size();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lullabiesSearchFavouritePlayNextAndMinus() throws Exception {
        mother();
        openMenu(3, 0);
        // After the list's title, each row shows its title followed by its duration.
        assertEquals(asList("Колыбельные", "Баю-баюшки-баю", "0:04", "Котя, котенька, коток", "0:04"),
                AppHost.visibleTexts(shown().getView()));
        search("КОТ");
        assertEquals(asList("Колыбельные", "Котя, котенька, коток", "0:04"), AppHost.visibleTexts(shown().getView()));
        row(0).findViewById(R.id.heart_image_view).performClick();
        assertEquals("1", ((TextView) view(R.id.menu_favorits_button)).getText().toString());

        tapRow(R.id.lullaby_list_view, 0);
        assertEquals("Котя, котенька, коток", song());
        play(1000);
        // After one second of a four-second track the time reads elapsed, then total.
        assertEquals("00:01 | 00:04", time());
        // A quarter of the track puts the ring at 90 degrees, a quarter of 360.
        assertEquals(90, ring().getAngle());
        // at the end the next lullaby of the whole list plays, not the next one of the search result
        play(3000);
        assertEquals("Баю-баюшки-баю", song());

        // its minus track; the next lullaby has none and plays its own track
        ImageButton minus = (ImageButton) view(R.id.player_track_minus_button);
        assertEquals(View.VISIBLE, minus.getVisibility());
        minus.performClick();
        // Once on, the button shows icon_sing_on, checked by the drawable's resource id.
        assertEquals(R.drawable.icon_sing_on, shadowOf(minus.getDrawable()).getCreatedFromResId());
        screenshot("player");
        // 4100 ms runs past the end of the four-second track, so the next one starts.
        idle(4100);
        assertEquals("Котя, котенька, коток", song());
        assertEquals(View.INVISIBLE, minus.getVisibility());
    }

    @Test
    public void fairyTalesPauseResumeAndSeek() {
        mother();
        openMenu(3, 1);
        assertEquals(asList("Сказки", "Колобок", "0:04", "Репка", "0:04"), AppHost.visibleTexts(shown().getView()));
        search("реп");
        // Tapping the play icon inside the row, not the row, also opens the player.
        row(0).findViewById(R.id.play_image_view).performClick();
        idle();
        assertEquals("Репка", song());

        // pause right after a progress update, resume 1.45 s later
        View playPause = view(R.id.player_play_pause_view);
        // Plays in 10 ms steps until the time leaves 00:00, that is, just after the first progress
        // update, so the pause begins right after one.
        while (time().startsWith("00:00"))
            play(10);
        playPause.performClick();
        play(1450);
        // After 1.45 s paused the time still reads one second, so paused time is not counted.
        assertEquals("00:01 | 00:04", time());
        playPause.performClick();
        // the progress goes on once a second, as before the pause
        int updates = progressUpdates();
        play(1900);
        // 1.9 s of play leaves room for exactly two updates one second apart; any other count
        // means the update rhythm changed across the pause.
        assertEquals(2, progressUpdates() - updates);

        drag(270);
        // 270 degrees is three quarters of four seconds, 3 s; 700 ms later the time still reads
        // 00:03, and 400 ms more passes the end, so the list wraps from its last tale to the
        // first.
        assertEquals(270, ring().getAngle());
        play(700);
        assertEquals("00:03 | 00:04", time());
        play(400);
        assertEquals("Колобок", song());
    }

    @Test
    public void jokesFavouriteOpensThePlayerInItsList() {
        mother();
        openMenu(3, 2);
        // the app goes to the background as the player opens, before its ring is made
        ListView list = (ListView) view(R.id.lullaby_list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Running the pending transactions now attaches the player before the activity is paused,
        // stopped and brought back, the window the test aims at.
        main.getSupportFragmentManager().executePendingTransactions();
        mainController.pause().stop().start().resume();
        // Back returns from the player to the list, which must still show both rows.
        main.onBackPressed();
        idle();
        assertEquals(asList("Потешки", "Ладушки", "0:04", "Сорока-белобока", "0:04"), AppHost.visibleTexts(shown().getView()));
        // Marks the second row as favourite, then opens the favourites through the menu's counter
        // button.
        row(1).findViewById(R.id.heart_image_view).performClick();
        view(R.id.menu_favorits_button).performClick();
        idle();
        assertTrue(AppHost.visibleTexts(shown().getView()).contains("Сорока-белобока"));

        tapRow(R.id.favorites_list_view, 0);
        assertEquals("Сорока-белобока", song());
        // the next track is the next joke, not a lullaby
        idle(4100);
        // Past the end of the favourite, playback wraps to the first joke of the jokes list.
        assertEquals("Ладушки", song());
    }

    @Test
    public void musicShortTrackThenLeaveAndComeBack() throws Exception {
        // a first track shorter than a progress update
        String uri = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.audio_music_01;
        // Gives the first music track's resource URI a 900 ms duration and no preparation delay,
        // so Robolectric's player ends it before the first one-second progress update.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(900, 0));
        pregnantProfile(20);
        startMain();
        openMenu(3, 3);
        assertEquals(asList("Музыка", "Утренняя мелодия", "0:04", "Вечерняя мелодия", "0:04"), AppHost.visibleTexts(shown().getView()));
        tapRow(R.id.lullaby_list_view, 0);
        assertEquals("Утренняя мелодия", song());
        // One second passes the 900 ms end, so the second track is playing.
        idle(1000);
        assertEquals("Вечерняя мелодия", song());

        // the app goes to the background and comes back: stopped, a drag on the ring does nothing
        mainController.pause().stop();
        mainController.start().resume();
        idle();
        // Back in front, the player is stopped and its time reads 00:00.
        assertEquals("00:00 | 00:04", time());
        drag(90);
        idle();
        // While stopped, the ring stays at 0 even after a tap at 90 degrees.
        assertEquals(0, ring().getAngle());
        // Play/pause starts playback again, and one second of it shows 00:01.
        view(R.id.player_play_pause_view).performClick();
        play(1000);
        assertEquals("00:01 | 00:04", time());
    }
}
