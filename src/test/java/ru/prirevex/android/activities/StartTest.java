/*
 * Covers the two ways the app starts. With no stored profile, the splash screen waits out its
 * showing time and then hands over to the first-launch profile form. With a stored profile, the
 * main screen opens directly. Both tests also check the device id under WM_KEY_UUID: it is created
 * on a first start and left unchanged when one exists.
 */
package ru.prirevex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.stanko.tools.SharedPrefsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.Constants;
import ru.prirevex.android.R;

public class StartTest extends AppTestCase {

    @Test
    public void firstStartShowsSplashThenProfile() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("ru_RU", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.toString());
        assertFalse(SharedPrefsHelper.getString(Constants.WM_KEY_UUID).isEmpty());

        // 200 ms before the showing time the splash is still open; 300 ms more passes that time by
        // 100 ms, so the profile start is recorded and the splash is finishing.
        idle(Constants.WM_SPLASH_SHOWING_TIME - 200);
        assertFalse(splash.isFinishing());
        idle(300);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ProfileActivity.FIRST_LAUNCH_FLAG, false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startWithProfileOpensMainScreen() {
        pregnantProfile(12);
        SharedPrefsHelper.save(Constants.WM_KEY_UUID, "device-1");
        MainActivity main = startMain();
        assertEquals("device-1", SharedPrefsHelper.getString(Constants.WM_KEY_UUID));
        // No started activity means the main screen did not send the user on to the profile form.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Иванова Анна", ((TextView) main.findViewById(R.id.name_text_view)).getText().toString());
    }
}
