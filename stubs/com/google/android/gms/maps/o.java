// Stand-in for Google Play services' com.google.android.gms.maps.o, the obfuscated
// GoogleMap.OnMarkerClickListener (the maps library does not run here). Its method is named b here,
// because the clustering utilities' manager also implements m, whose a(Marker) returns nothing.
// True means the tap is handled; false lets the map show the marker's info window.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface o {
    boolean b(Marker marker);
}
