// Stand-in for the maps clustering utilities' DefaultClusterRenderer, in
// com.google.maps.android.clustering.view (the library is not in the build). For each new grouping
// it takes its old markers off the map and adds one marker per cluster that shouldRenderAsCluster
// (more than four items) lets through, and one per item of the others; onBeforeClusterRendered (an
// icon showing the count) and onBeforeClusterItemRendered (nothing) fill in each marker's options
// first. It remembers the cluster or item behind each marker for the manager's click listeners.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer {
    private static final int MIN_CLUSTER_SIZE = 4;

    private final com.google.android.gms.maps.GoogleMap map;
    private final IconGenerator iconGenerator;
    private final Map<Marker, Cluster> markerClusters = new HashMap<Marker, Cluster>();
    private final Map<Marker, ClusterItem> markerItems = new HashMap<Marker, ClusterItem>();

    public DefaultClusterRenderer(Context context, com.google.android.gms.maps.GoogleMap map, ClusterManager clusterManager) {
        this.map = map;
        this.iconGenerator = new IconGenerator(context);
    }

    protected boolean shouldRenderAsCluster(Cluster cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    protected void onBeforeClusterRendered(Cluster cluster, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
    }

    protected void onBeforeClusterItemRendered(ClusterItem item, MarkerOptions markerOptions) {
    }

    public void onClustersChanged(Set clusters) {
        for (Marker marker : markerClusters.keySet()) {
            marker.remove();
        }
        for (Marker marker : markerItems.keySet()) {
            marker.remove();
        }
        markerClusters.clear();
        markerItems.clear();
        for (Cluster cluster : (Set<Cluster>) clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                markerClusters.put(map.addMarker(options), cluster);
            } else {
                for (ClusterItem item : (Collection<ClusterItem>) cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    markerItems.put(map.addMarker(options), item);
                }
            }
        }
    }

    /** The cluster drawn as the marker, or null. */
    public Cluster getCluster(Marker marker) {
        return markerClusters.get(marker);
    }

    /** The item drawn as the marker, or null. */
    public ClusterItem getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }
}
