package ch.dorlevan.nxdroid.core.service.location;

import android.location.GpsStatus;

/**
 * This {@link GpsStatus.Listener} is added while setting up the GPS location provider.
 * It ignores all status events.
 */
final class GpsStatusListener implements GpsStatus.Listener {
    
    // the instance of the enclosing service
    final LocationTracker service;

    /**
     * Constructor, keeping a reference to the enclosing {@link LocationTracker}.
     * @param lts The instance of the enclosing {@link LocationTracker}
     */
    GpsStatusListener(final LocationTracker lts) {
        this.service = lts;
    }

    /**
     * Every status event is ignored. Satellite usage is read through getGpsStatus in
     * NmeaSentenceListener instead.
     */
    public final void onGpsStatusChanged(final int event) {}

}
