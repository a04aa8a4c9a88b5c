/*
 * Base activity that re-runs App.initHelpers each time it restarts after being stopped.
 */
package ru.prirevex.android.activities;

import android.app.Activity;

import ru.prirevex.android.App;

public class AbstractActivity extends Activity {

    @Override
    protected void onRestart() {
        super.onRestart();
        App.initHelpers(getApplicationContext());
    }
}
