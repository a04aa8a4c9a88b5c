/*
 * Drives the main activity's sliding menu under Robolectric for a pregnant profile and a mother
 * profile, and checks which fragment each menu entry shows. Each test stores a profile first and
 * then calls startMain, so main and mainController exist before any view is looked up. assertOpens
 * is the shared check that an entry's fragment is shown and that the menu has closed. The mother
 * test goes on through the header buttons, the profile round trip started for a result, the
 * two-step back exit, and a restart that must bring back the last shown fragment.
 */
package ru.prirevex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.stanko.tools.SharedPrefsHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.fragments.*;

public class MainScreenTest extends AppTestCase {

    /**
     * Opens the entry at group and child, with child -1 for a group that has no children as the
     * calls below use it. It then checks three things: the fragment's class, that its view is on
     * screen, and that the menu closed after the choice. The group/child pair is the assertion
     * message, so a failure names the entry, for example 2/6.
     */
    private void assertOpens(int group, int child, Class<? extends Fragment> screen) {
        Fragment shown = openMenu(group, child);
        assertEquals(group + "/" + child, screen, shown.getClass());
        assertTrue(shown.getView().isShown());
        assertFalse(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pregnantMenuOpensItsScreens() throws Exception {
        pregnantProfile(32);
        startMain();
        // The menu has to be showing, with pending work run, before its rows are read as visible
        // texts.
        main.getSlidingMenu().showMenu();
        idle();
        screenshot("main-menu");
        List<String> menu = AppHost.visibleTexts(view(R.id.expand_list));
        // The pregnant menu has six top rows including the contractions timer; the mother menu in
        // the next test has five.
        assertEquals(6, menu.size());
        assertTrue(menu.contains("Таймер схваток"));

        // Child indices follow the same numbering as the mother menu: 2/5 and 2/6 open the
        // Calendar and Weekly screens in both tests, while 2/7, the mother's weight graph, is
        // checked only here.
        assertOpens(0, 0, MotherFragment.class);
        assertOpens(1, -1, BirthPainsTimerFragment.class);
        assertOpens(2, 5, CalendarFragment.class);
        assertOpens(2, 6, WeeklyFragment.class);
        assertOpens(2, 7, DynamicsMotherWeightFragment.class);
        assertOpens(3, 3, MusicFragment.class);
        assertOpens(3, 4, HoroscopeFragment.class);
        assertOpens(3, 5, PhotoAlbumFragment.class);
        assertOpens(4, -1, PlacesFragment.class);
        assertOpens(5, 0, ProductsFragment.class);
        assertOpens(5, 1, AboutBuebchenFragment.class);
        assertOpens(5, 2, FAQFragment.class);
        assertOpens(5, 3, ExpertQuestionFragment.class);
    }

    @Test
    public void motherMenuHeaderBackAndRestart() throws Exception {
        // Two children, born 100 and 800 days ago; the header then reads surname first, and the
        // favorites button carries no label.
        motherProfile(child("Маша", Child.GIRL, daysAgo(100), 52f, 3400), child("Петя", Child.BOY, daysAgo(800), 50f, 3600));
        startMain();
        main.getSlidingMenu().showMenu();
        idle();
        assertEquals(5, AppHost.visibleTexts(view(R.id.expand_list)).size());
        assertEquals("Петрова Мария", ((TextView) view(R.id.name_text_view)).getText().toString());
        assertEquals("", ((TextView) view(R.id.menu_favorits_button)).getText().toString());

        assertOpens(0, 1, ChildFragment.class);
        Class<?>[] progress = { DynamicsHeightWeightFragment.class, DynamicsBreastFeedingFragment.class,
                DynamicsGirthFragment.class, FeedingGrowthTableFragment.class, VaccinationCalendarFragment.class,
                CalendarFragment.class, WeeklyFragment.class };
        // An array index is the child index inside its group, so each array's order must match the
        // menu order; asSubclass narrows Class<?> to the type assertOpens takes.
        for (int i = 0; i < progress.length; i++)
            assertOpens(2, i, progress[i].asSubclass(Fragment.class));
        Class<?>[] media = { LullabyFragment.class, FairyTalesFragment.class, JokesFragment.class, MusicFragment.class };
        for (int i = 0; i < media.length; i++)
            assertOpens(3, i, media[i].asSubclass(Fragment.class));

        // The favorites and envelope buttons in the menu header replace the shown fragment
        // directly, without going through the expandable list.
        view(R.id.menu_favorits_button).performClick();
        idle();
        assertEquals(FavoritesFragment.class, shown().getClass());
        view(R.id.envelop_view).performClick();
        idle();
        assertEquals(MessagesFragment.class, shown().getClass());

        // the gear opens the profile; its result renames the header
        view(R.id.gearwheel_button).performClick();
        // The recorded request intent is kept and later handed to receiveResult, so main can match
        // the result to the request it started.
        Intent profile = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        User user = User.getInstance();
        // The User singleton is changed in place before the result arrives; on RESULT_OK the
        // header is read again and shows the new first name after the surname.
        user.setProfileInfo("Ольга", "Петрова", user.birthDate, user.eMail, user.city, false, 0f, user.children);
        shadowOf(main).receiveResult(profile, Activity.RESULT_OK, new Intent());
        assertEquals("Петрова Ольга", ((TextView) view(R.id.name_text_view)).getText().toString());

        // back: the menu, then a hint, and only a second press within 2 s exits
        assertOpens(0, 1, ChildFragment.class);
        // The first press with a fragment shown opens the menu; the second shows the exit hint
        // toast.
        main.onBackPressed();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_exit_msg), ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the 2 s window, so the next press counts as a first press again and must
        // not finish; only the press right after it finishes.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // The class name of the last shown fragment is kept under lastStartedFragment, which the
        // restart below depends on.
        assertEquals(ChildFragment.class.getName(), SharedPrefsHelper.getString("lastStartedFragment"));

        // the next start in the same process reopens that screen with its articles
        mainController.pause().stop().destroy();
        startMain();
        assertEquals(ChildFragment.class, shown().getClass());
        assertTrue(AppHost.visibleTexts(shown().getView()).contains("Малыш: 12 недель"));
    }
}
