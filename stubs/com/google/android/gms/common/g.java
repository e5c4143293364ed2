// Stand-in for Google Play services' obfuscated com.google.android.gms.common.g, the
// GooglePlayServicesUtil (the app uses both names); a(ctx), isGooglePlayServicesAvailable, is
// GooglePlayServicesUtil's.
package com.google.android.gms.common;

public final class g extends GooglePlayServicesUtil {
    private g() {
    }
}
