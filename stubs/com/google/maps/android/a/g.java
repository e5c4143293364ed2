// Stand-in for the maps clustering utilities' OnClusterItemClickListener (obfuscated
// com.google.maps.android.a.g; the library is not in the build). Named b here, as its user also
// implements h, whose a(item) returns nothing. True means the tap is handled; false lets the map
// open the marker's info window.
package com.google.maps.android.a;

public interface g {
    boolean b(b_2 item);
}
