// Stand-in for Google Play services' internal class com.google.android.gms.internal.os (obfuscated),
// only the type of a field of the stray ImageManager, which nothing uses.
package com.google.android.gms.internal;

public final class os {
    private os() {
    }
}
