/*
 * Wraps one cluster item so GridClusterAlgorithm can store it in its quad tree and return it
 * directly as a cluster of size one when nothing lies near it.
 */
package ch.dorlevan.nxdroid.app.ui.map.cluster;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Wraps a single item and presents it both as a cluster and as a quad tree item.
 */
final class SingleItemCluster implements com.google.maps.android.clustering.Cluster, com.google.maps.android.quadtree.PointQuadTree.Item {
    final com.google.maps.android.clustering.ClusterItem clusterItem;
    private final LatLng position;
    private final com.google.maps.android.geometry.Point point;
    private Set items;

    SingleItemCluster(com.google.maps.android.clustering.ClusterItem clusterItem) {
        this.clusterItem = clusterItem;
        position = clusterItem.getPosition();
        // Position and projected point are computed once, with the algorithm's shared unit-scale
        // Mercator projection, so quad tree searches and distance checks reuse them.
        point = GridClusterAlgorithm.pointConverter.toPoint(position);
        items = Collections.singleton(this.clusterItem);
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public Collection getItems() {
        return items;
    }

    @Override
    public int getSize() {
        return 1;
    }

	@Override
	public com.google.maps.android.geometry.Point getPoint() {
		return point;
	}
}
