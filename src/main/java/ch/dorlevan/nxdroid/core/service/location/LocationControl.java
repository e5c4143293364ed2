package ch.dorlevan.nxdroid.core.service.location;

import android.location.Location;

import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.types.Status;

public interface LocationControl {

    /**
     * secondsElapsed is the time since the previous call, in seconds (the tick's elapsed time).
     * The flags are the tick's screen-on, user-active, passive-mode and job-running states.
     */
    public void startLocating(long secondsElapsed, boolean screenOn, boolean userActive, boolean passiveMode, boolean jobRunning);

    public void recordEvent(Status status, String localeMessage);

    public void recordClientEvent(final Client client, Status status, String localeMessage);
        
    public void startProviders();
    public void stopProviders();
    
    public boolean isLocating();    
    public boolean isGpsAvailable();    
    public Location getLastLocation();
    
}
