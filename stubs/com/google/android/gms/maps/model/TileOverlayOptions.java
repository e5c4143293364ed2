// Stand-in for Google Play services' com.google.android.gms.maps.model.TileOverlayOptions (the maps
// library does not run here): the settings a tile overlay is added to a map with.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
