// Stand-in for Google Play services' obfuscated com.google.android.gms.maps.model.b, the
// BitmapDescriptorFactory (the maps library does not run here). The app uses both names; the
// static makers a(...) are BitmapDescriptorFactory's.
package com.google.android.gms.maps.model;

public final class b_2 extends BitmapDescriptorFactory {
    private b_2() {
    }
}
