// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (the maps library does
// not run here; the app also uses the obfuscated name c, a subclass). A map that draws nothing: it
// keeps its markers, tile overlays, camera and info window in memory, hands camera moves, taps and
// info-window requests to the listeners the app registers, and while its my-location layer is on
// it takes fixes from Android's LocationManager. Under the obfuscated names the app calls:
// a(CameraUpdate) moveCamera, b(CameraUpdate) animateCamera, c() clear, d() getMyLocation,
// e() getUiSettings, a(boolean) setMyLocationEnabled, a(MarkerOptions) addMarker,
// a(k) setInfoWindowAdapter, and a(l), a(m), a(n), a(o), a(p), a(q) set the camera-change,
// info-window-click, map-click, marker-click, my-location-button and my-location-change listeners.
// tap(..), tapMarker, tapInfoWindow and tapMyLocationButton stand for the user's touches.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    /** The real name of the info window adapter, k. */
    public interface InfoWindowAdapter extends k {
    }

    private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final Context context;
    private final UiSettings uiSettings;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final android.location.LocationListener locationForwarder = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocationChanged(location);
        }
    };
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2.0f, 0, 0);
    private boolean myLocationEnabled;
    private Location myLocation;
    private Marker infoWindowMarker;
    private View infoWindow;

    private k infoWindowAdapter;
    private l cameraChangeListener;
    private m infoWindowClickListener;
    private n mapClickListener;
    private o markerClickListener;
    private p myLocationButtonClickListener;
    private q myLocationChangeListener;

    public GoogleMap(Context context, GoogleMapOptions options) {
        this.context = context;
        this.uiSettings = new UiSettings(options != null ? options : new GoogleMapOptions());
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options);
        synchronized (tileOverlays) {
            tileOverlays.add(overlay);
        }
        return overlay;
    }

    public final Marker a(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker and tile overlay and closes the info window. */
    public final void c() {
        markers.clear();
        synchronized (tileOverlays) {
            tileOverlays.clear();
        }
        infoWindowMarker = null;
        infoWindow = null;
    }

    public final void a(CameraUpdate update) {
        camera = update.applyTo(camera);
        if (cameraChangeListener != null) {
            cameraChangeListener.a(camera);
        }
    }

    /** Nothing is drawn, so the animated move ends at once. */
    public final void b(CameraUpdate update) {
        a(update);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final UiSettings e() {
        return uiSettings;
    }

    /**
     * The my-location layer. On, it asks every enabled location provider for fixes and first
     * reports the newest fix known; off, it stops them.
     */
    public final void a(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!enabled) {
            lm.removeUpdates(locationForwarder);
            return;
        }
        Location newest = null;
        for (String provider : lm.getProviders(true)) {
            lm.requestLocationUpdates(provider, 1000L, 0f, locationForwarder, Looper.getMainLooper());
            Location last = lm.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        if (newest != null) {
            final Location first = newest;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    myLocationChanged(first);
                }
            });
        }
    }

    private void myLocationChanged(Location location) {
        if (!myLocationEnabled) {
            return;
        }
        myLocation = location;
        if (myLocationChangeListener != null) {
            myLocationChangeListener.a(location);
        }
    }

    /** The last fix of the my-location layer, or null while it is off or has none. */
    public final Location d() {
        return myLocationEnabled ? myLocation : null;
    }

    public final void a(k adapter) {
        infoWindowAdapter = adapter;
    }

    public final void a(l listener) {
        cameraChangeListener = listener;
    }

    public final void a(m listener) {
        infoWindowClickListener = listener;
    }

    public final void a(n listener) {
        mapClickListener = listener;
    }

    public final void a(o listener) {
        markerClickListener = listener;
    }

    public final void a(p listener) {
        myLocationButtonClickListener = listener;
    }

    public final void a(q listener) {
        myLocationChangeListener = listener;
    }

    /** The markers on the map, oldest first. */
    public final List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    /** The info window shown, or null. */
    public final View getInfoWindow() {
        return infoWindow;
    }

    /** A tap on the map at the point: closes the info window and tells the map-click listener. */
    public final void tap(LatLng point) {
        infoWindowMarker = null;
        infoWindow = null;
        if (mapClickListener != null) {
            mapClickListener.a(point);
        }
    }

    /**
     * A tap on a marker. Unless the marker-click listener handles it, the camera moves to the
     * marker and its info window opens: the adapter's window, else its contents, else the title
     * and snippet; a marker with none of these opens no window.
     */
    public final void tapMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.b(marker)) {
            return;
        }
        b(CameraUpdateFactory.a(marker.getPosition()));
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.a(marker);
            if (window == null) {
                window = infoWindowAdapter.b(marker);
            }
        }
        if (window == null && marker.c() != null) {
            TextView text = new TextView(context);
            text.setText(marker.d() != null ? marker.c() + "\n" + marker.d() : marker.c());
            window = text;
        }
        infoWindowMarker = window != null ? marker : null;
        infoWindow = window;
    }

    /** A tap on the open info window, told to the info-window-click listener. */
    public final void tapInfoWindow() {
        if (infoWindowMarker != null && infoWindowClickListener != null) {
            infoWindowClickListener.a(infoWindowMarker);
        }
    }

    /** A tap on the my-location button: unless its listener handles it, the camera goes to the fix. */
    public final void tapMyLocationButton() {
        if (!myLocationEnabled) {
            return;
        }
        if (myLocationButtonClickListener != null && myLocationButtonClickListener.a()) {
            return;
        }
        if (myLocation != null) {
            b(CameraUpdateFactory.a(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        }
    }
}
