// Stand-in for the maps clustering utilities' OnClusterInfoWindowClickListener (obfuscated
// com.google.maps.android.a.f; the library is not in the build).
package com.google.maps.android.a;

public interface f {
    void a(a_2 cluster);
}
