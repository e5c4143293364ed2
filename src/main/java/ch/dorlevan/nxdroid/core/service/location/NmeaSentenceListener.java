/*
 * Turns raw GGA sentences from the GPS engine into a gate and an accuracy override for the next
 * GPS fix. For each sentence starting with $GPGGA it refreshes a cached GpsStatus, counts
 * satellites used in the fix, and stores the smaller of that count and the sentence's own
 * satellite field as the tracker's fixCount. It then sets pending, which GpsLocationListener
 * requires before evaluating a fix, and counter, an accuracy that listener imposes on the fix when
 * positive. With two or three satellites counter comes from a table indexed by the dilution value;
 * with four or more it is zero.
 */
package ch.dorlevan.nxdroid.core.service.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.util.StringUtils;

/**
 * By implementing this {@link GpsStatus.NmeaListener}, raw NMEA (GPGGA) sentences are processed.<br>
 * From the number of satellites in use and the horizontal dilution of precision it is decided
 * whether the next GPS location is used and which accuracy it is given.
 */
final class NmeaSentenceListener implements GpsStatus.NmeaListener {
    
    /**
     * Integer constants; the accuracy tables below build some entries as multiples of unitTwo,
     * unitThree and unitFive.
     */
    private final int unitOne = 1;
    private final int unitTwo = 2;
    private final int unitThree = 3;
    private final int unitFour = 4;
    private final int unitFive = 5;
    private final int unitSix = 6;
    private final int unitSeven = 7;
    private final int unitEight = 8;
    private final int unitNine = 9;
    private final int unitTen = 10;
    private final int unitEleven = 11;
    private final int unitTwelve = 12;
    private final int unitThirteen = 13;
    private final int unitFourteen = 14;
    
    // accuracies indexed by the horizontal dilution of precision, used with three satellites in use
    private final int[] accuracyLimitsFourSats = {   0,   0,  50,  60, 100, 125, 150, 
            unitFive * 70, unitFive * 80, unitFive * 100, unitFive * 105, unitFive * 110, unitFive * 115, unitFive * 120,
            unitFive * 125, unitFive * 150, unitFive * 160, unitFive * 170,
            unitFive * 180, unitFive * 200 };
    
    // accuracies indexed by the horizontal dilution of precision, used with two satellites in use
    private final int[] accuracyLimitsThreeSats = {   0, unitTwo * 50, unitFive * 70, unitFive * 80, unitFive * 100, unitFive * 105, unitFive * 110, 
            unitFive * unitThree * 50, unitFive * 160, unitFive * 180, unitFive * 200 };
    
    // the instance of the enclosing service
    final LocationTracker service;

    /**
     * Constructor, keeping a reference to the enclosing {@link LocationTracker}.
     * @param lts The instance of the enclosing {@link LocationTracker}
     */
    NmeaSentenceListener(final LocationTracker lts) {
        this.service = lts;
    }
    

