package ch.dorlevan.nxdroid.core.service.location;

import android.content.Context;
import android.location.LocationManager;

import ch.dorlevan.nxdroid.core.NxCore;

/**
 * This {@link Runnable} starts the location providers and requests updates from the GPS location provider.
 * Along with the GPS location updates a GPS status listener and an NMEA sentence listener are added.
 */
final class GpsStarter implements Runnable {
    
    // the instance of the enclosing service
    final LocationTracker service;
    
    /**
     * Constructor, keeping a reference to the enclosing service.
     * @param lts The instance of the enclosing {@link LocationTracker}
     */
    GpsStarter(final LocationTracker lts) {
        this.service = lts;
    }
    

    public final void run() {
        try {
            synchronized (service.self) {
                // only start GPS when it is inactive and if GPS is available
                if (!service.gpsActive && service.isGpsAvailable()) {
                    service.core.config.appLogger.log("Starting GPS");
                    service.core.config.locationLog.log("startGPSUpdates,,,,,");
                    service.startProviders();
                    final LocationManager locationManager = (LocationManager) NxCore.getInstance().appContext.getSystemService(Context.LOCATION_SERVICE);
                    // GPS updates are requested no more often than every 1000 ms and only after at
                    // least 5 m of movement.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, service.gpsListener);
                    service.gpsActive = true;
                    locationManager.addGpsStatusListener(service.gpsStatusListener);
                    // GpsLocationListener discards active GPS locations until this NMEA listener
                    // sets pending, so the two registrations belong together.
                    locationManager.addNmeaListener(service.nmeaListener);
                    // reset fix count
                    service.fixCount = 0;
                }
            }
        } catch (final Exception ex) {
            try {
                // Logging can itself throw, so it is wrapped and run never lets an exception
                // escape.
                NxCore.getInstance().config.appLogger.log(ex);
            } catch (final Exception e1) {
                // ignore
            }
        }
    }

}
