/*
 * Immutable tile address of x, y and zoom, with value equality over all three fields, for use as a
 * map key.
 */
package ch.dorlevan.nxdroid.core.geo;

import android.graphics.Point;

public final class TileCoord
{
    public final int tileX;
    public final int tileY;
    public final int zoom;
    
    public TileCoord(final int tileX, final int tileY, final int zoom) {
        super();
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoom = zoom;
    }
    
    public TileCoord(final Point point) {
        // Zoom 21 matches the 128 · 2^14 = 2^21 grid that TileMath.toPoint projects onto.
        this(point.x, point.y, 21);
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (o instanceof TileCoord) {
            final TileCoord tileCoord= (TileCoord)o;
            return tileCoord.tileX == this.tileX && tileCoord.tileY == this.tileY && tileCoord.zoom == this.zoom;
        }
        return false;
    }
    
    @Override
    public final int hashCode() {
        // Mixes all three fields; for example (1, 2, 3) gives ((1 + 497) · 71 + 2) · 71 + 3 =
        // 2510563.
        return ((this.tileX + 497) * 71 + this.tileY) * 71 + this.zoom;
    }
    
    @Override
    public final String toString() {
        return "(" + this.tileX + "," + this.tileY + "," + this.zoom + ")";
    }
}
