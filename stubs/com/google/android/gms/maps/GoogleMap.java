// Stand-in for Google Maps (com.google.android.gms.maps, not served): keeps markers and camera, draws no map.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that keeps copies of the markers added and the last camera position, and shows them as
 * text in a plain view: the camera first, then one line per marker.
 */
public class GoogleMap {

	final LinearLayout view;
	private final TextView cameraLabel;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraUpdate camera;

	GoogleMap(Context context) {
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		cameraLabel = new TextView(context);
		view.addView(cameraLabel);
	}

	/**
	 * Returns nothing, unlike the Google Maps GoogleMap, which returns the added Marker; here the
	 * marker only becomes a text row.
	 */
	public void addMarker(MarkerOptions options) {
		MarkerOptions marker = new MarkerOptions().position(options.getPosition()).title(options.getTitle())
				.snippet(options.getSnippet());
		markers.add(marker);
		TextView row = new TextView(view.getContext());
		row.setText(marker.getTitle() + "\n" + marker.getSnippet());
		view.addView(row);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		cameraLabel.setText(String.valueOf(camera));
	}
}
