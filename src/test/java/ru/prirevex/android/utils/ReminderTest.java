/*
 * Checks the reminder alarms the app sets from its notifications data. It covers which alarms are
 * scheduled for a pregnant profile at process start, which remain after the pregnancy week is
 * changed and saved in the profile screen, what a fired alarm posts and opens, and which
 * child-period reminders are left after switching to a mother with a newborn. Scheduled alarms are
 * compared as text, each trigger time printed as a Date with its type. They are checked against
 * lists built by expected for pregnancy weeks and by atTen for child periods.
 */
package ru.prirevex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.activities.ProfileActivity;
import ru.prirevex.android.activities.SplashActivity;
import ru.prirevex.android.bean.User;
import ru.prirevex.android.model.DataManager;

public class ReminderTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void comingEntriesAreRemindedAtTenAndOpenTheSplash() throws Exception {
        // a start of the app with a pregnant profile in week 10: weeks 12, 20, 30 and 36 are ahead
        pregnantProfile(10);
        AppHost.newProcess();
        assertEquals(expected(12, 20, 30, 36), scheduled());

        // saving week 25 in the profile sets them again
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        profile.findViewById(R.id.pregnancy_terms_button).performClick();
        idle();
        ListView weeks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row at position 25 of the weeks dialog is picked; after saving, only the week 30 and
        // week 36 reminders remain ahead.
        weeks.performItemClick(null, 25, 25);
        idle();
        profile.findViewById(R.id.profile_save_button).performClick();
        assertEquals(expected(30, 36), scheduled());

        // the first one fires: its text is posted; a tap opens the splash
        ScheduledAlarm first = shadowOf(alarms).getScheduledAlarms().get(0);
        // Sending the first scheduled PendingIntent does what the alarm would do. Its notification
        // carries the week 30 text, since weeks 12 and 20 are no longer scheduled.
        first.operation.send();
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("С 30 недель можно оформить отпуск по беременности и родам.",
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.app_name), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        posted.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());

        // a mother with a child born 20 days ago: only the child entries still ahead
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idle();
        profile.findViewById(R.id.button_newborn).performClick();
        ((EditText) profile.findViewById(R.id.next_child_name_edit_text)).setText("Мария");
        ((EditText) profile.findViewById(R.id.next_child_heigh_edit_text)).setText("51");
        ((EditText) profile.findViewById(R.id.next_child_weight_edit_text)).setText("3300");
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(daysAgo(20));
        profile.findViewById(R.id.next_child_birth_date_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        profile.findViewById(R.id.profile_save_button).performClick();
        List<String> ahead = new ArrayList<String>();
        // With the birth 20 days ago, period 1 began on the birth day and is dropped. Period 4
        // starts three weeks after birth, which is tomorrow, and is kept. The lists are compared
        // in order, so the alarms must come back in the order of the periods listed.
        for (int period : new int[] { 1, 4, 8, 13, 15, 18, 21 })
            if (atTen(period) > System.currentTimeMillis())
                ahead.add(new Date(atTen(period)) + " RTC_WAKEUP");
        assertEquals(ahead, scheduled());
        List<ScheduledAlarm> set = shadowOf(alarms).getScheduledAlarms();
        // The last alarm is the one for period 21; its text is the message extra of the intent
        // saved in its PendingIntent.
        assertEquals("Малышу год: осмотр специалистов и прививка против кори, краснухи и паротита.",
                shadowOf(set.get(set.size() - 1).operation).getSavedIntent().getStringExtra("message"));
    }

    /** The period's start day at 10:00, as the notifications data is read for the user. */
    private static long atTen(int period) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(DataManager.getStartDateForPeriod(period));
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 0);
        return day.getTimeInMillis();
    }

    /** Pregnancy weeks counted from the stored conception date, at 10:00 of the day. */
    private static List<String> expected(int... weeks) {
        List<String> times = new ArrayList<String>();
        for (int week : weeks) {
            Calendar day = Calendar.getInstance();
            // The conception time is cut to whole seconds and moved by the week's days (week 12 is
            // 84 days, or 7,257,600,000 ms). It is then cut to the start of its UTC day before the
            // local hour is set to 10.
            day.setTimeInMillis(User.getInstance().dateOfInseption / 1000 * 1000 + week * 7L * 86400000L);
            day.setTimeInMillis(day.getTimeInMillis() - day.getTimeInMillis() % 86400000L);
            day.set(Calendar.HOUR_OF_DAY, 10);
            times.add(day.getTime() + " RTC_WAKEUP");
        }
        return times;
    }

    private List<String> scheduled() {
        List<String> times = new ArrayList<String>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            times.add(new Date(alarm.getTriggerAtMs()) + (alarm.type == AlarmManager.RTC_WAKEUP ? " RTC_WAKEUP" : ""));
        return times;
    }
}
