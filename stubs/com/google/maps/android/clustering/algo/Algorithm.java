// Stand-in for the maps clustering utilities' com.google.maps.android.clustering.algo.Algorithm
// (the library is not in the build): addItem, addItems, clearItems, getItems, and getClusters(zoom),
// the clusters of the items at that camera zoom.
package com.google.maps.android.clustering.algo;

import com.google.maps.android.clustering.ClusterItem;

import java.util.Collection;
import java.util.Set;

public interface Algorithm {
    void addItem(ClusterItem item);

    void addItems(Collection items);

    void clearItems();

    Collection getItems();

    Set getClusters(double zoom);
}
