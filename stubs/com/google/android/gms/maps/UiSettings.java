// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (the maps library does
// not run here): the map's controls, as its options set them. The app makes one call, the
// no-argument a(), and does not use its result, so it is taken for a getter (which one is lost;
// here the zoom controls).
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMapOptions options;

    UiSettings(GoogleMapOptions options) {
        this.options = options;
    }

    public boolean a() {
        return options.zoomControlsEnabled;
    }
}
