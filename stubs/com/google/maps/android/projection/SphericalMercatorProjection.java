// Stand-in for the maps clustering utilities' SphericalMercatorProjection, in
// com.google.maps.android.projection (the library is not in the build): toPoint is the Web Mercator
// position of a point on a square world worldWidth wide (x east, y south, both from 0).
package com.google.maps.android.projection;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geometry.Point;

public class SphericalMercatorProjection {
    private final double worldWidth;

    public SphericalMercatorProjection(double worldWidth) {
        this.worldWidth = worldWidth;
    }

    public Point toPoint(LatLng latLng) {
        double x = latLng.longitude / 360 + .5;
        double siny = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI) + .5;
        return new Point(x * worldWidth, y * worldWidth);
    }
}
