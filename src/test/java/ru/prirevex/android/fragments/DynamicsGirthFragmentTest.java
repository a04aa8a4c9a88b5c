/*
 * Adds a head and chest girth for the younger child and checks that they survive destroying the
 * activity and a new process. Input must use a decimal point, while the list row shows commas and
 * the graph labels keep points.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import java.util.List;

import org.junit.Test;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.Child;

public class DynamicsGirthFragmentTest extends DynamicsScreens {

    @Test
    public void girthsWithDecimalsStayAfterRestart() throws Exception {
        motherProfile(child("Петя", Child.BOY, daysAgo(200), 50f, 3600), child("Маша", Child.GIRL, daysAgo(40), 52f, 3400));
        startMain();
        openMenu(2, 2);
        assertEquals(1, ((ViewPager) view(R.id.activity_dynamics_girth_items_pager)).getCurrentItem());
        tapPlus(R.id.dynamics_girth_action_bar);
        // A comma decimal in the chest field is refused.
        assertEquals("Неверное значение", add("38.5", "36,7"));
        add("38.5", "36.7");
        List<String> texts = screenshot("girth");
        assertTrue(texts.contains("Маша") && texts.contains("Голова: 38,5 см, грудь: 36,7 см"));
        // Graph labels print the raw float with a point, unlike the list row.
        assertTrue(texts.contains("38.5 см") && texts.contains("36.7 см"));

        mainController.pause().stop().destroy();
        AppHost.newProcess();
        startMain();
        openMenu(2, 2);
        assertTrue(screenshot("girth-restarted").contains("Голова: 38,5 см, грудь: 36,7 см"));
    }
}