    /**
     * Synchronized on this listener only, not on service.self, so it does not exclude the starter
     * or timer tasks that lock the tracker.
     */
    public synchronized void onNmeaReceived(final long timestamp, final String nmeaSentence) {
        // retrieve GpsStatus
        final LocationManager locationManager = (LocationManager) NxCore.getInstance().appContext.getSystemService(Context.LOCATION_SERVICE);

        // A null sentence or missing LocationManager skips the sentence entirely, leaving
        // fixCount, pending and counter as they were.
        if (locationManager != null && nmeaSentence != null) {
            final int csl = nmeaSentence.indexOf("$GPGGA");
            // Only sentences beginning with the GGA tag are processed; the tag appearing later in
            // the string gives a nonzero index and is ignored.
            if (csl == 0) {
                // first get GpsStatus
                if (service.gpsStatus == null) {
                    // the first call creates the GpsStatus object
                    service.gpsStatus = locationManager.getGpsStatus(null);
                } else {
                    // refresh the existing GpsStatus
                    locationManager.getGpsStatus(service.gpsStatus);
                }
                // count satellites in use
                int satCount = 0;
                // This count caps the satellite number the sentence itself reports.
                for (final GpsSatellite sat : service.gpsStatus.getSatellites()) {
                    if (sat.usedInFix()) { satCount++; }
                }
                // In a comma-split GGA sentence, index 7 is the satellites-in-use field and index
                // 8 the horizontal dilution of precision.
                final String[] splitted = nmeaSentence.split(",");
                // splitted[7] contains number of sattelites used
                // splitted[8] contains the horizontal dilution of precision
                service.fixCount = 0;
                try {
                    // If field 7 is missing or unparsable the exception is swallowed and fixCount
                    // stays 0, which the next check treats as unusable. Example: status counts 5
                    // used, sentence says 3, so fixCount becomes 3.
                    final Integer count = Math.min(satCount, Integer.parseInt(splitted[7]));
                    if (count != null) {
                        service.fixCount = count;
                    }
                } catch (final Exception ignore) {}
                
                // discard unusable NMEA sentence
                if (service.fixCount < 2) {
                    // Fewer than two satellites: pending is cleared, so GpsLocationListener only
                    // logs the next GPS fix as discarded.
                    service.core.config.locationLog.log(StringUtils.format(
                            "<discarted sat=%d>, %s",
                            service.fixCount,
                            nmeaSentence));
                    // this forces that this location will not be used
                    service.pending = false;
                } else {
                    // The dilution value is truncated to an int index; an unparsable value falls
                    // back to 100.0, which exceeds both table lengths and the 20.0 limit, so such
                    // a sentence is always discarded.
                    float inAccuracy;
                    if (service.fixCount < 3) {
                        try {
                            inAccuracy = Float.parseFloat(splitted[8]);
                        } catch (final NumberFormatException nfe) {
                            inAccuracy = 100.0F;
                        }
                        // check bounds
                        if ((int) inAccuracy >= accuracyLimitsThreeSats.length) {
                            // accuracyLimitsThreeSats has 11 entries, so with exactly two
                            // satellites a dilution of 11.0 or more is discarded.
                            service.core.config.locationLog.log(StringUtils.format(
                                    "<discarted sat=%d (%s)>, %s",
                                    service.fixCount,
                                    String.valueOf(inAccuracy),
                                    nmeaSentence));
                            service.pending = false;
                        } else {
                            // Example: dilution 4.7 truncates to index 4, giving counter 500 (5 *
                            // 100), which GpsLocationListener writes as the fix's accuracy.
                            service.counter = accuracyLimitsThreeSats[(int) inAccuracy];
                            service.core.config.locationLog.log(StringUtils.format(
                                    "<corrected sat=%d (%s->%d)>, %s",
                                    service.fixCount,
                                    String.valueOf(inAccuracy),
                                    service.counter,
                                    nmeaSentence));
                            // Lets the next GPS location through to the preference check in
                            // GpsLocationListener, which clears pending again after handling it.
                            service.pending = true;
                        }
                    } else if (service.fixCount < 4) {
                        // Exactly three satellites; accuracyLimitsFourSats has 20 entries, so the
                        // discard limit is a dilution of 20.0.
                        try {
                            inAccuracy = Float.parseFloat(splitted[8]);
                        } catch (final NumberFormatException nfe) {
                            inAccuracy = 100.0F;
                        }
                        if ((int) inAccuracy >= accuracyLimitsFourSats.length) {
                            service.core.config.locationLog.log(StringUtils.format(
                                    "<discarted sat=%d (%s)>, %s",
                                    service.fixCount,
                                    String.valueOf(inAccuracy),
                                    nmeaSentence));
                            service.pending = false;
                        } else {
                            // Example: dilution 2.3 gives index 2 and counter 50; dilutions below
                            // 2.0 map to 0, which leaves the fix's own accuracy untouched because
                            // GpsLocationListener only overrides when counter is positive.
                            service.counter = accuracyLimitsFourSats[(int) inAccuracy];
                            service.core.config.locationLog.log(StringUtils.format(
                                    "<corrected sat=%d (%s->%d)>, %s",
                                    service.fixCount,
                                    String.valueOf(inAccuracy),
                                    service.counter,
                                    nmeaSentence));
                            service.pending = true;
                        }
                    } else {
                        try {
                            inAccuracy = Float.parseFloat(splitted[8]);
                        } catch (final NumberFormatException e) {
                            inAccuracy = 100.0F;
                        }
                        if (inAccuracy >= 20.0F) {
                            service.core.config.locationLog.log(StringUtils.format(
                                    "<discarted sat=%d (%s)>, %s",
                                    service.fixCount,
                                    String.valueOf(inAccuracy),
                                    nmeaSentence));
                            service.pending = false;
                        } else {
                            service.core.config.locationLog.log(StringUtils.format(
                                    "<used sat=%d (%s)>, %s",
                                    service.fixCount,
                                    String.valueOf(inAccuracy),
                                    nmeaSentence));
                            // Zero means the next fix keeps its reported accuracy; with fixCount
                            // at 4 or more GpsLocationListener also skips the consistency check
                            // against the fallback location.
                            service.counter = 0;
                            service.pending = true;
                        }
                    }
                }
            }
        }
    }

}
