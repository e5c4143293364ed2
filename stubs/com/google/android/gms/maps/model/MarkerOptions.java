// Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions (the maps
// library does not run here): what a marker is added to a map with. Under the obfuscated names the
// app calls: a(LatLng) position, a(BitmapDescriptor) icon, a(String) title, b(String) snippet.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    String snippet;

    public MarkerOptions() {
    }

    public MarkerOptions a(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions a(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions b(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
