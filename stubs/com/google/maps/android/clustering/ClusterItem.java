// Stand-in for the maps clustering utilities' com.google.maps.android.clustering.ClusterItem (the
// library is not in the build): getPosition.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
