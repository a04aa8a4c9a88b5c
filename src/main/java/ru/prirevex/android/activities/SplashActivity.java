/*
 * Stores a random UUID under WM_KEY_UUID in shared preferences when none is there yet. It then
 * posts one delayed Runnable. The Runnable chooses the next screen from the User singleton's
 * profile state, starts it and finishes the splash.
 */
package ru.prirevex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.stanko.tools.SharedPrefsHelper;

import java.util.UUID;

import ru.prirevex.android.Constants;
import ru.prirevex.android.R;
import ru.prirevex.android.bean.User;

/**
 * Launcher: shows the splash, then opens MainActivity, or ProfileActivity on first launch (no
 * profile yet), and finishes. Also gives the device the id that APIHelper sends.
 */
public class SplashActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Only a missing value is replaced, so the same id is kept across launches.
		if (SharedPrefsHelper.getString(Constants.WM_KEY_UUID) == null)
			SharedPrefsHelper.save(Constants.WM_KEY_UUID, UUID.randomUUID().toString());

		// The Handler belongs to the looper of the thread running onCreate, the main thread, so
		// the Runnable runs there after WM_SPLASH_SHOWING_TIME.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent;
				if (User.getInstance().isProfileSet()) {
					intent = new Intent(SplashActivity.this, MainActivity.class);
				} else {
					intent = new Intent(SplashActivity.this, ProfileActivity.class);
					intent.putExtra(ProfileActivity.FIRST_LAUNCH_FLAG, true);
				}
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return to it.
				finish();
			}
		}, Constants.WM_SPLASH_SHOWING_TIME);
	}
}
