/*
 * Drives the calendar screens as a user would, once for a mother with a 20-day-old child and once
 * for a pregnancy at week 20. The helpers work as a chain. They find a shown event cell in the
 * sectioned list by its exact text. They read the cell's strike-through paint flag as the "done"
 * mark, open it by clicking its parent, and confirm it from the details screen, which must hand
 * back to the calendar. Day headers are rebuilt in UTC from period offsets, so a test can find a
 * day's section and check the rows right after it. Every UI step ends in idle() so posted work
 * runs before the next assertion.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.CalendarEvent;
import ru.prirevex.android.bean.Child;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.views.BuebchenActionBar;

/**
 * Native graphics give real text layouts, so tap() can turn a character offset into the pixel
 * position of a word.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest extends AppTestCase {

    /**
     * The Russian locale makes the month names match the app's section titles.
     */
    private static final Locale RU = new Locale("ru");

    /** A day's section title: the day the app files the date under (its UTC day). */
    private static String dayHeader(long date) {
        SimpleDateFormat format = new SimpleDateFormat("d MMMM yyyy", RU);
        // The UTC zone files a date by its UTC day. For example, 00:30 local time at UTC+3 is
        // 21:30 of the previous day in UTC, so the header shows the previous day.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static long weeksAfter(long date, int weeks) {
        // The default-zone calendar adds whole weeks of wall time. weeksAfter(birth, 3) is
        // therefore 21 days on, which can differ from 21 × 86,400,000 ms by an hour across a
        // daylight-saving change.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        cal.add(Calendar.WEEK_OF_YEAR, weeks);
        return cal.getTimeInMillis();
    }

    private List<String> calendarTexts() {
        // Texts come back in list order, so a header's index plus one is the first event row under
        // that day.
        return AppHost.visibleTexts(view(R.id.sectioned_calendar_list));
    }

    /** The calendar's shown event cell with this text. */
    private TextView event(String content) {
        // Only the attached child views are searched, so an event scrolled out of the list is not
        // found.
        ListView list = (ListView) view(R.id.sectioned_calendar_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View holder = list.getChildAt(i).findViewById(R.id.eventRow_itemHolder);
            // Rows without the item holder, such as day headers, are skipped.
            if (holder == null)
                continue;
            TextView text = (TextView) ((ViewGroup) holder).getChildAt(0).findViewById(R.id.calendar_event_content_text_view);
            // The cell must be shown and its text must match exactly; anything else falls through
            // to the AssertionError that names the missing text.
            if (text.isShown() && text.getText().toString().equals(content))
                return text;
        }
        throw new AssertionError("not shown: " + content);
    }

    private boolean struck(String content) {
        // A done event is drawn with the strike-through bit set in its paint flags; the bitwise
        // AND tests just that bit.
        return (event(content).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    private void open(String content) {
        ((View) event(content).getParent()).performClick();
        // Idling lets the details fragment replace the calendar before the caller checks it.
        idle();
    }

    private void markDone() {
        // This is a precondition: the details screen must be open. Its button marks the event done
        // and returns to the calendar, and both ends are asserted.
        assertEquals(CalendarDetailsFragment.class, shown().getClass());
        view(R.id.event_details_button).performClick();
        idle();
        assertEquals(CalendarFragment.class, shown().getClass());
    }

    /** A finger tap on the word in the text view. */
    private void tap(TextView view, String word) {
        // Adding one puts the touch one character inside the word, not on its boundary with the
        // character before. An absent word gives -1 + 1 = 0, which taps the first character.
        int offset = view.getText().toString().indexOf(word) + 1;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout coordinates are shifted by the total padding to become the view's own
        // coordinates; y is the middle of the word's line.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down at time 0 and up at 50 ms make a short press that reads as a tap on the span under
        // the finger.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void vaccinationScheduleDiseasePageAndDatedVaccinationStaysDone() throws Exception {
        // A birth 20 days ago puts the start of week 4 (birth plus 3 weeks, day 21) one day ahead,
        // so that vaccination is still to come.
        long birth = daysAgo(20);
        motherProfile(child("Маша", Child.GIRL, birth, 52f, 3400));
        startMain();
        assertEquals(VaccinationCalendarFragment.class, openMenu(2, 4).getClass());
        ListView schedule = (ListView) view(R.id.vaccination_calendar_list_view);
        // The schedule row carries non-breaking spaces and an arrow around the disease name.
        assertEquals("\u00a0Гепатит B\u00a0\u2197\u00a0 (вторая прививка)", AppHost.visibleTexts(schedule).get(2));

        // a disease name inside a sentence opens that disease's page
        tap((TextView) schedule.getChildAt(3).findViewById(R.id.vaccination_content_text_view), "коклюш");
        assertEquals(AboutDeseaseFragment.class, shown().getClass());
        List<String> page = AppHost.visibleTexts(shown().getView());
        assertTrue(page.get(1), page.get(1).startsWith("Коклюш\u00a0— инфекция дыхательных путей"));
        assertEquals("Подробнее о заболевании", page.get(2));
        main.onBackPressed();
        idle();
        assertEquals(VaccinationCalendarFragment.class, shown().getClass());

        // the calendar dates each coming vaccination by its period: the 4th week starts 3 weeks after birth
        openMenu(2, 5);
        List<String> texts = calendarTexts();
        String day = dayHeader(weeksAfter(birth, 3));
        int at = texts.indexOf(day);
        assertEquals(Arrays.asList(day, "Осмотр педиатра, невролога, хирурга и офтальмолога; УЗИ тазобедренных суставов",
                "Гепатит B (вторая прививка)"), texts.subList(at, at + 3));
        // The first hepatitis B shot falls within the first day of life, which has already passed,
        // so the calendar leaves it out.
        assertFalse(texts.contains("Гепатит B (первая прививка, в первые 24 часа жизни)"));
        open("Гепатит B (вторая прививка)");
        markDone();
        assertTrue(struck("Гепатит B (вторая прививка)"));
        // The exam filed on the same day stays unmarked, so marking touches only the opened event.
        assertFalse(struck(texts.get(at + 1)));

        // The done mark must survive destroying the activity and AppHost.newProcess(), so it is
        // read back from storage.
        mainController.pause().stop().destroy();
        AppHost.newProcess();
        startMain();
        openMenu(2, 5);
        assertTrue(struck("Гепатит B (вторая прививка)"));
    }

    @Test
    public void pregnancyEventsByDayMarkDoneAndOwnTask() throws Exception {
        pregnantProfile(20);
        startMain();
        assertEquals(CalendarFragment.class, openMenu(2, 5).getClass());
        long conception = User.getInstance().dateOfInseption;
        List<String> texts = calendarTexts();
        // Week 30 after conception is still ahead at week 20, so its two tasks are listed under
        // that day's header.
        int day = texts.indexOf(dayHeader(weeksAfter(conception, 30)));
        assertEquals(Arrays.asList("Записаться на курсы для будущих родителей", "Оформить отпуск по беременности и родам"),
                texts.subList(day + 1, day + 3));
        // The 19–21 week screening is already past at week 20 and is not listed.
        assertFalse(texts.contains("Второй скрининг: УЗИ (19–21 неделя)"));

        open("Глюкозотолерантный тест (24–28 недель)");
        assertTrue(AppHost.visibleTexts(shown().getView()).contains("Глюкозотолерантный тест (24–28 недель)"));
        markDone();
        assertTrue(struck("Глюкозотолерантный тест (24–28 недель)"));
        // turned, the calendar is made anew
        recreateMain();
        assertTrue(struck("Глюкозотолерантный тест (24–28 недель)"));

        // an own task: refused without a title, then filed under its day with its time
        ((BuebchenActionBar) view(R.id.calendar_action_bar)).rightButton.performClick();
        idle();
        // Confirming with an empty title must leave the add screen open and raise a toast.
        view(R.id.add_event_confirmation_button).performClick();
        idle();
        assertEquals("Введите название события", ShadowToast.getTextOfLatestToast());
        assertEquals(CalendarAddEventFragment.class, shown().getClass());
        ((EditText) view(R.id.event_content_view)).setText("Купить коляску");
        view(R.id.calendarEventDateWrapper).performClick();
        idle();
        Calendar picked = Calendar.getInstance();
        // Twenty-two days from today is 3 weeks and 1 day, so the task falls in pregnancy week 20
        // + 3 = 23.
        picked.add(Calendar.DAY_OF_MONTH, 22);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar's zero-based month is passed straight to the dialog, which uses the same
        // numbering.
        datePicker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        view(R.id.calendarEventTimeWrapper).performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(10, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        view(R.id.add_event_confirmation_button).performClick();
        idle();

        assertEquals(CalendarFragment.class, shown().getClass());
        CalendarEvent task = DataManager.getUserTasks().get(0);
        // stored with the pregnancy week of its own day, three weeks on
        assertEquals(23, task.period);
        texts = calendarTexts();
        // The task's stored date gives its UTC header, and the time row comes before the title
        // under it.
        day = texts.indexOf(dayHeader(task.date));
        assertEquals(Arrays.asList("10:30", "Купить коляску"), texts.subList(day + 1, day + 3));
        open("Купить коляску");
        List<String> details = AppHost.visibleTexts(shown().getView());
        assertTrue(details.toString(), details.containsAll(Arrays.asList(
                new SimpleDateFormat("dd MMMM yyyy", RU).format(picked.getTime()), "10:30", "Купить коляску", "Выполнено")));
    }
}
