// Stand-in for Google Play services' obfuscated com.google.android.gms.maps.b, the
// CameraUpdateFactory (the maps library does not run here). The app uses both names; the static
// makers a(...) are CameraUpdateFactory's.
package com.google.android.gms.maps;

public final class b_2 extends CameraUpdateFactory {
    private b_2() {
    }
}
