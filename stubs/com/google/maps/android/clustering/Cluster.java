// Stand-in for the maps clustering utilities' com.google.maps.android.clustering.Cluster (the
// library is not in the build): getPosition, getItems (the ClusterItems), getSize.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster {
    LatLng getPosition();

    Collection getItems();

    int getSize();
}
