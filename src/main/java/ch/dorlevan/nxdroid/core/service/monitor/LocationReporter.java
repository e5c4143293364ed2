/*
 * Turns the location control's last known location into LocationFix records for the monitor, and
 * publishes one only when the position has really changed. lastFix remembers what was last
 * published or kept, and a fix without a latitude stands for lost reception, so a run of missing
 * locations is reported once. Any exception is logged and leaves lastFix unchanged.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import android.location.Location;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.stats.Measurements.LocationFix;
import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationProvider;
import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationSource;

public final class LocationReporter
{   
   private NxCore core = NxCore.getInstance();
   
   protected LocationFix lastFix = null;
   
   public final void update()
   {
      try {
         // Locating with GPS gives network_gps, locating alone gives network, GPS alone gives gps,
         // and neither leaves none.
         LocationSource locSource = LocationSource.none;
         
         if (core.serviceComponents.locationControl.isLocating()) {
            if (core.serviceComponents.locationControl.isGpsAvailable()) {
               locSource = LocationSource.network_gps;
            } else {
               locSource = LocationSource.network;
            }
         } else {
            if (core.serviceComponents.locationControl.isGpsAvailable()) {
               locSource = LocationSource.gps;
            }
         }
         
         Location loc = core.serviceComponents.locationControl.getLastLocation();
         
         LocationFix currentFix;
         // A location without an accuracy is handled as if there were no location at all.
         if(loc != null && loc.hasAccuracy()){
            
            boolean isNewLocation = false;
            
            // If there is no previous fix, or it has no coordinates, any located fix counts as
            // new.
            if(lastFix == null || lastFix.latitude == null || lastFix.longitude == null) {
               isNewLocation = true;
            } else {
               final LocationFix f = lastFix;
               
               boolean equal = true;
                  
               // Distance threshold in meters, since Location.distanceBetween reports meters.
               final double accuracy = 5.0;
               
               // compare all fields of the old fix with the new location
               if(f.latitude.doubleValue() != loc.getLatitude())  {equal = false;}
               if(f.longitude.doubleValue() != loc.getLongitude())  {equal = false;}
               
               if(f.altitude != null) {
                  // the old altitude is available
                  if(loc.hasAltitude()) {
                     if(f.altitude.doubleValue() != loc.getAltitude())  {equal = false;}
                  } else {
                     equal = false;
                  }
               } else {
                  // the old altitude is not available
                  if(loc.hasAltitude()) {
                     equal = false;
                  }
               }
               
               // Speed, accuracy and provider are compared only while the fixes are still equal;
               // once equal is false, they cannot change the result.
               if(equal && f.speed.doubleValue() != loc.getSpeed())  {equal = false;}
               
               if(f.direction != null) {
                  // the old bearing is available
                  if(loc.hasBearing()) {
                     if(f.direction.doubleValue() != loc.getBearing())  {equal = false;}
                  } else {
                     equal = false;
                  }
               } else {
                  // the old bearing is not available
                  if(loc.hasBearing()) {
                     equal = false;
                  }
               }
               
               if(equal && f.horizontalAccuracy.doubleValue() != loc.getAccuracy())  {equal = false;}
               if(equal && f.provider != LocationProvider.fromString(loc.getProvider()))  {equal = false;}
               
               if(!equal) {                  
                  float[] distanceResults = new float[3];
                  Location.distanceBetween(lastFix.latitude, lastFix.longitude, loc.getLatitude(), loc.getLongitude(), distanceResults);
                  double distance = distanceResults[0];
                  
                  // A move under 5 m is ignored unless accuracy improved to half or less of the
                  // old value, or dropped from above 200 to below 200. Example: old accuracy 40,
                  // new 30 at 3 m keeps the old fix; new 15 publishes a new one.
                  if(distance < accuracy && loc.getAccuracy() > lastFix.horizontalAccuracy * .5 && !(lastFix.horizontalAccuracy > 200 && loc.getAccuracy() < 200)) {
                     equal = true;
                  }
               }
               
               if(!equal) {
                  isNewLocation = true;
               }
            }
            
            if(isNewLocation){
               // Only a new fix carries the source chosen above; a kept fix keeps its old source.
               currentFix = new LocationFix(loc, locSource);
               core.monitor.setLocation(currentFix);
            } else {
               currentFix = lastFix;
            }
         } else {
            // The no-fix state is published once, when nothing was published before or when the
            // last fix still had coordinates.
            boolean isNewLocation = false;
            if(lastFix == null){
               // there was no previous location
               isNewLocation = true;
            } else {
               if(lastFix.latitude != null) {
                  // we currently have no reception
                  isNewLocation = true;
               }
            }
            
            if(isNewLocation) {
               // we have currently no lock
               currentFix = new LocationFix(null, locSource);
               core.monitor.setLocation(currentFix);
            } else {
               // the new lock reports, that we are still lost
               currentFix = lastFix;
            }
         }
         // Both branches set currentFix, so lastFix tracks the latest published or kept fix.
         lastFix = currentFix;
      } catch (Exception ex) {
         try {
            core.config.debugLog.log(ex);
         } catch (Exception ignored) {}
      }
   }
}
