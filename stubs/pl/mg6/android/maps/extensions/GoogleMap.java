// Stand-in for android-maps-extensions (pl.mg6.android.maps.extensions, not served): keeps markers, camera and listeners, draws no map.
package pl.mg6.android.maps.extensions;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.LocationSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A map shown as a plain view: a line with the camera position and the user's location, then
 * one line per marker. Tapping a marker's line is a tap on its info window.
 */
public class GoogleMap {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	final LinearLayout view;
	private final TextView label;
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;
	private Location myLocation;
	private boolean myLocationEnabled;
	private LocationSource locationSource;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private ClusteringSettings clustering;

	private final LocationSource.OnLocationChangedListener locationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			myLocation = location;
			showState();
		}
	};

	GoogleMap(Context context) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		label = new TextView(context);
		view.addView(label);
	}

	/** While enabled, a location source set with setLocationSource is active. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled)
			return;
		myLocationEnabled = enabled;
		// With no source set, enabling does nothing here, whereas a real map then tracks the
		// location with its own built-in provider and draws it.
		if (locationSource != null) {
			if (enabled)
				locationSource.activate(locationListener);
			else
				locationSource.deactivate();
		}
	}

	/** The source of the user's location; activated (and the previous one deactivated) as a map does. */
	public void setLocationSource(LocationSource source) {
		if (myLocationEnabled && locationSource != null)
			locationSource.deactivate();
		locationSource = source;
		if (myLocationEnabled && source != null)
			source.activate(locationListener);
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	/** Kept; markers are listed, never clustered. */
	public void setClustering(ClusteringSettings settings) {
		clustering = settings;
	}

	/** Adds a marker with a copy of the options' present values. */
	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options);
		markers.add(marker);
		TextView row = new TextView(view.getContext());
		row.setText(marker.title + "\n" + marker.snippet);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInfoWindowClickListener != null)
					onInfoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		view.addView(row);
		return marker;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
		view.removeViews(1, view.getChildCount() - 1);
	}

	public void moveCamera(CameraUpdate update) {
		// The update is only kept and its text shown in the label; unlike a real map, the view
		// does not move to the new camera position.
		camera = update;
		showState();
	}

	private void showState() {
		String text = camera == null ? "" : camera.toString();
		if (myLocation != null)
			text += String.format(Locale.US, "\n%.5f, %.5f", myLocation.getLatitude(), myLocation.getLongitude());
		label.setText(text);
	}
}
