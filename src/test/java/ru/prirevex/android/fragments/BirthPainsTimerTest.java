/*
 * Walks the contractions timer through a stored session, a restart while a pain is running, the
 * journal list, deleting an entry and the final verdict. The session is held by DataManager and
 * written to SharedPrefsHelper under birthPainsSession. AppHost.newProcess between runs makes the
 * next start read that saved session back. Each step therefore depends on the state saved by the
 * one before it.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.stanko.tools.SharedPrefsHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.BirthPain;
import ru.prirevex.android.bean.BirthPainSession;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;

/** A phone held sideways, so that the journal's four rows scroll. */
@Config(qualifiers = "+land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BirthPainsTimerTest extends AppTestCase {

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tapTimer() {
        view(R.id.birth_pain_button).performClick();
        idle();
    }

    /**
     * List children are indexed from the first visible position, so subtracting
     * getFirstVisiblePosition turns a list position into a child index; after scrolling one row,
     * position 3 is child 2.
     */
    private List<String> row(ListView list, int position) {
        return AppHost.visibleTexts(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    @Test
    public void timesPainsKeepsSessionJournalDeletesAndVerdictAfterFour() throws Exception {
        pregnantProfile(32);
        // two pains timed before, 45 s each, 10 min apart, stored as the timer stores its session
        long first = System.currentTimeMillis() - 20 * 60000;
        BirthPainSession stored = DataManager.getBirthPainSession();
        stored.addBirthPain(new BirthPain(first, first + 45000));
        stored.addBirthPain(new BirthPain(first + 600000, first + 645000));
        DataManager.savePainsTimerState();
        AppHost.newProcess();

        startMain();
        assertEquals(BirthPainsTimerFragment.class, openMenu(1, -1).getClass());
        // The first tap starts a third pain and invites to finish it; the tap 300 ms later ends
        // it, and with three pains there is no verdict yet; the third tap starts the fourth pain.
        tapTimer();
        assertEquals(main.getString(R.string.birth_pains_invitation_finish), text(R.id.birth_pains_invitation_text_view));
        Thread.sleep(300);
        tapTimer();
        // three pains: too few for a verdict
        assertEquals(main.getString(R.string.birth_pains_invitation_start), text(R.id.birth_pains_invitation_text_view));
        tapTimer();

        // the fourth pain runs while the user leaves the screen and the app is restarted
        openMenu(0, 0);
        mainController.pause().stop().destroy();
        AppHost.newProcess();
        startMain();
        openMenu(1, -1);
        assertTrue(((CheckBox) view(R.id.birth_pain_button)).isChecked());
        assertEquals(main.getString(R.string.birth_pains_invitation_finish), text(R.id.birth_pains_invitation_text_view));

        ((BuebchenActionBar) view(R.id.birth_pains_action_bar)).rightButton.performClick();
        idle();
        assertEquals(BirthPainsJournalFragment.class, shown().getClass());
        ListView list = (ListView) view(R.id.birth_pains_journal_list_view);
        // Four rows: the two stored pains, the short third and the running fourth.
        assertEquals(4, list.getCount());
        // Texts 5 to 7 are the duration label, the duration and the interval label; the first row
        // has no interval value because no pain comes before it.
        assertEquals(Arrays.asList("Длительность", "00:00:45", "Интервал"), row(list, 0).subList(5, 8));
        assertEquals(Arrays.asList("Длительность", "00:00:45", "Интервал", "00:09:15"), row(list, 1).subList(5, 9));
        // The third pain lasted about 300 ms, which shows as 00:00:00.
        assertEquals("00:00:00", row(list, 2).get(6));

        // one row's pitch down (the first row leaves as the last comes in) and back up
        int step = list.getChildAt(1).getTop() + 1;
        list.scrollListBy(step);
        idle();
        // Text 0 of a row is its number, so the row now visible at the bottom is the fourth.
        assertEquals("4", row(list, 3).get(0));
        assertEquals("00:00:00", row(list, 3).get(4));
        list.scrollListBy(-step);
        idle();
        assertEquals(0, list.getFirstVisiblePosition());
        // Scrolled back, the first row is drawn again, and its interval field must be empty rather
        // than holding a value from a reused row view.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.birth_pain_interval_value_text)).getText().toString());

        // a long press on the third (mistaken) pain offers to delete it
        list.getChildAt(2).performLongClick();
        idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(Arrays.asList("Удалить"), AppHost.visibleTexts(menu));
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        // The delete leaves three rows, the former fourth moves to position 2, and the stored JSON
        // array shrinks to three at once.
        assertEquals(3, list.getCount());
        assertEquals("00:00:00", row(list, 2).get(4));
        assertEquals(3, new JSONArray(SharedPrefsHelper.getString("birthPainsSession")).length());

        // back on the timer the fourth pain ends and a fifth is timed: four pains of ~23 s on average,
        // ~6 min apart
        main.onBackPressed();
        idle();
        // The first tap ends the fourth pain, and the next two, 300 ms apart, time a fifth one, so
        // four pains remain after the delete.
        tapTimer();
        tapTimer();
        Thread.sleep(300);
        tapTimer();
        assertEquals(main.getString(R.string.birth_pains_type_true), text(R.id.birth_pains_invitation_text_view));
        assertEquals(main.getString(R.string.birth_pains_description_call_ambulance), text(R.id.birth_pains_description_text_view));
        // Once a verdict is given, the session is emptied.
        assertEquals(0, DataManager.getBirthPainSession().getSessionSize());
    }
}
