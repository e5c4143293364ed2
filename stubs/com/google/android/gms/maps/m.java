// Stand-in for Google Play services' com.google.android.gms.maps.m, the obfuscated
// GoogleMap.OnInfoWindowClickListener (the maps library does not run here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;

public interface m {
    void a(Marker marker);
}
