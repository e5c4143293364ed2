// Stand-in for the maps clustering utilities' Cluster (obfuscated com.google.maps.android.a.a; the
// library is not in the build): a() getPosition, b() getItems (the ClusterItems), c() getSize.
package com.google.maps.android.a;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface a_2 {
    LatLng a();

    Collection b();

    int c();
}
