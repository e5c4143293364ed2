package ch.dorlevan.nxdroid.app.ui.map.cluster;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Wraps a single item and presents it both as a cluster and as a quad tree item.
 */
final class SingleItemCluster implements com.google.maps.android.a.a_2, com.google.maps.android.d.b_2 {
    final com.google.maps.android.a.b_2 clusterItem;
    private final LatLng position;
    private final com.google.maps.android.b.b_2 point;
    private Set items;

    /**
     * No equals or hashCode is defined, so the algorithm's maps and sets match wrappers by
     * identity. Wrapping one item twice gives two entries.
     */
    SingleItemCluster(com.google.maps.android.a.b_2 clusterItem) {
        this.clusterItem = clusterItem;
        position = clusterItem.b();
        // Computed once here, so a later change to the item's position is not reflected.
        point = GridClusterAlgorithm.pointConverter.a(position);
        // An immutable one-element view of the wrapped item.
        items = Collections.singleton(this.clusterItem);
    }

    @Override
    public LatLng a() {
        return position;
    }

    @Override
    public Collection b() {
        return items;
    }

    @Override
    public int c() {
        // Always 1, whatever the wrapped item is.
        return 1;
    }

	@Override
	public com.google.maps.android.b.b_2 d() {
		return point;
	}
}
