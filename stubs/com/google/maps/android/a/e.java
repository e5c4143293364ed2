// Stand-in for the maps clustering utilities' OnClusterClickListener (obfuscated
// com.google.maps.android.a.e; the library is not in the build). Named b here, as its user also
// implements f, whose a(cluster) returns nothing. True means the tap is handled; false lets the map
// open the marker's info window.
package com.google.maps.android.a;

public interface e {
    boolean b(a_2 cluster);
}
