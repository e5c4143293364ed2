package ch.dorlevan.nxdroid.core.service.location;

import java.util.TimerTask;

/**
 * {@link TimerTask} which triggers the location invalidation of the enclosing {@link LocationTracker}.
 */
final class PeriodicCheckTask extends TimerTask {
    
    // the enclosing service instance
    final LocationTracker service;

    /**
     * Constructor, keeping a reference to the enclosing service.
     * @param lts The instance of the enclosing {@link LocationTracker}
     */
    PeriodicCheckTask(final LocationTracker lts) {
        this.service = lts;
    }
    
    public final void run() {
        // Runs on the Timer thread and takes no lock here, leaving any locking to
        // invalidateLocation.
        service.invalidateLocation();
    }

}
