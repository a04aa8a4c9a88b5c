/*
 * Robolectric base for scenario tests. Each test starts with AppHost.newProcess, usually builds a
 * profile on the User singleton, and passes the splash with startMain. It then drives the main
 * screen with openMenu, recreateMain and screenshots. startMain sets the controller and activity
 * fields and recreateMain replaces them, so startMain must run first. The idle helpers advance the
 * paused main looper, and that is what lets delayed posts and frames run.
 */
package ru.prirevex.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.activities.SplashActivity;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.HeadBreastGirthDynamicsInfo;
import ru.prirevex.android.bean.HeightWeightDynamicsInfo;
import ru.prirevex.android.bean.User;

/**
 * Base of the job tests: each test starts in a new process of the app; helpers set a profile as
 * the profile screen stores it, start the app from its launcher and open screens from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Kept so recreateMain can drive the lifecycle of the same activity; null until startMain.
     */
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    @Before
    public void startProcess() throws Exception {
        AppHost.newProcess();
    }

    /** Lets the main looper run what is due, plus the given time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets due work and a few display frames run. */
    protected static void idle() {
        // 100 ms covers about six of the 16 ms frames set in AppHost.
        idle(100);
    }

    /** Runs display frames one after another, so a layout that asks for the next frame gets it. */
    protected static void frames() {
        for (int i = 0; i < 10; i++)
            idle(16);
    }

    protected static long daysAgo(int days) {
        // 24L makes the product a long; in int, 25 days would already be 2,160,000,000 ms, above
        // Integer.MAX_VALUE.
        return System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
    }

    /** A pregnant user in the given week, as saved by the profile screen. */
    protected static User pregnantProfile(int week) {
        // Changes the User singleton that newProcess cleared, which is the profile the splash
        // checks in startMain.
        User user = User.getInstance();
        user.setDateOfInseption(week);
        user.setProfileInfo("Анна", "Иванова", birthDate(1992), "anna@example.ru", "Москва", true, 62.5f,
                new ArrayList<Child>());
        return user;
    }

    /** A mother with the given children, as saved by the profile screen. */
    protected static User motherProfile(Child... children) {
        User user = User.getInstance();
        ArrayList<Child> list = new ArrayList<Child>();
        for (Child child : children)
            list.add(child);
        // Not pregnant, weight 0, children kept in the given order.
        user.setProfileInfo("Мария", "Петрова", birthDate(1990), "maria@example.ru", "Москва", false, 0f, list);
        return user;
    }

    /** A child as the profile screen makes it: one growth entry at birth. */
    protected static Child child(String name, byte sex, long birthDate, float height, int weight) {
        TreeMap<Long, HeightWeightDynamicsInfo> growth = new TreeMap<Long, HeightWeightDynamicsInfo>();
        // Keyed by birth date, so the only growth entry is the birth measurement; the other two
        // dynamics maps start empty.
        growth.put(birthDate, new HeightWeightDynamicsInfo(height, weight));
        return new Child(name, sex, birthDate, height, weight, growth,
                new TreeMap<Long, HeadBreastGirthDynamicsInfo>(), new TreeMap<Long, Integer>());
    }

    private static long birthDate(int year) {
        Calendar cal = Calendar.getInstance();
        // Uses the default time zone, so the instant is local midnight of that fixed day in the
        // given year.
        cal.set(year, Calendar.MAY, 15, 0, 0, 0);
        return cal.getTimeInMillis();
    }

    /** Starts the app from its launcher and follows the splash to the main screen. */
    protected MainActivity startMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances exactly the splash delay so its Runnable runs; getNextStartedActivity then
        // returns the intent it started.
        idle(Constants.WM_SPLASH_SHOWING_TIME);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Fails when no profile was set first, because the splash then starts ProfileActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
        idle();
        return main;
    }

    /** The system makes the main screen anew from its saved state, as after a rotation. */
    protected void recreateMain() {
        Bundle state = new Bundle();
        // Lifecycle in the system's order: pause, save into the Bundle, stop, destroy.
        mainController.pause().saveInstanceState(state).stop().destroy();
        // setup(state) creates, starts, restores the state and resumes, so the fragments come back
        // from the bundle.
        mainController = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state);
        main = mainController.get();
        // Frames let the restored layout finish before the test looks at it.
        frames();
    }

    /** Taps a menu group, then (child >= 0) one of its entries; returns the shown fragment. */
    protected Fragment openMenu(int group, int child) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expand_list);
        // The menu is opened first so its list is laid out and getChildAt finds the entry's view.
        main.getSlidingMenu().showMenu();
        idle();
        // Clicking an expanded group would collapse it, hence the check.
        if (!list.isGroupExpanded(group)) {
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
            idle();
        }
        if (child >= 0) {
            int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
            // getChildAt counts only the visible children, so the flat position is shifted by the
            // first visible one.
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
            idle();
        }
        return shown();
    }

    protected Fragment shown() {
        // Pending transactions are run so a fragment just committed is the one found.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Draws the screen into target/screens/NAME.png and returns its visible texts. */
    protected List<String> screenshot(String name) throws Exception {
        return AppHost.screenshot(main, new File("target/screens/" + name + ".png"));
    }

    protected View view(int id) {
        return main.findViewById(id);
    }
}
