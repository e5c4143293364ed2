// Stand-in for the maps clustering utilities' ClusterItem (obfuscated com.google.maps.android.a.b;
// the library is not in the build): b() getPosition.
package com.google.maps.android.a;

import com.google.android.gms.maps.model.LatLng;

public interface b_2 {
    LatLng b();
}
