// Stand-in for Google Play services' com.google.android.gms.maps.model.TileOverlay (the maps
// library does not run here): a tile layer of a map. It keeps the tiles read from its provider in
// memory, as the map does, until clearTileCache drops them so they are asked for again.
package com.google.android.gms.maps.model;

import java.util.HashMap;
import java.util.Map;

public final class TileOverlay {
    private final TileProvider tileProvider;
    private final Map<String, Tile> tiles = new HashMap<String, Tile>();

    public TileOverlay(TileOverlayOptions options) {
        this.tileProvider = options.getTileProvider();
    }

    /**
     * The tile the map shows at x, y and zoom: the cached one, or else the provider's.
     */
    public synchronized Tile getTile(int x, int y, int zoom) {
        String key = x + "." + y + "." + zoom;
        Tile tile = tiles.get(key);
        if (tile == null && tileProvider != null) {
            tile = tileProvider.getTile(x, y, zoom);
            if (tile != null) {
                tiles.put(key, tile);
            }
        }
        return tile;
    }

    public synchronized void clearTileCache() {
        tiles.clear();
    }
}
