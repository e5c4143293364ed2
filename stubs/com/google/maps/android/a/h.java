// Stand-in for the maps clustering utilities' OnClusterItemInfoWindowClickListener (obfuscated
// com.google.maps.android.a.h; the library is not in the build).
package com.google.maps.android.a;

public interface h {
    void a(b_2 item);
}
