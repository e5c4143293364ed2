package ch.dorlevan.nxdroid.core.service.location;

import android.location.Location;

import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.types.Status;

public interface LocationControl {

    /**
     * gpsTimeOutMS is in milliseconds. The flags choose GPS and network providers, high accuracy
     * and scheduled updates.
     */
    public void startLocating(long gpsTimeOutMS, boolean gps, boolean network, boolean highAccuracy, boolean scheduleUpdates);

    public void recordEvent(Status status, String localeMessage);

    public void recordClientEvent(final Client client, Status status, String localeMessage);
        
    public void startProviders();
    public void stopProviders();
    
    public boolean isLocating();    
    public boolean isGpsAvailable();    
    public Location getLastLocation();
    
}
