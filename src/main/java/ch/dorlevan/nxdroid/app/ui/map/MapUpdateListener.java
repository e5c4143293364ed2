/*
 * Tells the host whether every loaded feedback report had coordinates.
 */
package ch.dorlevan.nxdroid.app.ui.map;

public interface MapUpdateListener {
	public void onLocationsLoaded();
	public void onMissingLocations();
}
