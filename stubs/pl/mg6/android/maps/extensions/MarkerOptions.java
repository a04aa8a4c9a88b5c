// Stand-in for android-maps-extensions (pl.mg6.android.maps.extensions, not served): the values of a marker to add.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.LatLng;

public class MarkerOptions {

	LatLng position;
	String title;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}
}
