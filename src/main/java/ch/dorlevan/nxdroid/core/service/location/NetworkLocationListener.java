package ch.dorlevan.nxdroid.core.service.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import ch.dorlevan.util.StringUtils;

import java.util.Date;

/**
 * This {@link LocationListener} evaluates locations from the network location provider as current
 * and fallback location of the enclosing {@link LocationTracker}.
 */
final class NetworkLocationListener implements LocationListener {
    
    // the enclosing service instance
    final LocationTracker service;
    
    /**
     * Constructor, keeping a reference to the enclosing service.
     * @param lts The instance of the enclosing {@link LocationTracker}
     */
    NetworkLocationListener(final LocationTracker lts) {
        this.service = lts;
    }
    

    /**
     * Synchronizes on this listener instance. NetworkLocationStarter and ClearNetworkLocationTask
     * lock service.self instead.
     */
    public synchronized void onLocationChanged(final Location l) {
        // first determine whether it is a passive location update
        String passive = "";
        // A null location keeps passive empty, so its log line starts with a blank field.
        if (l != null) {
            final Bundle extras = l.getExtras();
            if (extras != null && extras.getBoolean("Passive")) {
                passive = "Passive";
            }
        }
        // A true result must mean l is non-null, because the logging below dereferences it.
        final boolean isCurrentLocationBetter = service.prefersLocation(service.currentLocation, l);
        if (isCurrentLocationBetter) {
            // location is better, store it
            service.currentLocation = l;
            service.core.config.locationLog.log(StringUtils.format(
                    "%s location better %s,%s,%s,%s,%s,%s",
                    passive,
                    service.comparisonReason,
                    l.getProvider(),
                    service.timestampFormat.format(new Date(l.getTime())),
                    l.getLatitude(),
                    l.getLongitude(),
                    l.getAccuracy()));
        } else if (l != null) {
            // location is worse, only log
            service.core.config.locationLog.log(StringUtils.format(
                    "%s location worse %s,%s,%s,%s,%s,%s",
                    passive,
                    service.comparisonNote,
                    l.getProvider(),
                    service.timestampFormat.format(new Date(l.getTime())),
                    l.getLatitude(),
                    l.getLongitude(),
                    l.getAccuracy()));
        } else {
            service.core.config.locationLog.log(StringUtils.format(
                    "%s location is null,%s,,,,",
                    passive,
                    LocationManager.NETWORK_PROVIDER));
        }
        // establish the fallback location
        if (service.prefersLocation(service.fallbackLocation, l)) {
            // The same location object can become both the current location and the fallback
            // location.
            service.fallbackLocation = l;
            service.core.config.locationLog.log(StringUtils.format(
                    "%s networkLocation better %s,%s,%s,%s,%s,%s",
                    passive,
                    service.comparisonReason,
                    l.getProvider(),
                    service.timestampFormat.format(new Date(l.getTime())),
                    l.getLatitude(),
                    l.getLongitude(),
                    l.getAccuracy()));
        }
        
        // schedule invalidation of the current and the fallback location
        service.scheduleLocationInvalidation();
        // Both invalidations are rescheduled on every callback, including null locations and worse
        // ones.
        service.scheduleNetworkInvalidation();
    }

    public final synchronized void onProviderDisabled(final String provider) {}

    public final void onProviderEnabled(final String provider) {}

    public final void onStatusChanged(final String provider, final int status, final Bundle extra) {}

}
