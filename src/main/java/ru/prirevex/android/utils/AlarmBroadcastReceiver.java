/*
 * Turns an alarm broadcast into a status-bar notification whose text is the intent's "message"
 * extra and which opens SplashActivity when tapped. The ID is fixed at 42, so each new alarm
 * replaces the previous notification rather than adding another. FLAG_AUTO_CANCEL removes it once
 * the user taps it.
 */
package ru.prirevex.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.SplashActivity;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    public static final String ONE_TIME = "onetime";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getExtras().getString("message");
        Log.i("Notification", message);

        Intent notificationIntent = new Intent(context, SplashActivity.class);
        PendingIntent detailsIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        NotificationManager nManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notif = new Notification(R.drawable.ic_launcher, context.getString(R.string.app_name), System.currentTimeMillis());
        String title = context.getString(R.string.app_name);

        notif.setLatestEventInfo(context, title, message, detailsIntent);
        // Alternating wait and vibrate times in milliseconds: wait 100, vibrate 250, wait 100,
        // vibrate 500.
        notif.vibrate = new long[]{100,250,100,500};

        int NOTIFICATION_ID = 42;
        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        nManager.notify(NOTIFICATION_ID, notif);
    }
}
