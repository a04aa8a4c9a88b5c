/*
 * Drives the places screen of the main activity under Robolectric with a simulated GPS position.
 * The @Before step enables the GPS provider, delivers one fix, sets up a pregnant profile and
 * starts the main activity, so every test begins on a located device. The first test goes through
 * the category filter, search, map and details, and checks that the wake lock is released once the
 * list screen is left. The second sends the saved state through a parcel, recreates the activity
 * in a new process and reads the place back from the details fragment's arguments.
 */
package ru.prirevex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.PowerManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPowerManager;

import ru.prirevex.android.AppHost;
import ru.prirevex.android.AppTestCase;
import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.Place;
import ru.prirevex.android.views.BuebchenActionBar;

public class PlacesTest extends AppTestCase {

    private ShadowLocationManager gps;

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The device knows where it is: GPS on, a fix near the centre of Moscow. */
    @Before
    public void locate() {
        // The order matters: the provider is enabled and a fix is delivered before startMain, so
        // the screen has a known position from its first start. All distances below are measured
        // from 55.7558, 37.6173.
        gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.simulateLocation(fix(55.7558, 37.6173));
        pregnantProfile(20);
        startMain();
    }

    /**
     * getChildAt counts only the views currently laid out, so it matches the adapter position only
     * while the list is scrolled to its top. idle(300) lets the work posted by the click run
     * before the caller reads the screen.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
        idle(300);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listByDistanceCategorySearchMapAndDetails() throws Exception {
        assertTrue(openMenu(4, -1) instanceof PlacesFragment);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        ListView categories = (ListView) view(R.id.places_categories_list_view);
        assertEquals(Arrays.asList("Все места", "Аптека", "Поликлиника", "Магазин"), AppHost.visibleTexts(categories));

        tap(categories, 1);
        ListView list = (ListView) view(R.id.places_list_view);
        // Worked distance for the first row: 55.764, 37.606 lies about 0.91 km north and 0.71 km
        // west of the fix, about 1.15 km in all, shown as 1 km. The nearer place comes first.
        assertEquals(Arrays.asList("1\n км", "Детская аптека на Тверской", "ул. Тверская, 12",
                "18\n км", "Аптека у парка", "ул. Московская, 5"), AppHost.visibleTexts(list));
        screenshot("places");

        BuebchenActionBar bar = (BuebchenActionBar) view(R.id.places_action_bar);
        bar.rightButton.performClick();
        // The query is in lower case while the title and address start with a capital, so this
        // passes only if the search ignores case. The three texts are a single row: distance,
        // title and address.
        bar.searchField.setText("тверская");
        bar.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(3, AppHost.visibleTexts(list).size());

        // the map gets a marker per listed place, then the user's location with the next fix
        view(R.id.places_map_button).performClick();
        idle(2000);
        gps.simulateLocation(fix(55.7600, 37.6200));
        idle(1000);
        List<String> map = AppHost.visibleTexts(view(R.id.places_map_view));
        assertEquals(2, map.size());
        assertTrue(map.get(0), map.get(0).endsWith("\n55.76000, 37.62000"));
        assertEquals("Детская аптека на Тверской\nул. Тверская, 12", map.get(1));
        // another category while the map shows: the markers follow the list
        tap(categories, 0);
        // With all categories the map holds the five places the reader returns plus the user's own
        // marker, six texts.
        assertEquals(6, AppHost.visibleTexts(view(R.id.places_map_view)).size());

        view(R.id.places_list_button).performClick();
        tap(list, 0);
        assertTrue(shown() instanceof PlaceDetailsFragment);
        idle(1000);
        assertEquals(Arrays.asList("О месте", "Аптека", "Москва, ул. Тверская, 12", "+7 495 000-00-01",
                "Детская аптека на Тверской", "55.76400, 37.60600 (zoom 16)", "Детская аптека на Тверской\nул. Тверская, 12"),
                AppHost.visibleTexts(shown().getView()));
        // Places is paused: the screen may dim again
        assertFalse(lock.isHeld());
    }

    @Test
    public void placeDetailsSurviveGoingToBackground() throws Exception {
        openMenu(4, -1);
        tap((ListView) view(R.id.places_list_view), 0);
        mainController.pause().stop();
        Bundle state = new Bundle();
        mainController.saveInstanceState(state);
        // the system keeps the saved state as a parcel while the process is gone
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(MainActivity.class.getClassLoader());
        mainController.destroy();

        AppHost.newProcess();
        main = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(restored).get();
        idle();
        Place place = (Place) main.getSupportFragmentManager().findFragmentByTag(PlaceDetailsFragment.class.getName())
                .getArguments().getSerializable("place");
        assertEquals("ул. Тверская, 12", place.address);
        assertEquals(55.764, place.location.getLatitude(), 1e-9);
        assertEquals(37.606, place.location.getLongitude(), 1e-9);
    }
}
