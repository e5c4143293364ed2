// Stand-in for the maps clustering utilities' geometry Point (obfuscated com.google.maps.android.b.b;
// the library is not in the build): a is x, b is y.
package com.google.maps.android.b;

public class b_2 {
    public final double a;
    public final double b;

    public b_2(double x, double y) {
        this.a = x;
        this.b = y;
    }
}
