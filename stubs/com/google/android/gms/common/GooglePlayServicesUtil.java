// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (the app
// also uses the obfuscated name g, a subclass): a(ctx) is isGooglePlayServicesAvailable. The
// stand-ins of the services this app uses (maps, fused location on Android's LocationManager,
// analytics) all run here, so it reports them available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    GooglePlayServicesUtil() {
    }

    public static int a(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
