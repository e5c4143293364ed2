// Stand-in for Google Play services' com.google.android.gms.maps.l, the obfuscated
// GoogleMap.OnCameraChangeListener (the maps library does not run here): told of each camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface l {
    void a(CameraPosition position);
}
