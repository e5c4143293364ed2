package ch.dorlevan.nxdroid.app.ui.map.cluster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Groups items whose points lie within one grid cell width of each other. Each item ends up in the
 * cluster whose center is nearest to it.
 */
public final class GridClusterAlgorithm implements com.google.maps.android.clustering.algo.Algorithm {

    /**
     * Shared with SingleItemCluster so item points and cluster centers are converted with the same
     * scale.
     */
    static final com.google.maps.android.projection.SphericalMercatorProjection pointConverter = new com.google.maps.android.projection.SphericalMercatorProjection(1d);
    private final Collection items = new ArrayList();
    private final com.google.maps.android.quadtree.PointQuadTree quadTree = new com.google.maps.android.quadtree.PointQuadTree();

    /**
     * Adds an item to the cluster algorithm.
     *
     * @param item item to add
     */
    @Override
    public void addItem(com.google.maps.android.clustering.ClusterItem item) {
        SingleItemCluster singleItem = new SingleItemCluster(item);
        // The item list and the quad tree are changed under one lock, so they always hold the same
        // items.
        synchronized (quadTree) {
            items.add(singleItem);
            quadTree.add(singleItem);
        }
    }

    /**
     * Adds a collection of items to the cluster algorithm.
     *
     * @param items items to add
     */
    @Override
    public void addItems(Collection items) {
        for (com.google.maps.android.clustering.ClusterItem item : (Collection<com.google.maps.android.clustering.ClusterItem>) items) {
            // Adds items one at a time; each addition takes the lock separately.
            addItem(item);
        }
    }

    /**
     * Removes all items from the cluster algorithm.
     */
    @Override
    public void clearItems() {
        synchronized (quadTree) {
            items.clear();
            quadTree.clear();
        }
    }

    @Override
    public Collection getItems() {
        // Returns a copy, so callers can iterate it while items are being added.
        Collection result = new ArrayList();
        synchronized (quadTree) {
            for (SingleItemCluster itemCluster : (Collection<SingleItemCluster>) items) {
                result.add(itemCluster.clusterItem);
            }
        }
        return result;
    }

    /**
     * Gets the clusters.
     *
     * @param zoom zoom level
     * @return single items and clusters of nearby items
     */
    @Override
    public Set getClusters(double zoom) {
        // search span for the integer part of the zoom level
        double tileSize = 100d / Math.pow(2d, (int) zoom) / 256d;
        // Only the integer part of the zoom counts. Zoom 5.7 gives 100 / 2^5 / 256 = 0.0122 as the
        // width of the square searched around each item, and each extra level halves it.
        return getClusteredItems(tileSize);
    }

    /**
     * Items are visited in insertion order. An item not yet visited either stays single or starts
     * a cluster at its own position.
     */
    private Set getClusteredItems(double tileSize) {
        Set visitedCandidates = new HashSet();
        Set results = new HashSet();
        Map distanceToCluster = new HashMap();
        Map itemToCluster = new HashMap();
        synchronized (quadTree) {
            for (SingleItemCluster candidate : (Collection<SingleItemCluster>) items) {
                if (visitedCandidates.contains(candidate)) {
                    // Candidate is already part of another cluster.
                    continue;
                }

                com.google.maps.android.geometry.Point searchPoint = candidate.getPoint();
                com.google.maps.android.geometry.Bounds bounds = getSearchBounds(searchPoint, tileSize);
                Collection clusterItems = quadTree.search(bounds);
                if (clusterItems.size() == 1) {
                    // Only the current marker is in range. Just add the single item to the results.
                    results.add(candidate);
                    visitedCandidates.add(candidate);
                    distanceToCluster.put(candidate, 0d);
                    continue;
                }
                // The cluster starts at the candidate's position, and its center then follows the
                // average of the items added.
                StaticCluster cluster = new StaticCluster(this, candidate.getPosition());
                results.add(cluster);

                for (SingleItemCluster clusterItem : (Collection<SingleItemCluster>) clusterItems) {
                    Double existingDistance = (Double) distanceToCluster.get(clusterItem);
                    com.google.maps.android.geometry.Point point = clusterItem.getPoint();
                    // Recomputed per item because the center moves with every item added to this
                    // cluster.
                    com.google.maps.android.geometry.Point center = pointConverter.toPoint(cluster.getPosition());
                    // Squared distance is enough to compare which cluster is closer, so no square
                    // root is taken.
                    double distance = (point.x - center.x) * (point.x - center.x)
                            + (point.y - center.y) * (point.y - center.y);
                    if (existingDistance != null) {
                        // Item already belongs to another cluster. Check if it's closer to this cluster.
                        if (existingDistance < distance) {
                            continue;
                        }
                        // Move item to the closer cluster.
                        ((StaticCluster) itemToCluster.get(clusterItem)).removeItem(clusterItem.clusterItem);
                    }
                    distanceToCluster.put(clusterItem, distance);
                    cluster.addItem(clusterItem.clusterItem);
                    itemToCluster.put(clusterItem, cluster);
                }
                // Every item in range is marked visited, including those that stayed with a closer
                // cluster, so none of them starts its own cluster.
                visitedCandidates.addAll(clusterItems);
            }
        }
        return results;
    }

    /**
     * Returns the square of side width centred on the point. Width 0.0122 around (0.5, 0.5) spans
     * 0.4939 to 0.5061 on both axes.
     */
    private com.google.maps.android.geometry.Bounds getSearchBounds(com.google.maps.android.geometry.Point point, double width) {

        double halfWidth = width / 2d;
        
        double minX = point.x - halfWidth;
        double maxX = point.x + halfWidth;
        double minY = point.y - halfWidth;
        double maxY = point.y + halfWidth;
        
        return new com.google.maps.android.geometry.Bounds(minX, maxX, minY, maxY);
    }
}
