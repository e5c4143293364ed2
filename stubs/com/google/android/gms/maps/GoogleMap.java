// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (the maps library does
// not run here): a map that draws nothing and keeps what is added to it in memory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        synchronized (tileOverlays) {
            tileOverlays.add(overlay);
        }
        return overlay;
    }
}
