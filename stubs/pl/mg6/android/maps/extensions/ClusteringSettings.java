// Stand-in for android-maps-extensions (pl.mg6.android.maps.extensions, not served): clustering settings (kept, not applied).
package pl.mg6.android.maps.extensions;

public class ClusteringSettings {

	boolean enabled;

	public ClusteringSettings enabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}
}
