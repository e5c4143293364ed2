// Stand-in for Google Play services' com.google.android.gms.maps.model.TileProvider (the maps
// library does not run here): supplies the tile image for tile x, y at a zoom level, or null.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
