/*
 * Covers height and weight entries per child. The pager opens on the last child in the profile.
 * Entries are validated for an empty field, a comma decimal and a date before birth, are stored
 * per child, and are plotted on a scrollable wheel graph that spans the first year. Further cases
 * cover "+" with no child, recreation with fresh Child objects, and restoring a child stored
 * without its birth height. The add-form steps come from DynamicsScreens.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.stanko.tools.SharedPrefsHelper;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.views.GraphWheelView;

public class DynamicsHeightWeightFragmentTest extends DynamicsScreens {

    @Test
    public void measurementsPerChild() throws Exception {
        // the older child is first in the profile; the screen opens on the youngest, page and graph alike
        motherProfile(child("Петя", Child.BOY, daysAgo(200), 50f, 3600), child("Маша", Child.GIRL, daysAgo(40), 52f, 3400));
        startMain();
        openMenu(2, 0);
        ViewPager pager = (ViewPager) view(R.id.activity_dynamics_items_pager);
        assertEquals(1, pager.getCurrentItem());
        // The younger child's birth weight of 3400 is the first plotted label.
        assertTrue(screenshot("height-weight-open").contains("3400.0 г"));
        Child masha = User.getInstance().children.get(1);

        tapPlus(R.id.dynamics_height_action_bar);
        assertEquals("Заполните все поля", add("", "55"));
        assertEquals("Неверное значение", add("4300", "55,5"));
        // Sixty days ago is before a birth 40 days ago, so the date is refused and only the birth
        // entry remains.
        pickDate(daysAgo(60));
        assertEquals("Неверная дата", add("4300", "55"));
        assertEquals(1, masha.heightDynamicsMap.size());
        pickDate(daysAgo(20));
        // Twenty days ago is after birth; this is the second entry.
        assertEquals(null, add("4300", "55"));
        tapPlus(R.id.dynamics_height_action_bar);
        add("5200", "58.5");

        assertEquals(DynamicsHeightWeightFragment.class, shown().getClass());
        List<String> texts = screenshot("height-weight-added");
        assertTrue(texts.contains("Вес: 5200 г, рост: 58,5 см"));
        assertTrue(texts.contains("5200.0 г") && texts.contains("58.5 см"));
        // The restored map holds the birth entry plus the two added, which makes 3.
        assertEquals(3, User.getInstance().restoreChildrenData().get(1).heightDynamicsMap.size());

        // let go near the start, the wheel settles on the first measurement
        GraphWheelView wheel = (GraphWheelView) view(R.id.heightWheelGraphView);
        // The wheel is scrolled 30 px; an up event with no down releases it there.
        wheel.scrollTo(30, 0);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        frames();
        assertEquals(0, wheel.getScrollX());

        // a swipe to the other child moves the graph and "+" with it
        pager.setCurrentItem(0);
        idle();
        assertTrue(screenshot("height-weight-swiped").contains("3600.0 г"));
        tapPlus(R.id.dynamics_height_action_bar);
        add("7800", "67");
        // The older child gets the new entry next to its birth entry (2), while the younger child
        // stays at 3.
        assertEquals(2, User.getInstance().children.get(0).heightDynamicsMap.size());
        assertEquals(3, masha.heightDynamicsMap.size());
    }

    @Test
    public void measurementAfterTheFirstYear() throws Exception {
        // the graph spans the first year; a later measurement is listed but not plotted
        motherProfile(child("Петя", Child.BOY, daysAgo(500), 50f, 3600));
        startMain();
        openMenu(2, 0);
        tapPlus(R.id.dynamics_height_action_bar);
        add("11000", "80");
        List<String> texts = screenshot("height-weight-after-year");
        assertTrue(texts.contains("Вес: 11000 г, рост: 80,0 см"));
        // The birth weight is still plotted.
        assertTrue(texts.contains("3600.0 г"));
        // turned, the page keeps its child
        recreateMain();
        assertTrue(AppHost.visibleTexts(shown().getView()).contains("Вес: 11000 г, рост: 80,0 см"));
        // a profile saved meanwhile holds new Child objects; the page still turns
        User.getInstance().children = new User(main).children;
        recreateMain();
        assertTrue(AppHost.visibleTexts(shown().getView()).contains("Петя"));
    }

    @Test
    public void plusWithoutChildrenOpensNoForm() {
        motherProfile(child("Петя", Child.BOY, daysAgo(200), 50f, 3600));
        startMain();
        int[][] screens = { { 0, R.id.dynamics_height_action_bar }, { 1, R.id.dynamics_feeding_action_bar },
                { 2, R.id.dynamics_girth_action_bar } };
        for (int[] screen : screens) {
            // This runs each round, so every screen starts without a child.
            motherProfile(); // stored mother mode without a child
            Class<?> opened = openMenu(2, screen[0]).getClass();
            tapPlus(screen[1]);
            // "+" with no child opens no form and leaves the same screen shown.
            assertEquals(opened, shown().getClass());
            // a child set in the profile meanwhile gets the screen's graph on return
            motherProfile(child("Петя", Child.BOY, daysAgo(200), 50f, 3600));
            // Restarting the stopped activity, rather than recreating it, must rebuild the screen
            // for the child now in the profile.
            mainController.pause().stop().restart().start().resume();
            idle();
            assertEquals(opened, shown().getClass());
            assertTrue(AppHost.visibleTexts(shown().getView()).contains("Петя"));
        }
    }

    @Test
    public void childStoredWithoutItsBirthHeightKeepsItsMeasurements() throws Exception {
        motherProfile(child("Петя", Child.BOY, daysAgo(200), 50f, 3600));
        SharedPreferences prefs = SharedPrefsHelper.getSharedPreferences();
        // The JSON array stored under "usersChildren" loses its birthHeight key and is committed
        // synchronously, so the new process reads the edited profile.
        JSONArray stored = new JSONArray(prefs.getString("usersChildren", null));
        stored.getJSONObject(0).remove("birthHeight");
        prefs.edit().putString("usersChildren", stored.toString()).commit();
        AppHost.newProcess();
        startMain();
        openMenu(2, 0);
        tapPlus(R.id.dynamics_height_action_bar);
        add("7800", "67");
        // The birth entry plus the added one make 2, even without a stored birth height.
        assertEquals(2, new User(main).restoreChildrenData().get(0).heightDynamicsMap.size());
    }
}
