// Stand-in for the maps clustering utilities' SphericalMercatorProjection (obfuscated
// com.google.maps.android.c.b; the library is not in the build): a(latLng) is toPoint, the Web
// Mercator position of a point on a square world worldWidth wide (x east, y south, both from 0).
package com.google.maps.android.c;

import com.google.android.gms.maps.model.LatLng;

public class b_2 {
    private final double worldWidth;

    public b_2(double worldWidth) {
        this.worldWidth = worldWidth;
    }

    public com.google.maps.android.b.b_2 a(LatLng latLng) {
        double x = latLng.longitude / 360 + .5;
        double siny = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + .5;
        return new com.google.maps.android.b.b_2(x * worldWidth, y * worldWidth);
    }
}
