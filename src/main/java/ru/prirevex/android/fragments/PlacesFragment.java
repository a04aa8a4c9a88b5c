/*
 * Shows places from the data layer either as a list or as clustered map markers, filtered by a
 * category picker and by keyword search, with distances measured from the user's location.
 * initView loads the category list and places, builds the list and the category picker, then
 * starts location listening. Each location fix from a listener or a last-known reading goes
 * through handleLocationChanged. That call forwards the fix to the map's location layer, centres
 * the camera once, refills each place's distance and re-sorts the list. The map is created lazily
 * on the first switch to map mode, and markers are set once it is ready. Location listeners and
 * the wake lock are released in onPause and taken again in onResume.
 */
package ru.prirevex.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;
import com.stanko.tools.Log;
import com.stanko.tools.SharedPrefsHelper;
import com.stanko.tools.ViewSizeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import pl.mg6.android.maps.extensions.ClusteringSettings;
import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MarkerOptions;
import pl.mg6.android.maps.extensions.SupportMapFragment;

import ru.prirevex.android.R;
import ru.prirevex.android.activities.MainActivity;
import ru.prirevex.android.bean.AudioFile;
import ru.prirevex.android.bean.Category;
import ru.prirevex.android.bean.Place;
import ru.prirevex.android.model.DataManager;
import ru.prirevex.android.model.SearchFragment;
import ru.prirevex.android.views.BuebchenActionBar;

