package ch.dorlevan.nxdroid.core.service.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * This {@link LocationListener} marks received updates as passive and forwards them to the network
 * or GPS location listener of the enclosing {@link LocationTracker}, depending on their provider.
 */
final class LocationForwarder implements LocationListener {
    
    // the enclosing service instance
    final LocationTracker service;

    /**
     * Constructor, keeping a reference to the enclosing service.
     * @param lts The instance of the enclosing {@link LocationTracker}
     */
    LocationForwarder(final LocationTracker lts) {
        this.service = lts;
    }
    

    /**
     * Only network and GPS locations are forwarded, and updates from any other provider are
     * dropped. setExtras replaces the whole Bundle, so earlier extras on the location are lost.
     */
    public final synchronized void onLocationChanged(final Location l) {
        if (l != null) {
            if (l.getProvider().equals(LocationManager.NETWORK_PROVIDER)) {
                // set extras Bundle indicating location updates are passive
                final Bundle extras = new Bundle(1);
                extras.putBoolean("Passive", true);
                l.setExtras(extras);
                // forward to NetworkLocationListener
                service.networkListener.onLocationChanged(l);
            } else if (l.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                // set extras Bundle indicating location updates are passive
                final Bundle extras = new Bundle(1);
                extras.putBoolean("Passive", true);
                l.setExtras(extras);
                // let the GPS listener accept this location without accuracy correction
                service.pending = true;
                service.counter = 0;
                // forward to GpsLocationListener
                service.gpsListener.onLocationChanged(l);
            }
        }
    }

    public final void onProviderDisabled(final String provider) {
        // not implemented
    }

    public final void onProviderEnabled(final String provider) {
        // not implemented
    }

    public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
        // not implemented
    }

}
