/*
 * Starts network-provider location updates for the tracker and immediately seeds it with the
 * provider's last known fix. Under the tracker's shared lock it registers the tracker's network
 * listener and sets the network-active flag. It then runs the last known location through the same
 * preference check twice, once against the current location and once against the fallback
 * location, logging each outcome. Unlike the network listener, it adds no passive marker and
 * schedules no invalidation. Any exception is logged through the app logger rather than
 * propagated.
 */
package ch.dorlevan.nxdroid.core.service.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.util.StringUtils;

import java.util.Date;

/**
 * This {@link Runnable} starts network locating and evaluates the last known location of the network location provider.
 */
final class NetworkLocationStarter implements Runnable {
    
    // the enclosing service instance
    final LocationTracker service;
    
    /**
     * Constructor, keeping a reference to the enclosing service.
     * @param lts The instance of the enclosing {@link LocationTracker}
     */
    NetworkLocationStarter(final LocationTracker lts) {
        this.service = lts;
    }
    

    public final void run() {
        // Holding service.self keeps the registration, the flag and both location updates atomic
        // with respect to other tasks that lock the same object, such as the fallback-clearing
        // timer task.
        synchronized (service.self) {
            try {
                service.core.config.appLogger.log("Starting Network Location");
                service.core.config.locationLog.log("Starting Network Location");

                // request updates from network location provider
                final LocationManager locationManager = (LocationManager) NxCore.getInstance().appContext.getSystemService(Context.LOCATION_SERVICE);
                // A minimum time and distance of zero asks the provider for every update; these go
                // to the same network listener that also receives forwarded passive network fixes.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, service.networkListener);

                // Set only after the request call returns, so an exception from
                // requestLocationUpdates leaves the flag unchanged.
                service.networkActive = true;

                // request the last known location from the network location provider
                final Location cl = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // May be null when the provider has no cached fix; the three branches below
                // separate an accepted fix, a rejected one and null.
                final boolean isCurrentLocationBetter = service.prefersLocation(service.currentLocation, cl);
                if (isCurrentLocationBetter) {
                    service.currentLocation = cl;
                    service.core.config.locationLog.log(StringUtils.format(
                            "location better %s,%s,%s,%s,%s,%s",
                            service.comparisonReason,
                            cl.getProvider(),
                            service.timestampFormat.format(new Date(cl.getTime())),
                            cl.getLatitude(),
                            cl.getLongitude(),
                            cl.getAccuracy()));
                } else if (cl != null) {
                    service.core.config.locationLog.log(StringUtils.format(
                            "location worse %s,%s,%s,%s,%s,%s",
                            service.comparisonNote,
                            cl.getProvider(),
                            service.timestampFormat.format(new Date(cl.getTime())),
                            cl.getLatitude(),
                            cl.getLongitude(),
                            cl.getAccuracy()));
                } else {
                    // this case happens when retrieving the last known location returns null
                    service.core.config.locationLog.log(StringUtils.format(
                            "location is null,%s,,,,",
                            LocationManager.NETWORK_PROVIDER));
                }
                
                // update the fallback location as well
                if (service.prefersLocation(service.fallbackLocation, cl)) {
                    // The fallback is judged independently of the current location, so one fix can
                    // replace both, either or neither.
                    service.fallbackLocation = cl;
                    service.core.config.locationLog.log(StringUtils.format(
                            "networkLocation better %s,%s,%s,%s,%s,%s",
                            service.comparisonReason,
                            cl.getProvider(),
                            service.timestampFormat.format(new Date(cl.getTime())),
                            cl.getLatitude(),
                            cl.getLongitude(),
                            cl.getAccuracy()));
                }
            } catch (final Exception ex) {
                // Caught inside the synchronized block, so the lock is released normally and the
                // starter never throws to whoever runs it.
                NxCore.getInstance().config.appLogger.log(ex);
            }
        }
    }

}
