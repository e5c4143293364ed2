/*
 * Base for map cluster items that carry a time as well as a place. The constructor builds the
 * LatLng once from latitude and longitude, getPosition returns that same object, and subclasses
 * read timestamp directly.
 */
package ch.dorlevan.nxdroid.app.ui.map.cluster;

import com.google.android.gms.maps.model.LatLng;

public abstract class TimedClusterItem
    implements com.google.maps.android.clustering.ClusterItem {
  // ------------------------------------------- Attributes
  // ------------------------------------------
  protected LatLng position;

  protected long timestamp;

  // --------------------------------------- Constructors
  // ----------------------------------------
  public TimedClusterItem(final double latitude, final double longitude, final long timestamp) {
    position = new LatLng(latitude, longitude);
    this.timestamp = timestamp;
  }

  // --------------------------------------- Methods
  // -------------------------------------------
  @Override
  public LatLng getPosition() {
    return position;
  }
}
