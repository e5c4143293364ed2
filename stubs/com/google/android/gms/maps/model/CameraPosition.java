// Stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition (the maps
// library does not run here): where the map's camera looks, its zoom, tilt and bearing. Its builder
// is the obfuscated class c.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
