/*
 * Robolectric run that follows the launch chain. It starts from a fresh process and
 * SplashActivity. For up to five screens, it saves a numbered screenshot, prints the class name
 * and visible texts, and idles past the splash delay. It then builds whatever activity the current
 * one started, with that intent. The walk stops at the first screen that starts nothing.
 */
package ru.prirevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.prirevex.android.activities.SplashActivity;

/**
 * Starts the app as a launcher does (README: start command): SplashActivity, then each activity
 * it starts in turn. Saves a PNG of every screen reached under target/screens/ and prints its
 * texts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost.newProcess();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The cap of five ends a chain of screens that keep starting one another.
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            File png = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            System.out.println("== " + activity.getClass().getName() + " -> " + png);
            for (String text : AppHost.screenshot(activity, png))
                System.out.println("   " + text.replace('\n', ' '));
            // Waits the splash time plus 100 ms so the splash's delayed Runnable has run; every
            // other screen gets the same wait.
            shadowOf(Looper.getMainLooper()).idleFor(Constants.WM_SPLASH_SHOWING_TIME + 100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The next activity is built from the class named in the intent and gets that intent,
            // so its extras, such as the first-launch flag, reach it.
            activity = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
        }
    }
}
