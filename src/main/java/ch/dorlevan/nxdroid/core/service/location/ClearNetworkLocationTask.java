package ch.dorlevan.nxdroid.core.service.location;

import java.util.TimerTask;

/**
 * {@link TimerTask} which clears the fallback location of the enclosing {@link LocationTracker}.
 */
final class ClearNetworkLocationTask extends TimerTask {
    
    // the enclosing service instance
    final LocationTracker service;

    /**
     * Constructor, keeping a reference to the enclosing service.
     * @param lts The instance of the enclosing {@link LocationTracker}
     */
    ClearNetworkLocationTask(final LocationTracker lts) {
        this.service = lts;
    }
    
    public final void run() {
        try {
            // Takes service.self so clearing cannot fall between the steps of
            // NetworkLocationStarter. The next comparison then runs against a null fallback.
            synchronized (service.self) {
                service.fallbackLocation = null;
            }
        } catch (final Exception ex) {
            // ignore
        }
    }

}
