// Stand-in for Google Play services' com.google.android.gms.maps.ac, the obfuscated name of
// SupportMapFragment (the maps library does not run here). The app uses both names; every member
// is SupportMapFragment's.
package com.google.android.gms.maps;

public class ac extends SupportMapFragment {
}
