// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the
// stand-ins of the services this app uses (maps, fused location on Android's LocationManager,
// analytics) all run here, so isGooglePlayServicesAvailable reports them available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
