// Stand-in for Google Play services' com.google.android.gms.maps.p, the obfuscated
// GoogleMap.OnMyLocationButtonClickListener (the maps library does not run here). True means the
// tap is handled; false lets the map move its camera to the user's location.
package com.google.android.gms.maps;

public interface p {
    boolean a();
}
