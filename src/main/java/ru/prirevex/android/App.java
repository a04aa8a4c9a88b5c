/*
 * Sets up process-wide helpers when the application starts. onCreate gives the tracker this
 * context, then initHelpers stores the application context in a static field and initializes the
 * device, preferences, SD card, data and locale helpers before rescheduling reminders. The
 * activities shown call initHelpers again in onRestart, so each step in it can run many times per
 * process.
 */
package ru.prirevex.android;

import android.app.Application;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.stanko.tools.DeviceInfo;
import com.stanko.tools.LocaleHelper;
import com.stanko.tools.SDCardHelper;
import com.stanko.tools.SharedPrefsHelper;

import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.utils.Reminder;

public class App extends Application
{

    private static Context appContext;

    public static Context getAppContext()
    {
        return appContext;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        EasyTracker.getInstance().setContext(this);

        initHelpers(this);
    }

    public static void initHelpers(Context context)
    {
        // The application context is stored rather than the given one, so passing an activity
        // still leaves a process-wide context in the static field.
        appContext = context.getApplicationContext();

        DeviceInfo.init(appContext);
        SharedPrefsHelper.init(appContext, appContext.getString(R.string.sharedprefs_key));
        SDCardHelper.init(appContext);
        DataManager.init(appContext);
        LocaleHelper.setAppLocale(appContext, Constants.WM_DEFAULT_LOCALE);
        Reminder.rescheduleNotifications(appContext);

    }

}
