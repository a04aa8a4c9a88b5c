/*
 * Checks the period arithmetic in DataManager for a mother whose only child was born 20 days ago:
 * where each period starts and which period a given date falls in.
 */
package ru.prirevex.android.model;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.bean.Child;

/** The child's period rules behind the calendar's and the vaccinations' dates and an own task's period. */
public class PeriodDatesTest extends AppTestCase {

    private static long after(long date, int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        cal.add(field, amount);
        return cal.getTimeInMillis();
    }

    private static long day(long date) {
        // Cuts to the start of the UTC day by dropping the remainder over whole 86,400,000 ms
        // days; the local time zone plays no part.
        return date - date % (24L * 60 * 60 * 1000);
    }

    @Test
    public void childPeriodsStartByWeeksThenMonthsAndDatesFallInTheirPeriod() {
        long birth = daysAgo(20);
        motherProfile(child("Маша", Child.GIRL, birth, 52f, 3400));

        // period p <= 12 is the p-th week of life, later ones the (p - 9)-th month
        assertEquals(birth, DataManager.getStartDateForPeriod(0));
        assertEquals(day(birth), DataManager.getStartDateForPeriod(1));
        // For p from 1 up to 12, period p starts p - 1 weeks after the birth day, so period 4
        // starts three weeks after birth. Period 13 starts three months after birth.
        assertEquals(day(after(birth, Calendar.WEEK_OF_YEAR, 3)), DataManager.getStartDateForPeriod(4));
        assertEquals(day(after(birth, Calendar.MONTH, 3)), DataManager.getStartDateForPeriod(13));

        // the period at a date: whole weeks of age (at least 1) up to 12, then months + 9, at most 21
        assertEquals(2, DataManager.getCurrentPeriod());
        assertEquals(1, DataManager.getPeriodForDate(after(birth, Calendar.DAY_OF_MONTH, 6)));
        assertEquals(7, DataManager.getPeriodForDate(after(birth, Calendar.DAY_OF_MONTH, 7 * 7 + 1)));
        assertEquals(14, DataManager.getPeriodForDate(after(birth, Calendar.DAY_OF_MONTH, 5 * 31)));
        assertEquals(21, DataManager.getPeriodForDate(after(birth, Calendar.YEAR, 2)));
    }
}
