// Stand-in for the maps clustering utilities' DefaultClusterRenderer (obfuscated
// com.google.maps.android.a.b.b; the library is not in the build). For each new grouping it takes
// its old markers off the map and adds one marker per cluster that a(cluster)
// (shouldRenderAsCluster: more than four items) lets through, and one per item of the others;
// a(cluster, options) (onBeforeClusterRendered: an icon showing the count) and a(item, options)
// (onBeforeClusterItemRendered: nothing) fill in each marker's options first. It remembers the
// cluster or item behind each marker for the manager's click listeners.
package com.google.maps.android.a.b;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.a.a_2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class b_2 {
    private static final int MIN_CLUSTER_SIZE = 4;

    private final com.google.android.gms.maps.GoogleMap map;
    private final com.google.maps.android.ui.b_2 iconGenerator;
    private final Map<Marker, a_2> markerClusters = new HashMap<Marker, a_2>();
    private final Map<Marker, com.google.maps.android.a.b_2> markerItems = new HashMap<Marker, com.google.maps.android.a.b_2>();

    public b_2(Context context, com.google.android.gms.maps.GoogleMap map, com.google.maps.android.a.c clusterManager) {
        this.map = map;
        this.iconGenerator = new com.google.maps.android.ui.b_2(context);
    }

    protected boolean a(a_2 cluster) {
        return cluster.c() > MIN_CLUSTER_SIZE;
    }

    protected void a(a_2 cluster, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.a(String.valueOf(cluster.c()))));
    }

    protected void a(com.google.maps.android.a.b_2 item, MarkerOptions markerOptions) {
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
        for (a_2 cluster : (Set<a_2>) clusters) {
            if (a(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.a());
                a(cluster, options);
                markerClusters.put(map.addMarker(options), cluster);
            } else {
                for (com.google.maps.android.a.b_2 item : (Collection<com.google.maps.android.a.b_2>) cluster.b()) {
                    MarkerOptions options = new MarkerOptions().position(item.b());
                    a(item, options);
                    markerItems.put(map.addMarker(options), item);
                }
            }
        }
    }

    /** The cluster drawn as the marker, or null. */
    public a_2 getCluster(Marker marker) {
        return markerClusters.get(marker);
    }

    /** The item drawn as the marker, or null. */
    public com.google.maps.android.a.b_2 getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }
}
