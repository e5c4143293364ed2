// Stand-in for Google Play services' com.google.android.gms.maps.k, the obfuscated
// GoogleMap.InfoWindowAdapter (the maps library does not run here): a(marker) is getInfoWindow,
// the whole window, or null for the default frame around b(marker), getInfoContents, its contents.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.Marker;

public interface k {
    View a(Marker marker);

    View b(Marker marker);
}
