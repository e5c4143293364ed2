/*
 * Holds a group of items built by GridClusterAlgorithm, which moves items in and out as it finds
 * closer clusters.
 */
package ch.dorlevan.nxdroid.app.ui.map.cluster;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A cluster whose center is the average position of its items, or the initial position when empty.
 */
final class StaticCluster implements com.google.maps.android.clustering.Cluster {
    private final LatLng initial;
    private final List items;
    final GridClusterAlgorithm algorithm;

    public StaticCluster(GridClusterAlgorithm algorithm, LatLng center) {
    	this.algorithm = algorithm;
        items = new ArrayList();
        initial = center;
    }

    public boolean addItem(com.google.maps.android.clustering.ClusterItem item) {
        return items.add(item);
    }

    /**
     * The centre is recomputed from the current items on every call, so it shifts as items are
     * added or removed; items at (10, 20) and (12, 24) give (11, 22).
     */
    @Override
    public LatLng getPosition() {
        double averageLat = 0, averageLng = 0;
        for (com.google.maps.android.clustering.ClusterItem item : (List<com.google.maps.android.clustering.ClusterItem>) items) {
            LatLng position = item.getPosition();
            averageLat += position.latitude;
            averageLng += position.longitude;
        }
        int size = items.size();
        if (size > 0) {
            return new LatLng(averageLat / size, averageLng / size);
        }
        return initial;
    }

    @Override
    public Collection getItems() {
        return items;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    public boolean removeItem(com.google.maps.android.clustering.ClusterItem item) {
        // Removes one matching item and reports whether it was present; the size and centre
        // reflect the change at once.
        return items.remove(item);
    }

    @Override
    public String toString() {
        // Debug text showing the starting position and the item count.
        return "CustomStaticCluster{" +
                "mInitial=" + initial +
                ", mItems.size=" + items.size() +
                '}';
    }
}
