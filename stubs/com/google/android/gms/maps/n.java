// Stand-in for Google Play services' com.google.android.gms.maps.n, the obfuscated
// GoogleMap.OnMapClickListener (the maps library does not run here): told of a tap on the map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public interface n {
    void a(LatLng point);
}
