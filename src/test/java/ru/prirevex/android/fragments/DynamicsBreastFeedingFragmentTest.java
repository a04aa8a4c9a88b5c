/*
 * Exercises feeding entries for the younger of two children, whose page the pager opens on (index
 * 1). Each feeding is a pair of weights, before and after, and the stored intake is after minus
 * before. A reversed pair must be refused. Entries older than a day drop out of the restored data,
 * and the day's total shows on the graph.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.User;

public class DynamicsBreastFeedingFragmentTest extends DynamicsScreens {

    @Test
    public void feedingsOfTheDay() throws Exception {
        motherProfile(child("Петя", Child.BOY, daysAgo(200), 50f, 3600), child("Маша", Child.GIRL, daysAgo(40), 52f, 3400));
        startMain();
        openMenu(2, 1);
        assertEquals(1, ((ViewPager) view(R.id.dynamics_feeding_items_pager)).getCurrentItem());
        Child masha = User.getInstance().children.get(1);

        tapPlus(R.id.dynamics_feeding_action_bar);
        pickDate(daysAgo(2));
        // 3600 − 3500 = 100 g, dated two days back, is accepted and is the only entry.
        assertEquals(null, add("3500", "3600"));
        assertEquals(1, masha.feedingDynamicsMap.size());

        // intake is after minus before and must be positive; feedings older than a day are dropped
        tapPlus(R.id.dynamics_feeding_action_bar);
        // 3500 − 3620 is negative, so the value is refused.
        assertEquals("Неверное значение", add("3620", "3500"));
        assertEquals(null, add("3500", "3620"));
        // The pause keeps the next feeding's time apart from the previous one.
        Thread.sleep(5);
        tapPlus(R.id.dynamics_feeding_action_bar);
        add("3600", "3700");
        // 3620 − 3500 = 120 and 3700 − 3600 = 100; the two-day-old 100 is gone after restoring,
        // leaving [120, 100].
        assertEquals(Arrays.asList(120, 100), new ArrayList<Integer>(User.getInstance().restoreChildrenData().get(1).feedingDynamicsMap.values()));
        // The day's total is 120 + 100 = 220 g.
        assertTrue(screenshot("feeding").contains("220 г"));

        // a feeding dated two days back: the graph shows the day from it on
        tapPlus(R.id.dynamics_feeding_action_bar);
        pickDate(daysAgo(2));
        add("3500", "3550");
        assertEquals(3, masha.feedingDynamicsMap.size());
        screenshot("feeding-earlier");
    }
}
