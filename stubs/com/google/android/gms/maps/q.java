// Stand-in for Google Play services' com.google.android.gms.maps.q, the obfuscated
// GoogleMap.OnMyLocationChangeListener (the maps library does not run here): told of each fix of
// the my-location layer.
package com.google.android.gms.maps;

import android.location.Location;

public interface q {
    void a(Location location);
}
