// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap and its listener
// interfaces (the maps library does not run here). A map that draws nothing: it keeps its markers,
// tile overlays, camera and info window in memory, hands camera moves, taps and info-window
// requests to the listeners the app registers, and while its my-location layer is on it takes
// fixes from Android's LocationManager.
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
    /**
     * getInfoWindow is the whole window, or null for the default frame around getInfoContents,
     * its contents.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** Told of each camera move. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /** Told of a tap on the map. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** True means the tap is handled; false lets the map show the marker's info window. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** True means the tap is handled; false lets the map move its camera to the user's location. */
    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    /** Told of each fix of the my-location layer. */
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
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

    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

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

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker and tile overlay and closes the info window. */
    public final void clear() {
        markers.clear();
        synchronized (tileOverlays) {
            tileOverlays.clear();
        }
        infoWindowMarker = null;
        infoWindow = null;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** Nothing is drawn, so the animated move ends at once. */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The my-location layer. On, it asks every enabled location provider for fixes and first
     * reports the newest fix known; off, it stops them.
     */
    public final void setMyLocationEnabled(boolean enabled) {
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
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    /** The last fix of the my-location layer, or null while it is off or has none. */
    public final Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public final void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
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
            mapClickListener.onMapClick(point);
        }
    }

    /**
     * A tap on a marker. Unless the marker-click listener handles it, the camera moves to the
     * marker and its info window opens: the adapter's window, else its contents, else the title
     * and snippet; a marker with none of these opens no window.
     */
    public final void tapMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(context);
            text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet() : marker.getTitle());
            window = text;
        }
        infoWindowMarker = window != null ? marker : null;
        infoWindow = window;
    }

    /** A tap on the open info window, told to the info-window-click listener. */
    public final void tapInfoWindow() {
        if (infoWindowMarker != null && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /** A tap on the my-location button: unless its listener handles it, the camera goes to the fix. */
    public final void tapMyLocationButton() {
        if (!myLocationEnabled) {
            return;
        }
        if (myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        if (myLocation != null) {
            animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        }
    }
}
