/*
 * Shows one place passed in the "place" fragment argument: its category title, phone, city with
 * address, and title, plus a map. initView reads the argument and fills the views, then adds a
 * SupportMapFragment as a child if none exists. It polls that fragment until its map is available,
 * then drops a marker on the place and zooms to it. The map setup runs at most once per instance,
 * because it is skipped after mMap is set.
 */
package ru.prirevex.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import ru.prirevex.android.R;
import ru.prirevex.android.bean.Place;
import ru.prirevex.android.views.BuebchenActionBar;
import ru.prirevex.android.views.StyledBoldTextView;

public class PlaceDetailsFragment extends AbstractFragment implements View.OnClickListener {

	private Place place;

	protected GoogleMap mMap;
	/**
	 * Counts the polls that found no map yet; it is never reset.
	 */
	protected int cnt;
	private SupportMapFragment mapFragment;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getOnCreateView(inflater, R.layout.fragment_place_details);
	}

	private void initData() {
		Bundle args = getArguments();
		// Reads the Place stored as Serializable under "place"; the fragment must be created with
		// arguments holding it.
		place = (Place) args.getSerializable("place");
	}

	protected void initView() {
		initData();

		View view = this.getView();

		BuebchenActionBar actionBar = (BuebchenActionBar) view.findViewById(R.id.place_details_action_bar);
		actionBar.setBackButton(this);
		actionBar.disableRightButton();
		actionBar.setTitle(R.string.places_details_fragment_title);

		TextView placeTitle = (TextView) view.findViewById(R.id.place_details_title_text);
		placeTitle.setText(place.category.title);

		StyledBoldTextView phoneTextView = (StyledBoldTextView) view.findViewById(R.id.place_details_phone_view);
		phoneTextView.setText(place.phone);
		phoneTextView.setOnClickListener(this);

		TextView addressTextView = (TextView) view.findViewById(R.id.place_details_address_view);
		addressTextView.setText(place.city + ", " + place.address);

		TextView descriptionTextView = (TextView) view.findViewById(R.id.place_details_description_view);
		descriptionTextView.setText(place.title);

		setUpMap();
	}

	@Override
	public void onClick(View v) {

	}

	protected void setUpMap() {
		// mMap is assigned only in setMapMarkers, so once a map has been obtained, later calls do
		// nothing.
		if (mMap == null) {
			FragmentManager fm = getChildFragmentManager();
			mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.place_details_map_view);
			if (mapFragment == null) {
				mapFragment = SupportMapFragment.newInstance();
				fm.beginTransaction().replace(R.id.place_details_map_view, mapFragment).commit();
			}
			scheduleSetMapMarkers();
		}
	}

	/**
	 * Checks the map every 333 ms on the calling thread's looper. A null map reschedules the check
	 * while cnt is below 7, so at most 8 checks run, the last about 2.7 s after the first call,
	 * before it gives up silently.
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
		}, 333L);

	}

	/**
	 * Places one marker titled with the place title, with the address as its snippet, and moves
	 * the camera there at zoom level 16.
	 */
	private void setMapMarkers() {
		mMap = mapFragment.getMap();

		if (mMap != null) {

			if (place != null) {

				LatLng placeLatLng = new LatLng(place.location.getLatitude(), place.location.getLongitude());

				mMap.addMarker(new MarkerOptions().position(placeLatLng).title(place.title).snippet(place.address));

				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(placeLatLng, 16));
			}
		}

	}

}
