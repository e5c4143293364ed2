// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptorFactory (the
// maps library does not run here; the obfuscated name b_2 is a subclass). Under the obfuscated
// names the app calls: a(int) fromResource, a(Bitmap) fromBitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
    BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor a(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor a(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap);
    }
}
