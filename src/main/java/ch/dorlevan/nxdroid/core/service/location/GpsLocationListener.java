package ch.dorlevan.nxdroid.core.service.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import ch.dorlevan.util.StringUtils;

import java.util.Date;

/**
 * This {@link LocationListener} manages the GPS location update process of the enclosing {@link LocationTracker}.
 * It decides whether a newly received location shall be used or not.
 */
final class GpsLocationListener implements LocationListener {
    
    // the enclosing service instance
    final LocationTracker service;

    /**
     * Constructor, keeping a reference to the enclosing service.
     * @param lts The instance of the enclosing {@link LocationTracker}
     */
    GpsLocationListener(final LocationTracker lts) {
        this.service = lts;
    }

    /**
     * A location is only evaluated while pending is set, either by NmeaSentenceListener after an
     * acceptable GGA sentence or by LocationForwarder for passive GPS locations.
     */
    public final synchronized void onLocationChanged(final Location l) {
        String passive = "";
        if (l != null && l.getExtras() != null && l.getExtras().getBoolean("Passive")) {
            passive = "Passive";
        }
        if (service.pending) {
            // apply the accuracy correction derived from the last NMEA sentence
            if (service.counter > 0) {
                if (l != null) {
                    // The reported accuracy is overwritten with the table value from the last NMEA
                    // sentence. For example, a counter of 350 gives an accuracy of 350. A counter
                    // of 0 keeps the reported accuracy.
                    l.setAccuracy(service.counter);
                }
            }
            
            final boolean isCurrentLocationBetter = service.prefersLocation(service.currentLocation, l);
            if (isCurrentLocationBetter) {
                // location is better, verify against fallback location unless enough satellites are in use
                final boolean gpsAvailable = service.fixCount == null || service.fixCount >= 4 || service.isConsistentLocation(service.fallbackLocation, l);
                if (gpsAvailable) {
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
                }
            } else if (l != null) {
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
                        LocationManager.GPS_PROVIDER));
            }
            // pending is cleared after any location, even a null or rejected one, so each accepted
            // sentence admits at most one location.
            service.scheduleLocationInvalidation();
            service.pending = false;
        } else {
            // location has not been confirmed by an NMEA sentence, it is skipped
            if (l == null) {
                // Skipped locations do not reschedule invalidation.
                service.core.config.locationLog.log(StringUtils.format(
                        "%s location is null,%s,,,,",
                        passive,
                        LocationManager.GPS_PROVIDER));
            } else {
                service.core.config.locationLog.log(StringUtils.format(
                        "%s location discarted,%s,%s,%s,%s,%s",
                        passive,
                        l.getProvider(),
                        service.timestampFormat.format(new Date(l.getTime())),
                        l.getLatitude(),
                        l.getLongitude(),
                        l.getAccuracy()));
            }
        }
    }

    public final void onProviderDisabled(final String provider) {
        //not implemented
    }

    public final void onProviderEnabled(final String provider) {
        //not implemented
    }

    public final void onStatusChanged(final String provider, final int status, final Bundle extra) {
        //not implemented
    }

}
