// Stand-in for Google Play services' com.google.android.gms.maps.model.c, the obfuscated
// CameraPosition.Builder (the maps library does not run here): a(LatLng) target, a(float) zoom,
// b(float) bearing, c(float) tilt (these two are guessed; the app sets both to 0), a() build.
package com.google.android.gms.maps.model;

public final class c {
    private LatLng target;
    private float zoom;
    private float tilt;
    private float bearing;

    public c() {
    }

    public c a(LatLng target) {
        this.target = target;
        return this;
    }

    public c a(float zoom) {
        this.zoom = zoom;
        return this;
    }

    public c b(float bearing) {
        this.bearing = bearing;
        return this;
    }

    public c c(float tilt) {
        this.tilt = tilt;
        return this;
    }

    public CameraPosition a() {
        return new CameraPosition(target, zoom, tilt, bearing);
    }
}
