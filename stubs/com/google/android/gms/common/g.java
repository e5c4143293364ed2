// Stand-in for Google Play services' obfuscated com.google.android.gms.common.g
// (GooglePlayServicesUtil): a(ctx) is isGooglePlayServicesAvailable. The fused location stand-in
// in com.google.android.gms.location runs on Android's LocationManager, so it reports available.
package com.google.android.gms.common;

import android.content.Context;

public final class g {
    private g() {
    }

    public static int a(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
