// Stand-in for Google Maps (com.google.android.gms.maps, not served): a camera position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

public class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/** Shown by the maps' plain views. */
	@Override
	public String toString() {
		return String.format(Locale.US, "%.5f, %.5f (zoom %.0f)", target.latitude, target.longitude, zoom);
	}
}
