/*
 * Tracks the mother's weight during pregnancy. At week 20 the registration weight of 62.5 kg is
 * the baseline. An entry of 64.3 kg shows a gain of 1,8 kg and is stored as the last of two
 * entries, read back in a new process. At week 42 the graph ends at week 40, so the baseline is
 * not plotted.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.User;

public class DynamicsMotherWeightFragmentTest extends DynamicsScreens {

    @Test
    public void weightGain() throws Exception {
        pregnantProfile(20); // 62.5 kg
        startMain();
        openMenu(2, 7);
        assertTrue(screenshot("mother-weight-open").contains("0,0 кг"));
        tapPlus(R.id.dynamics_mother_weight_action_bar);
        // The form has one field here, so null leaves the second field untouched.
        assertEquals("Заполните все поля", add("", null));
        assertEquals("Неверное значение", add("64,3", null));
        assertEquals(null, add("64.3", null));
        // 64.3 − 62.5 = 1.8 kg, shown with a comma.
        assertTrue(screenshot("mother-weight-added").contains("1,8 кг"));
        AppHost.newProcess();
        assertEquals(Float.valueOf(64.3f), User.getInstance().dynamicsMap.lastEntry().getValue());
        assertEquals(2, User.getInstance().dynamicsMap.size());
    }

    @Test
    public void weightAfterWeek40() throws Exception {
        // the graph ends at week 40; in week 42 the registration weight is not plotted
        pregnantProfile(42);
        startMain();
        openMenu(2, 7);
        List<String> texts = screenshot("mother-weight-week-42");
        assertTrue(texts.contains("40-я неделя"));
        assertFalse(texts.contains("0,0 кг"));
    }
}
