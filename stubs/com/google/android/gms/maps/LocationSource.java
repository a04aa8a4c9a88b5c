// Stand-in for Google Maps (com.google.android.gms.maps, not served): a source of the map's own location.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	/** The map starts using this source and takes its fixes through the listener. */
	void activate(OnLocationChangedListener listener);

	void deactivate();
}
