// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (the maps library does
// not run here): the map's controls, as its options set them. The app makes one call, a getter
// whose result it does not use; which getter it was is not known for sure (here the zoom controls).
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMapOptions options;

    UiSettings(GoogleMapOptions options) {
        this.options = options;
    }

    public boolean isZoomControlsEnabled() {
        return options.zoomControlsEnabled;
    }
}
