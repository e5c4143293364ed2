// Stand-in for Google Play services' com.google.android.gms.maps.c, the obfuscated name of
// GoogleMap (the maps library does not run here). The app uses both names for the one map, so this
// is the map itself; every member is GoogleMap's.
package com.google.android.gms.maps;

import android.content.Context;

public class c extends GoogleMap {
    c(Context context, GoogleMapOptions options) {
        super(context, options);
    }
}
