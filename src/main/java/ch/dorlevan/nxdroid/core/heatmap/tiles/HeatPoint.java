package ch.dorlevan.nxdroid.core.heatmap.tiles;

import android.graphics.Rect;

/// <summary> represents one heat point on the map. this is inserted into a tile when the tile is effected by the point </summary>
final class HeatPoint
{
    public Rect bounds; // square around the centre that holds the gradient
    /**
     * Centre in tile pixels. It can lie outside 0..255 when the circle only overlaps the tile.
     */
    public int x, y;
    public int radius;
    public int radiusSquared; // to save repeatedly squaring the radius!
    public float hue;
    public float saturation;
    public float brightness;
    public int weight;
}
