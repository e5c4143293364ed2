// Stand-in for Google Play services' obfuscated com.google.android.gms.common.images.b, only the
// type of a field of the stray ImageManager, which nothing uses.
package com.google.android.gms.common.images;

final class b_2 {
    private b_2() {
    }
}
