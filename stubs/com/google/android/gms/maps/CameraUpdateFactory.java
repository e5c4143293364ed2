// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (the maps
// library does not run here; the obfuscated name b_2 is a subclass). Under the obfuscated names the
// app calls: a(LatLng) newLatLng, a(LatLng, float) newLatLngZoom, a(CameraPosition)
// newCameraPosition.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
    CameraUpdateFactory() {
    }

    public static CameraUpdate a(LatLng latLng) {
        return new CameraUpdate(null, latLng, null);
    }

    public static CameraUpdate a(LatLng latLng, float zoom) {
        return new CameraUpdate(null, latLng, zoom);
    }

    public static CameraUpdate a(CameraPosition position) {
        return new CameraUpdate(position, null, null);
    }
}