public class PlacesFragment extends AbstractFragment implements SearchFragment,
		AdapterView.OnItemClickListener, View.OnClickListener,
		GoogleMap.OnInfoWindowClickListener, LocationSource {

	/**
	 * Bundle keys for the last known user location, which survives recreation of the fragment
	 * through onSaveInstanceState and onCreateView.
	 */
	private static final String WM_KEY_CURRENT_USER_LOCATION_LAT = "currentUserLocationLat";
	private static final String WM_KEY_CURRENT_USER_LOCATION_LON = "currentUserLocationLon";

	/**
	 * Preference key under which the chosen category id is stored, so the choice is restored by
	 * initData on a later visit.
	 */
	private static final String SELECTED_PLACES_CATEGORY_ID = "selectedPlacesCategoryId";

	/**
	 * Static, so the chosen category is shared by every instance of this fragment for the life of
	 * the process; null means no choice has been made yet, and 0 means all places.
	 */
	private static Integer selectedCategoryId;

	BuebchenActionBar actionBar;
	public RelativeLayout placesCategoriesContainer;

	private ArrayList<Category> categories;
	private ListView categoryListView;
	private CategoryListViewItemAdapter categoryAdapter;

	private Button contentListButton;
	private Button contentMapButton;

	/**
	 * Synthetic category with id 0 that stands for all places; it is placed at the top of the
	 * category list.
	 */
	private Category allPlacesCat;

	private PlacesListViewAdapter adapter;
	private ListView listView;
	/**
	 * Places currently listed and marked on the map; a category choice or a search replaces this
	 * list, and both adapters read it directly.
	 */
	protected ArrayList<Place> places;
	/**
	 * Maps each marker on the map to its place, so onInfoWindowClick can open the details of the
	 * tapped marker; it is cleared whenever markers are rebuilt.
	 */
	protected HashMap<Marker, Place> markers = new HashMap<Marker, Place>();

	/**
	 * Fixed Russian locale for lower-casing in search, so matching does not depend on the device
	 * locale.
	 */
	private final Locale locale = new Locale("ru");

	private View mapView;
	private SupportMapFragment mapFragment;
	protected GoogleMap mMap;
	private LocationManager mLocationManager;
	private boolean isGPSProviderEnabled;
	private boolean isNETProviderEnabled;

	/**
	 * Set when the system location settings screen was opened, so initializeGPS shows a plain
	 * warning instead of asking again.
	 */
	private boolean isGPSSettingsRequested;

	/**
	 * Guards initializeGPS so providers are set up once, and tells onPause and onResume that
	 * listeners and the wake lock may exist.
	 */
	private boolean isGPSWasSuccessfullyInintialized;

	private PowerManager.WakeLock pmWakeLock;

	private boolean isAskedForEnablingGPS;

	private GpsLocationListener gpsLocationListener;

	private NetworkLocationListener mNetworkLocationListener;

	/**
	 * Callback handed over by the map when it activates this location source; it is null while the
	 * map has deactivated it.
	 */
	private LocationSource.OnLocationChangedListener mListener;

	private LatLng currentUserLocation;

	/**
	 * Set after the camera is first moved to the user, so later fixes do not move the camera
	 * again.
	 */
	boolean isZoomedToUserLocation;

	/**
	 * Click handler for a heart button whose tag must hold an AudioFile; it flips that file's
	 * favourite state, swaps the icon between full and empty, and refreshes the favourites button
	 * text in MainActivity.
	 */
	View.OnClickListener likeButtonPressed = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ImageButton likeButton = (ImageButton) view;
			AudioFile song = (AudioFile) likeButton.getTag();
			song.changeFavoriteState();
			likeButton.setImageResource(song.isFavorite ? R.drawable.heart_blue
					: R.drawable.heart_blue_empty);
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.updateFavoritesButtonText();
		}
	};

	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The location is restored before the view is built, so initData can compute distances
		// right away.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(WM_KEY_CURRENT_USER_LOCATION_LAT)) {
				// Stored as floats by onSaveInstanceState, so the restored coordinates have float
				// precision only.
				double latitude = savedInstanceState
						.getFloat(WM_KEY_CURRENT_USER_LOCATION_LAT);
				double longitude = savedInstanceState
						.getFloat(WM_KEY_CURRENT_USER_LOCATION_LON);
				currentUserLocation = new LatLng(latitude, longitude);
			}
		}
		return getOnCreateView(inflater, R.layout.fragment_places);
	}

	/**
	 * Restores the stored category choice, loads the categories and the places for that choice,
	 * and fills in distances if a location is already known. When there are no categories, places
	 * becomes an empty list so the adapters still have something to read.
	 */
	private void initData() {
		Integer storedSelectedCategoryId = SharedPrefsHelper.getInteger(
				SELECTED_PLACES_CATEGORY_ID, null);
		if (storedSelectedCategoryId != null) {
			selectedCategoryId = storedSelectedCategoryId;
		}
		categories = DataManager.getPlacesCategoriesList();
		if (categories == null || categories.size() == 0) {
			places = new ArrayList<Place>();
			return;
		}
		allPlacesCat = new Category(0,
				getString(R.string.places_fragment_all_places_title));
		// The check relies on Category equality, so the all-places entry is not added twice when
		// DataManager hands back a list that already has it.
		if (!categories.contains(allPlacesCat)) {
			categories.add(0, allPlacesCat);
		}
		// Both null and 0 load all places through the id of the synthetic category, which is 0.
		if (selectedCategoryId == null || selectedCategoryId == 0) {
			places = DataManager.getPlacesByCategory(allPlacesCat.id);
		} else {
			places = DataManager.getPlacesByCategory(selectedCategoryId);
		}
		if (currentUserLocation != null) {
			updatePlacesDistance();
		}
	}

	@Override
	protected void initView() {
		// Data must be loaded before the adapters are built and before initializeGPS. A last-known
		// fix received there calls updatePlacesDistance, which walks the places list.
		initData();
		View view = getView();
		initActionBar(view);
		listView = (ListView) view.findViewById(R.id.places_list_view);
		adapter = new PlacesListViewAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		mapView = view.findViewById(R.id.places_map_view);

		contentListButton = (Button) view.findViewById(R.id.places_list_button);
		contentListButton.setOnClickListener(this);
		contentMapButton = (Button) view.findViewById(R.id.places_map_button);
		contentMapButton.setOnClickListener(this);
		// List mode is the initial state, and the selected state of the two buttons is what
		// switchToMapMode and switchToListMode check.
		contentListButton.setSelected(true);

		initializeGPS();
	}

	private void initActionBar(View view) {
		actionBar = (BuebchenActionBar) view
				.findViewById(R.id.places_action_bar);
		actionBar.setTitle(R.string.places_fragment_title);
		actionBar.setToggleButton(this);
		actionBar.setSearchButton(this);
		actionBar.setDropDownButton(this);

		placesCategoriesContainer = (RelativeLayout) view
				.findViewById(R.id.places_categories_list_container);

		categoryListView = (ListView) view
				.findViewById(R.id.places_categories_list_view);
		categoryAdapter = new CategoryListViewItemAdapter();
		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(this);

		// When a category was already chosen, the picker starts closed and the drop-down indicator
		// is shown unchecked.
		if (selectedCategoryId != null) {
			placesCategoriesContainer.setVisibility(View.GONE);
			actionBar.dropDownButton
					.setButtonDrawable(R.drawable.products_drop_down_menu_indicator);
			actionBar.dropDownButton.setChecked(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (currentUserLocation != null) {
			outState.putFloat(WM_KEY_CURRENT_USER_LOCATION_LAT,
					(float) currentUserLocation.latitude);
			outState.putFloat(WM_KEY_CURRENT_USER_LOCATION_LON,
					(float) currentUserLocation.longitude);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Finds the map fragment in the child fragment manager or adds a new one, then polls for the
	 * map to become ready; it does nothing once mMap is set.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			FragmentManager fm = getChildFragmentManager();
			mapFragment = (SupportMapFragment) fm
					.findFragmentById(R.id.places_map_view);
			if (mapFragment == null) {
				mapFragment = SupportMapFragment.newInstance();
				fm.beginTransaction()
						.replace(R.id.places_map_view, mapFragment).commit();
			}
			scheduleSetMapMarkers();
		}
	}

	protected int cnt;

	/**
	 * Checks every 777 ms whether the map is ready, then sets the markers. With cnt at 0 the check
	 * runs at most 8 times: runs with cnt 0 to 6 reschedule, and the run with cnt 7 does not. The
	 * last check comes about 6.2 seconds after the first call.
	 */
	private void scheduleSetMapMarkers() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mapFragment.getMap() == null) {
					if (cnt < 7) {
						scheduleSetMapMarkers();
					}
					cnt++;
				} else {
					setMapMarkers();
				}
			}
		}, 777);
	}

	/**
	 * Takes the extended map, makes this fragment its location source, and turns on marker
	 * clustering. It then rebuilds one marker per listed place, titled with the place title and
	 * with the address as snippet.
	 */
	private void setMapMarkers() {
		mMap = mapFragment.getExtendedMap();

		mMap.setLocationSource(this);
		mMap.setMyLocationEnabled(true);
		mMap.setOnInfoWindowClickListener(this);

		ClusteringSettings settings = new ClusteringSettings();
		settings.enabled(true);
		mMap.setClustering(settings);

		LatLng placeLatLng;
		// One options object is reused, since each addMarker call reads its current position,
		// title and snippet.
		MarkerOptions options = new MarkerOptions();
		// The markers show the places listed now: earlier ones are removed first, so the repeated
		// calls from setUpMapIfNeeded, switchToMapMode and a new category or search do not
		// duplicate them.
		if (mMap != null) {
			mMap.clear();
			markers.clear();
			for (Place place : places) {
				placeLatLng = new LatLng(place.location.getLatitude(),
						place.location.getLongitude());
				options.position(placeLatLng);
				options.title(place.title);
				options.snippet(place.address);
				Marker marker = mMap.addMarker(options);
				markers.put(marker, place);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View childView,
			int position, long id) {
		// A tap in the places list opens the details of that place, passed as a serializable
		// argument under the key "place".
		if (parentView == listView) {
			Place selectedPlace = places.get(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("place", selectedPlace);
			startFragment(new PlaceDetailsFragment(), bundle);
		} else if (parentView == categoryListView) {
			actionBar.dropDownButton
					.setButtonDrawable(R.drawable.products_drop_down_menu_indicator);
			placesCategoriesContainer.setVisibility(View.GONE);
			actionBar.dropDownButton.setChecked(false);

			// Positions index the categories list as the category adapter shows it.
			Category catToSort = categories.get(position);
			selectedCategoryId = catToSort.id;
			// The choice is persisted so initData restores it the next time the fragment is built.
			SharedPrefsHelper.save(getActivity(),
					SELECTED_PLACES_CATEGORY_ID, catToSort.id);
			// Choosing the all-places entry removes it from the picker, and choosing any other
			// category puts it back at the top. The entry therefore appears only while a single
			// category is shown.
			if (catToSort.id == 0) {
				categories.remove(allPlacesCat);
				places = DataManager.getPlacesByCategory(catToSort.id);
			} else {
				if (!categories.contains(allPlacesCat)) {
					categories.add(0, allPlacesCat);
				}
				places = DataManager.getPlacesByCategory(catToSort.id);
			}

			actionBar.dropDownButton.setChecked(false);
			actionBar.dropDownButton
					.setButtonDrawable(R.drawable.products_drop_down_menu_indicator);

			// Distances are refilled for the new list before the adapter refreshes, so the list
			// shows sorted distances at once.
			if (currentUserLocation != null) {
				updatePlacesDistance();
			}

			adapter.notifyDataSetChanged();
			// Markers are rebuilt only when the map already exists; otherwise they are set once
			// the map is first ready.
			if (mMap != null) setMapMarkers();
			categoryAdapter.notifyDataSetChanged();
			placesCategoriesContainer.setVisibility(View.GONE);
			actionBar.dropDownButton.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Action bar buttons also send clicks here; only the list and map buttons change anything.
		if (v != actionBar.rightButton) {
			if (v == contentListButton) {
				switchToListMode();
			} else if (v == contentMapButton) {
				switchToMapMode();
			}
		}
	}

	/**
	 * Shows the map and hides the list, creating the map on first use; the selected state of the
	 * map button makes repeated taps do nothing.
	 */
	public void switchToMapMode() {
		if (!contentMapButton.isSelected()) {
			contentMapButton.setSelected(true);
			contentListButton.setSelected(false);
			listView.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
			setUpMapIfNeeded();
			if (mMap == null) {
				// getExtendedMap may still give null while the map is loading, in which case the
				// poll started by setUpMapIfNeeded sets the markers later.
				mMap = mapFragment.getExtendedMap();
			}
			if (mMap != null) {
				scheduleSetMapMarkers();
			}
		}
	}

	/**
	 * Shows the list and hides the map; the map and its markers are kept for the next switch back.
	 */
	public void switchToListMode() {
		if (!contentListButton.isSelected()) {
			contentListButton.setSelected(true);
			contentMapButton.setSelected(false);
			listView.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);
		}
	}

	@Override
	public void performSearch(String keyWord) {
		keyWord = keyWord.toLowerCase(locale);
		ArrayList<Place> searchResult = new ArrayList<Place>();
		for (Place place : places) {
			if (place.address.toLowerCase(locale).contains(keyWord)
					|| place.city.toLowerCase(locale).contains(keyWord)
					|| place.contactPerson.toLowerCase(locale).contains(keyWord)
					|| place.phone.toLowerCase(locale).contains(keyWord)
					|| place.region.toLowerCase(locale).contains(keyWord)
					|| place.title.toLowerCase(locale).contains(keyWord)
					|| place.category.title.toLowerCase(locale).contains(
							keyWord)) {
				searchResult.add(place);
			}
		}
		// An empty result leaves the current list and markers as they were and only shows a short
		// message.
		if (searchResult.size() == 0) {
			// Display result empty message
			Toast.makeText(getActivity(),
					getString(R.string.search_result_empty), Toast.LENGTH_SHORT)
					.show();
		} else {
			places = searchResult;
			adapter.notifyDataSetChanged();
			if (mMap != null) setMapMarkers();
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Place selectedPlace = markers.get(marker);
		Bundle bundle = new Bundle();
		bundle.putSerializable("place", selectedPlace);
		startFragment(new PlaceDetailsFragment(), bundle);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void deactivate() {
		mListener = null;
	}

	@Override
	public void onPause() {
		// Listeners and the wake lock exist only after a successful initializeGPS, so nothing is
		// released before it.
		if (isGPSWasSuccessfullyInintialized) {
			if (isGPSProviderEnabled && gpsLocationListener != null) {
				mLocationManager.removeUpdates(gpsLocationListener);
			}
			if (isNETProviderEnabled && mNetworkLocationListener != null) {
				mLocationManager.removeUpdates(mNetworkLocationListener);
			}
			if (pmWakeLock != null) {
				pmWakeLock.release();
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The location layer is turned on again only when both the location manager and the map
		// exist.
		if (mLocationManager != null && mMap != null) {
			mMap.setMyLocationEnabled(true);
		}
		if (isGPSWasSuccessfullyInintialized) {
			// Starts polling for location changes
			if (isGPSProviderEnabled && gpsLocationListener != null) {
				// Updates come at most every 2000 ms and only after a move of at least 10 metres.
				// A listener is registered only for the provider that was set up in initializeGPS.
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 2000, 10,
						gpsLocationListener);
			}
			if (isNETProviderEnabled && mNetworkLocationListener != null) {
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 2000, 10,
						mNetworkLocationListener);
			}
			if (pmWakeLock != null) {
				pmWakeLock.acquire();
			}
		}
	}

	/**
	 * Obtains the location manager, applies the last known network and GPS fixes, and checks which
	 * providers are on. If neither is on, it either offers to open location settings or warns that
	 * location is still off. It then listens to GPS if that is on, otherwise to the network
	 * provider, and prepares a dim-screen wake lock.
	 */
	private void initializeGPS() {
		Log.w(this, "initializeGPS(): isGPSWasSuccessfullyInintialized: "
				+ isGPSWasSuccessfullyInintialized);
		if (!isGPSWasSuccessfullyInintialized) {

			// Gets a reference to the LocationManager object.
			if (mLocationManager == null) {
				mLocationManager = (LocationManager) getActivity()
						.getSystemService(Context.LOCATION_SERVICE);
			}
			if (mLocationManager == null) {
				AlertDialog.Builder msg = new AlertDialog.Builder(
						getActivity());
				msg.setTitle(getString(R.string.warning))
						.setMessage(
								getString(R.string.alert_gps_location_manager_failed))
						.setPositiveButton(getString(R.string.ok), null)
						.show();
			}

			// The network fix is applied first and the GPS fix second, so a GPS fix, when present,
			// overwrites the coarser network one.
			handleLocationChanged(mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			handleLocationChanged(mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER));

			isGPSProviderEnabled = checkGPSEnabled();
			isNETProviderEnabled = checkNETEnabled();

			if (!isGPSProviderEnabled && !isNETProviderEnabled) {
				// The user is offered the settings screen once; after that, or after the settings
				// screen was opened, only a warning is shown.
				if (!isGPSSettingsRequested && !isAskedForEnablingGPS) {
					isAskedForEnablingGPS = true;
					askForEnablingGPS();
				} else {
					AlertDialog.Builder msg = new AlertDialog.Builder(
							getActivity());
					msg.setTitle(getString(R.string.warning))
							.setMessage(
									getString(R.string.alert_gps_still_disabled))
							.setPositiveButton(getString(R.string.ok), null)
							.show();
				}
			}

			if (isGPSProviderEnabled || isNETProviderEnabled) {
				// Only one provider is listened to, and GPS is preferred over the network provider
				// when both are on.
				if (isGPSProviderEnabled) {
					if (gpsLocationListener == null) {
						gpsLocationListener = new GpsLocationListener();
					}
					// Request location updates
					mLocationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 2000, 10,
							gpsLocationListener);
				} else if (isNETProviderEnabled) {
					if (mNetworkLocationListener == null) {
						mNetworkLocationListener = new NetworkLocationListener();
					}
					mLocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 2000, 10,
							mNetworkLocationListener);
				}
				PowerManager pm = (PowerManager) getActivity()
						.getSystemService(Context.POWER_SERVICE);
				if (pm != null) {
					// The lock keeps the screen on at dim level while held and, through
					// ON_AFTER_RELEASE, keeps it lit a little longer after release; it is acquired
					// in onResume and released in onPause.
					pmWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
							getString(R.string.app_name));
				}
				// Marked only when a provider is on, so a later call to initView tries again while
				// both providers are off.
				isGPSWasSuccessfullyInintialized = true;
			}
		}
	}

	private void askForEnablingGPS() {
		AlertDialog.Builder msg = new AlertDialog
				.Builder(getActivity());
		msg.setTitle(getString(R.string.warning))
				.setMessage(getString(R.string.alert_gps_service_disabled))
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								showGPSOptions();
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								return;
							}
						}).show();
	}

	/**
	 * Opens the system location settings and records that it did, which changes what initializeGPS
	 * shows the next time both providers are off.
	 */
	private void showGPSOptions() {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		isGPSSettingsRequested = true;
		startActivity(gpsOptionsIntent);
	}

	/**
	 * Returns false when there is no location manager or the provider check throws, so a failed
	 * check counts as a disabled provider.
	 */
	private boolean checkGPSEnabled() {
		if (mLocationManager == null) {
			return false;
		}
		try {
			return mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}

	private boolean checkNETEnabled() {
		if (mLocationManager == null) {
			return false;
		}
		try {
			return mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}

	private void handleGPSStatusChange(String sProvider, int status,
			Bundle extras) {
		// No action currently
	}

	private void handleProviderStatus(String sProvider, boolean isEnabled) {
		// No action currently
	}

	/**
	 * Ignores null, which getLastKnownLocation gives when no fix is known. Otherwise it forwards
	 * the fix to the map's location layer, stores it as the current location, centres the camera
	 * once and refreshes distances.
	 */
	private void handleLocationChanged(Location newLocation) {
		Log.w(this, "handleLocationChanged()");
		if (newLocation != null) {
			Log.w(this, "handleLocationChanged() newLocation lat: "
					+ newLocation.getLatitude() + " lon: "
					+ newLocation.getLongitude());

			if (mListener != null) {
				mListener.onLocationChanged(newLocation);
			}
			currentUserLocation = new LatLng(newLocation.getLatitude(),
					newLocation.getLongitude());

			updateUserLocation();
			updatePlacesDistance();
		}
	}

	/**
	 * Moves the camera to the user at zoom level 10 the first time the map is available. While the
	 * map is null it retries every 777 ms.
	 */
	protected void updateUserLocation() {
		if (!isZoomedToUserLocation) {
			if (mMap != null) {
				isZoomedToUserLocation = true;
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						currentUserLocation, 10));
			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateUserLocation();
					}
				}, 777);
			}
		}
	}

	/**
	 * Sets each place's distance to the user in whole metres. distanceTo gives a float, so 1234.9
	 * metres becomes 1234. It then sorts the list by the natural ordering of Place and refreshes
	 * the list when its adapter exists.
	 */
	private void updatePlacesDistance() {
		Log.w(this, "updatePlacesDistance() lat: "
				+ currentUserLocation.latitude + " lon: "
				+ currentUserLocation.longitude);
		// A Location object with an empty provider is used only to call distanceTo from the
		// current coordinates.
		Location currLocation = new Location("");
		currLocation.setLatitude(currentUserLocation.latitude);
		currLocation.setLongitude(currentUserLocation.longitude);
		for (Place place : places) {
			place.distance = (int) currLocation.distanceTo(place.location);
		}
		Collections.sort(places);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adapter over the places list, showing distance, title and address, and reusing rows through
	 * their ViewHolder tag.
	 */
	final class PlacesListViewAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public PlacesListViewAdapter() {
			inflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return places.size();
		}

		@Override
		public Object getItem(int position) {
			return places.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder;
			Place place = places.get(position);
			if (convertView == null) {
				view = inflater.inflate(R.layout.fragment_places_list_item,
						null);

				TextView placeDistance = (TextView) view
						.findViewById(R.id.place_distance_text_view);
				// The distance column is one sixth of the fragment width, with integer division,
				// so 720 pixels gives 120.
				int targetWidth = MainActivity.fragmentViewWidth / 6;
				ViewSizeHelper.setWidth(placeDistance, targetWidth);

				TextView placeTitle = (TextView) view
						.findViewById(R.id.place_title_text_view);

				TextView placeAddress = (TextView) view
						.findViewById(R.id.place_address_text_view);

				viewHolder = new ViewHolder(placeDistance, placeTitle,
						placeAddress);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.placeDistance.setText(String.valueOf(place.getDistance()));
			viewHolder.placeTitle.setText(place.title);
			viewHolder.placeAddress.setText(place.address);

			return view;
		}
	};

	/**
	 * Holds the three text views of a place row so they are looked up only when a row is first
	 * inflated.
	 */
	private class ViewHolder {

		public ViewHolder(TextView placeDistance, TextView placeTitle,
				TextView placeAddress) {
			this.placeDistance = placeDistance;
			this.placeTitle = placeTitle;
			this.placeAddress = placeAddress;
		}

		public TextView placeDistance;
		public TextView placeTitle;
		public TextView placeAddress;

	}

	/**
	 * Adapter over the category list, showing each category title, with category ids as item ids.
	 */
	final class CategoryListViewItemAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public CategoryListViewItemAdapter() {
			inflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return categories.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			CategoryViewHolder viewHolder;
			Category category = categories.get(position);
			if (convertView == null) {
				view = inflater.inflate(R.layout.fragment_category_list_item,
						null);
				TextView categoryTitle = (TextView) view
						.findViewById(R.id.category_text_view);
				viewHolder = new CategoryViewHolder(categoryTitle);
				view.setTag(viewHolder);
			} else {
				viewHolder = (CategoryViewHolder) view.getTag();
			}
			viewHolder.categoryTitle.setText(category.title);
			return view;
		}
	};

	private static class CategoryViewHolder {
		public TextView categoryTitle;

		public CategoryViewHolder(TextView categoryTitle) {
			this.categoryTitle = categoryTitle;
		}
	}

	/**
	 * Passes GPS fixes to handleLocationChanged; status and provider changes go to handlers that
	 * do nothing.
	 */
	private final class GpsLocationListener implements LocationListener {

		/**
		 * The onLocationChanged method
		 * 
		 * @param location
		 *            is a location object containing coordinates
		 * @see android
		 *      .location.LocationListener#onLocationChanged(android.location
		 *      .Location)
		 */
		@Override
		public void onLocationChanged(Location location) {
			handleLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			handleGPSStatusChange(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			handleProviderStatus(provider, true);
		}

		@Override
		public void onProviderDisabled(String provider) {
			handleProviderStatus(provider, false);
		}
	}

	/**
	 * Same as the GPS listener but registered for the network provider, which is used only when
	 * GPS is off.
	 */
	private final class NetworkLocationListener implements LocationListener {

		/**
		 * The onLocationChanged method
		 * 
		 * @param location
		 *            is a location object containing coordinates
		 * @see android
		 *      .location.LocationListener#onLocationChanged(android.location
		 *      .Location)
		 */
		@Override
		public void onLocationChanged(Location location) {
			handleLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			handleGPSStatusChange(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			handleProviderStatus(provider, true);
		}

		@Override
		public void onProviderDisabled(String provider) {
			handleProviderStatus(provider, false);
		}
	}
}
