// Stand-in for android-maps-extensions (pl.mg6.android.maps.extensions, not served): a marker on the map stand-in.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.LatLng;

/** The values of its MarkerOptions at the time it was added. */
public class Marker {

	/**
	 * Fixed fields only, unlike the library's Marker, which can be read and changed after adding.
	 */
	final LatLng position;
	final String title;
	final String snippet;

	Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		snippet = options.snippet;
	}
}
