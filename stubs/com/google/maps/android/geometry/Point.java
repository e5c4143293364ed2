// Stand-in for the maps clustering utilities' com.google.maps.android.geometry.Point (the library
// is not in the build).
package com.google.maps.android.geometry;

public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
