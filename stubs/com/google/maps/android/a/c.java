// Stand-in for the maps clustering utilities' ClusterManager (obfuscated com.google.maps.android.a.c;
// the library is not in the build). It keeps the items in its algorithm, and e() (cluster) groups
// them at the map camera's zoom and has the renderer draw the groups as markers; a zoom change of
// the camera groups them again. A tap on a marker or on its info window goes to the click listener
// of the cluster or item behind it. Under the obfuscated names the app calls: a(renderer)
// setRenderer, a(algorithm) setAlgorithm (the library's default algorithm is not stood in for; the
// app sets its own before adding items), a(item) addItem, d() clearItems, e() cluster, a(e), a(f),
// a(g), a(h) set the cluster-click, cluster-info-window-click, item-click and
// item-info-window-click listeners. It is the map's camera-change, marker-click and
// info-window-click listener.
package com.google.maps.android.a;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.Collections;

public class c implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {
    private final com.google.android.gms.maps.GoogleMap map;
    private com.google.maps.android.a.b.b_2 renderer;
    private com.google.maps.android.a.a.a_2 algorithm;
    private CameraPosition previousCamera;
    private e clusterClickListener;
    private f clusterInfoWindowClickListener;
    private g itemClickListener;
    private h itemInfoWindowClickListener;

    public c(Context context, com.google.android.gms.maps.GoogleMap map) {
        this.map = map;
        this.renderer = new com.google.maps.android.a.b.b_2(context, map, this);
    }

    public void a(com.google.maps.android.a.b.b_2 renderer) {
        this.renderer.onClustersChanged(Collections.emptySet());
        this.renderer = renderer;
        e();
    }

    /** The new algorithm takes over the items of the one before. */
    public void a(com.google.maps.android.a.a.a_2 algorithm) {
        if (this.algorithm != null) {
            algorithm.a(this.algorithm.b());
        }
        this.algorithm = algorithm;
        e();
    }

    public void a(b_2 item) {
        algorithm.a(item);
    }

    public void d() {
        algorithm.a();
    }

    public void e() {
        if (algorithm != null) {
            renderer.onClustersChanged(algorithm.a((double) map.getCameraPosition().zoom));
        }
    }

    public void a(e listener) {
        clusterClickListener = listener;
    }

    public void a(f listener) {
        clusterInfoWindowClickListener = listener;
    }

    public void a(g listener) {
        itemClickListener = listener;
    }

    public void a(h listener) {
        itemInfoWindowClickListener = listener;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (previousCamera == null || previousCamera.zoom != position.zoom) {
            previousCamera = position;
            e();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        a_2 cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.b(cluster);
        }
        b_2 item = renderer.getClusterItem(marker);
        return item != null && itemClickListener != null && itemClickListener.b(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        a_2 cluster = renderer.getCluster(marker);
        b_2 item = renderer.getClusterItem(marker);
        if (cluster != null && clusterInfoWindowClickListener != null) {
            clusterInfoWindowClickListener.a(cluster);
        } else if (item != null && itemInfoWindowClickListener != null) {
            itemInfoWindowClickListener.a(item);
        }
    }
}
