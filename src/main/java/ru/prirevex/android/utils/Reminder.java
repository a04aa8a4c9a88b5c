/*
 * Rebuilds the alarm set from scratch. First it cancels every PendingIntent made earlier by
 * probing request codes from 0 upward. Then it reads the notification list and sets one RTC_WAKEUP
 * alarm per future entry of the user's app part. Request codes are numbered from 0 again, so the
 * next run's probe finds exactly these alarms.
 */
package ru.prirevex.android.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import ru.prirevex.android.bean.User;
import ru.prirevex.android.bean.WikiNotification;
import ru.prirevex.android.xml.NotificationReader;

/**
 * Schedules the notifications of assets/notifications.xml for the user's part of the app
 * (pregnancy or child) that are still ahead. Each fires AlarmBroadcastReceiver with the text under
 * "message".
 */
public class Reminder {

	private static final String NOTIFICATIONS_FILE = "notifications.xml";
	private static final String PREGNANCY = "pregnancy";
	private static final String CHILD = "child";

	public static void rescheduleNotifications(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// the alarms set before have request codes 0, 1, ...; each is cancelled with its intent
		PendingIntent earlier;
		// FLAG_NO_CREATE gives null once no intent with that code exists, which ends the loop. The
		// empty message does not matter, because extras are not part of PendingIntent matching.
		// Codes must stay contiguous, or alarms after a gap would never be cancelled.
		for (int i = 0; (earlier = getIntent(context, i, "", PendingIntent.FLAG_NO_CREATE)) != null; i++) {
			alarmManager.cancel(earlier);
			// Cancelling the PendingIntent itself is what makes the next FLAG_NO_CREATE lookup of
			// this code return null.
			earlier.cancel();
		}

		// With neither a pregnancy nor a child, the method ends here, after the cancelling,
		// leaving no alarms.
		User user = User.getInstance();
		// the child dates are counted from the youngest child
		if (!user.isPregnant && user.getYoungestChild() == null)
			return;
		ArrayList<WikiNotification> notifications = new NotificationReader(context, NOTIFICATIONS_FILE)
				.retrieveNotificationsList();
		// On a null list the old alarms stay cancelled and none are set.
		if (notifications == null)
			return;
		String appPart = user.isPregnant ? PREGNANCY : CHILD;
		long now = System.currentTimeMillis();
		int requestCode = 0;
		for (WikiNotification notification : notifications) {
			// Past dates are skipped and requestCode grows only for alarms that are set, so codes
			// run 0..n-1 without gaps. For example, three future matches among five entries get 0,
			// 1 and 2.
			if (appPart.equals(notification.appPart) && notification.date > now) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, notification.date,
						getIntent(context, requestCode++, notification.text, PendingIntent.FLAG_UPDATE_CURRENT));
			}
		}
	}

	private static PendingIntent getIntent(Context context, int requestCode, String message, int flags) {
		Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
		intent.putExtra("message", message);
		// Intents differing only in extras match, so the request code alone tells the alarms
		// apart. FLAG_UPDATE_CURRENT puts the new message into a reused one.
		return PendingIntent.getBroadcast(context, requestCode, intent, flags);
	}
}
