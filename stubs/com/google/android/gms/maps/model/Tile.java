// Stand-in for Google Play services' com.google.android.gms.maps.model.Tile (the maps library does
// not run here): one map tile image, width and height in pixels and its encoded (PNG) bytes.
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
