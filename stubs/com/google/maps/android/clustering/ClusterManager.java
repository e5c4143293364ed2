// Stand-in for the maps clustering utilities' com.google.maps.android.clustering.ClusterManager and
// its click listener interfaces (the library is not in the build). It keeps the items in its
// algorithm, and cluster() groups them at the map camera's zoom and has the renderer draw the groups
// as markers; a zoom change of the camera groups them again. A tap on a marker or on its info window
// goes to the click listener of the cluster or item behind it. The library's default algorithm is
// not stood in for; the app sets its own with setAlgorithm before adding items. It is the map's
// camera-change, marker-click and info-window-click listener.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.Collections;

public class ClusterManager implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener {
    /** True means the tap is handled; false lets the map open the marker's info window. */
    public interface OnClusterClickListener {
        boolean onClusterClick(Cluster cluster);
    }

    public interface OnClusterInfoWindowClickListener {
        void onClusterInfoWindowClick(Cluster cluster);
    }

    /** True means the tap is handled; false lets the map open the marker's info window. */
    public interface OnClusterItemClickListener {
        boolean onClusterItemClick(ClusterItem item);
    }

    public interface OnClusterItemInfoWindowClickListener {
        void onClusterItemInfoWindowClick(ClusterItem item);
    }

    private final com.google.android.gms.maps.GoogleMap map;
    private DefaultClusterRenderer renderer;
    private Algorithm algorithm;
    private CameraPosition previousCamera;
    private OnClusterClickListener clusterClickListener;
    private OnClusterInfoWindowClickListener clusterInfoWindowClickListener;
    private OnClusterItemClickListener itemClickListener;
    private OnClusterItemInfoWindowClickListener itemInfoWindowClickListener;

    public ClusterManager(Context context, com.google.android.gms.maps.GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer renderer) {
        this.renderer.onClustersChanged(Collections.emptySet());
        this.renderer = renderer;
        cluster();
    }

    /** The new algorithm takes over the items of the one before. */
    public void setAlgorithm(Algorithm algorithm) {
        if (this.algorithm != null) {
            algorithm.addItems(this.algorithm.getItems());
        }
        this.algorithm = algorithm;
        cluster();
    }

    public void addItem(ClusterItem item) {
        algorithm.addItem(item);
    }

    public void clearItems() {
        algorithm.clearItems();
    }

    public void cluster() {
        if (algorithm != null) {
            renderer.onClustersChanged(algorithm.getClusters((double) map.getCameraPosition().zoom));
        }
    }

    public void setOnClusterClickListener(OnClusterClickListener listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener listener) {
        clusterInfoWindowClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener listener) {
        itemInfoWindowClickListener = listener;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (previousCamera == null || previousCamera.zoom != position.zoom) {
            previousCamera = position;
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        ClusterItem item = renderer.getClusterItem(marker);
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Cluster cluster = renderer.getCluster(marker);
        ClusterItem item = renderer.getClusterItem(marker);
        if (cluster != null && clusterInfoWindowClickListener != null) {
            clusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
        } else if (item != null && itemInfoWindowClickListener != null) {
            itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        }
    }
}
