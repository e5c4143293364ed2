// Stand-in for the maps clustering utilities' geometry Bounds (obfuscated
// com.google.maps.android.b.a; the library is not in the build): an axis-aligned box, edges
// included.
package com.google.maps.android.b;

public class a_2 {
    public final double minX;
    public final double maxX;
    public final double minY;
    public final double maxY;

    public a_2(double minX, double maxX, double minY, double maxY) {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public boolean contains(double x, double y) {
        return minX <= x && x <= maxX && minY <= y && y <= maxY;
    }

    public boolean intersects(a_2 other) {
        return other.minX <= maxX && minX <= other.maxX && other.minY <= maxY && minY <= other.maxY;
    }
}
