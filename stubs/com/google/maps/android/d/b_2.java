// Stand-in for the maps clustering utilities' PointQuadTree.Item (obfuscated
// com.google.maps.android.d.b; the library is not in the build): d() getPoint.
package com.google.maps.android.d;

public interface b_2 {
    com.google.maps.android.b.b_2 d();
}
