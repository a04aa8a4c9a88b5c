// Stand-in for android-maps-extensions (pl.mg6.android.maps.extensions, not served): a support Fragment holding a GoogleMap stand-in.
package pl.mg6.android.maps.extensions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null)
			map = new GoogleMap(getActivity());
		if (map.view.getParent() != null)
			((ViewGroup) map.view.getParent()).removeView(map.view);
		return map.view;
	}

	/** Null until the fragment's view has been created. */
	public GoogleMap getMap() {
		return map;
	}

	/** The same map as getMap. */
	public GoogleMap getExtendedMap() {
		return map;
	}
}
