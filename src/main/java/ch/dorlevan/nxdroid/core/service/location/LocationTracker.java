package ch.dorlevan.nxdroid.core.service.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single shared tracker combining passive, network and GPS providers. It also keeps GPS usage
 * within hourly and daily quotas and a battery floor.
 */
public final class LocationTracker implements LocationControl {

    private static LocationTracker objref = null;
    /**
     * Set by prefersLocation as a side effect; callers read them right after the call.
     */
    String comparisonReason;
    String comparisonNote;
    private AtomicBoolean started = new AtomicBoolean(false);
    NxCore core = NxCore.getInstance();
    Location currentLocation = null;
    Location fallbackLocation = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    boolean gpsActive = false;
    boolean networkActive = false;
    private Timer locationExpiryTimer = null;
    private Timer networkExpiryTimer = null;
    LocationTracker self = this;
    SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS",
            Locale.US);
    GpsStatus gpsStatus = null;
    boolean pending = false;
    /**
     * Null means the fix count is unknown, which hasFewFixes treats as not few.
     */
    Integer fixCount = null;
    int counter = 0;
    private int invalidCount = 0;
    // Listeners
    private LocationListener passiveListener = new LocationForwarder(this);
    LocationListener networkListener = new NetworkLocationListener(this);
    LocationListener gpsListener = new GpsLocationListener(this);
    GpsStatus.Listener gpsStatusListener = new GpsStatusListener(this);
    GpsStatus.NmeaListener nmeaListener = new NmeaSentenceListener(this);
    // variables for static location tracking
    private Location stationaryCandidate = null;
    private Location lastNetworkLocation = null;
    // variables for time tracker
    private long staticDuration = 0l;
    private long indoorDuration = 0l;
    private long timeOffDuration = 0l;
    // control variables
    private boolean startOnScreenOn = true;
    // reusable calendar for quota calculation
    private GregorianCalendar calendar = new GregorianCalendar();
    private boolean lowBatteryCutoff = false;

    /**
     * Lazily created; synchronized on the class so two callers cannot build two trackers.
     */
    public synchronized static LocationTracker getInstance() {
        if (objref == null) {
            objref = new LocationTracker();
        }
        return objref;
    }

    /*
     * Determines whether a new Location reading is better than the previous Location fix
     * 
     * @param previous The previous Location fix, to which the new one is compared
     * 
     * @param candidate The new Location to evaluate
     */
    boolean prefersLocation(Location previous, Location candidate) {
        boolean better = false;
        comparisonReason = "";
        comparisonNote = "";
        if (candidate == null) {
            // No new location is never better
            better = false;
        } else if (previous == null) {
            // A new location is always better than no location
            comparisonReason = "(previous null)";
            better = true;
        } else {
            // Check whether the new location fix is newer or older
            int MIN_TIME_INTERVAL = 2 * 60 * 1000;
            long timeDelta = candidate.getTime() - previous.getTime();
            boolean isSignificantlyNewer = timeDelta > MIN_TIME_INTERVAL;
            boolean isSignificantlyOlder = timeDelta < -MIN_TIME_INTERVAL;
            boolean isNewer = timeDelta > 0;
            if (isSignificantlyNewer) {
                // More than two minutes newer than the previous location: use the new location
                comparisonReason = "(isSignificantlyNewer)";
                better = true;
            } else if (isSignificantlyOlder) {
                // More than two minutes older than the previous location: worse
                comparisonNote = "(isSignificantlyOlder)";
                better = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (candidate.getAccuracy() - previous.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // A candidate up to 200 m worse can still win, if newer and from the same
                // provider. For example, 250 m against 100 m gives a delta of 150.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;
                // Check if the old and new location are from the same provider
                String candidateProvider = candidate.getProvider();
                String previousProvider = previous.getProvider();
                boolean isFromSameProvider = (candidateProvider == null ? previousProvider == null : candidateProvider
                        .equals(previousProvider));
                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    comparisonReason = "(isMoreAccurate)";
                    better = true;
                } else if (isNewer && !isLessAccurate) {
                    comparisonReason = "(isNewer && !isLessAccurate)";
                    better = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    comparisonReason = "(isNewer && !isSignificantlyLessAccurate && isFromSameProvider)";
                    better = true;
                }
            }
        }
        return better;
    }

    /*
     * Accepts the candidate unless the previous location is inaccurate (200 m or more) and the
     * candidate lies at least 1.5 times that accuracy away from it
     */
    boolean isConsistentLocation(Location previous, Location candidate) {
        boolean plausible;
        if (previous == null) {
            plausible = true;
        } else {
            double accuracy = previous.getAccuracy();
            if (accuracy < 200.0) {
                plausible = true;
            } else {
                float[] results = new float[3];
                Location.distanceBetween(previous.getLatitude(), previous.getLongitude(),
                        candidate.getLatitude(), candidate.getLongitude(), results);
                double distance = results[0];
                if (distance < 1.5 * accuracy) {
                    plausible = true;
                } else {
                    core.config.locationLog.log(StringUtils.format(
                            "location too far (%s > %s),%s,%s,%s,%s,%s", String.valueOf(distance),
                            String.valueOf(1.5 * accuracy), candidate.getProvider(),
                            timestampFormat.format(new Date(candidate.getTime())),
                            candidate.getLatitude(), candidate.getLongitude(),
                            candidate.getAccuracy()));
                    plausible = false;
                }
            }
        }
        return plausible;
    }

    /**
     * Always true on external power. Otherwise it refuses on low battery, or only when both the
     * hourly and the daily quota are used up.
     */
    private boolean isGpsQuotaAvailable(Config config) {
        if (isGpsSuspended()) {
            return true;
        }
        if (!isBatteryOk(config)) {
            return false;
        } else {
            // Battery OK
            if (config.getGpsQuotaEnabled()
                    && (NxSettings.getGpsHourlyQuota() >= config.getGpsHourQuota()
                            && NxSettings.getGpsDailyQuota() >= config.getGpsDayQuota())) {
                // Quota exceeded
                return false;
            }
            return true;
        }
    }

    /**
     * lowBatteryCutoff makes the warning log once per low-battery stretch; it re-arms when the
     * level rises above the limit. An unknown level (null) counts as OK.
     */
    private boolean isBatteryOk(Config config) {
        if (isGpsSuspended()) {
            return true;
        }
        Integer batteryLevel = core.utilities.batteryMonitor.getBatteryLevel();
        // Battery Check
        if (batteryLevel != null) {
            if (batteryLevel.intValue() <= config.getGpsLowBatteryValue().intValue()) {
                // No quota for low battery
                if (!lowBatteryCutoff) {
                    lowBatteryCutoff = true;
                    core.config.logger
                            .log(StringUtils.format("GPS Low Battery %d: must turn off",
                                    batteryLevel));
                    core.config.locationLog
                            .log(StringUtils.format("GPS Low Battery %d: must turn off",
                                    batteryLevel));
                }
                return false;
            } else { // Battery OK
                lowBatteryCutoff = false;
            }
        }
        return true;
    }

    private synchronized void startNetworkUpdates() {
        // Network updates start only after startProviders, and only if the network provider is
        // enabled. The start runs on the main looper.
        if (this.started.get() && !networkActive) {
            if (isLocating()) {
                handler.post(new NetworkLocationStarter(self));
            }
        }
    }

    private synchronized void stopNetworkUpdates() {
        if (this.started.get() && networkActive) {
            try {
                core.config.logger.log("Stopping Network Location");
                core.config.locationLog.log("Stopping Network Location");
                LocationManager locationManager = (LocationManager) NxCore.getInstance().appContext
                        .getSystemService(Context.LOCATION_SERVICE);
                locationManager.removeUpdates(networkListener);
                networkActive = false;
            } catch (Exception e) {
                try {
                    NxCore.getInstance().config.logger.log(e);
                } catch (Exception e1) {
                }
            }
        }
    }

    /**
     * Posts even if GPS is already running; callers check isGpsRunning or gpsActive first.
     */
    private synchronized void startGpsUpdates() {
        if (this.started.get()) {
            handler.post(new GpsStarter(self));
        }
    }

    private synchronized void stopGpsUpdates() {
        if (this.started.get()) {
            try {
                core.config.logger.log("Stopping GPS");
                core.config.locationLog.log("stopGPSUpdates,,,,,");
                LocationManager locationManager = (LocationManager) NxCore.getInstance().appContext
                        .getSystemService(Context.LOCATION_SERVICE);
                locationManager.removeUpdates(gpsListener);
                gpsActive = false;
                locationManager.removeGpsStatusListener(gpsStatusListener);
                locationManager.removeNmeaListener(nmeaListener);
                // Cleared so hasFewFixes stays false, and no indoor detection happens, until a new
                // count arrives.
                fixCount = null;
            } catch (Exception e) {
                try {
                    NxCore.getInstance().config.logger.log(e);
                } catch (Exception e1) {
                }
            }
        }
    }

    private synchronized boolean isGpsRunning() {
        return gpsActive;
    }

    /**
     * True only for a known count of 0, 1 or 2.
     */
    private synchronized boolean hasFewFixes() {
        if (fixCount != null) {
            if (fixCount.intValue() <= 2) {
                return true;
            }
        }
        return false;
    }

    // Location Invalidation
    final void scheduleLocationInvalidation() {
        if (locationExpiryTimer != null) {
            locationExpiryTimer.cancel();
            locationExpiryTimer = null;
        }
        locationExpiryTimer = new Timer("Invalidate Location");
        locationExpiryTimer.schedule(new PeriodicCheckTask(self), 5 * 60 * 1000);
    }

    // Network Location Invalidation
    final void scheduleNetworkInvalidation() {
        // Same replace-then-schedule rule; fires after 60 * 1000 ms, one minute.
        if (networkExpiryTimer != null) {
            networkExpiryTimer.cancel();
            networkExpiryTimer = null;
        }
        networkExpiryTimer = new Timer("Invalidate Network Location");
        networkExpiryTimer.schedule(new ClearNetworkLocationTask(self), 60 * 1000);
    }

    final synchronized void invalidateLocation() {
        currentLocation = null;
        try {
            core.config.logger.log("GPSManager: Invalidating location");
            core.config.locationLog.log("Invalidating location,,,,,");
        } catch (Exception e) {
        }
    }

    /**
     * While on external power, quota and battery checks are skipped, unless the debug setting asks
     * to apply them when plugged.
     */
    private boolean isGpsSuspended() {
        return (!NxSettings.isDebugGpsQuotaWhilePlugged() && core.utilities.batteryMonitor
                .isPlugged());
    }

    /**
     * Driven periodically with the time since the last call. timeElapsed feeds both quotas and
     * durations, and the thresholds below (50, 5 * 60, 60 * 60) are in that same unit. Nothing
     * happens without a current client.
     */
    @Override
    public final void startLocating(long timeElapsed, boolean timeChanged, boolean timeOn,
            boolean timeOff, boolean moved) {
        Client client = core.persistence.persistenceDao.getCurrentClient();
        if (client != null) {
            Config config = core.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
            // The quota arithmetic uses int, so the narrowing must stay above the quota
            // comparisons.
            int timeElapsedAsInt = (int) timeElapsed;
            if (!isGpsSuspended()) {
                // Check GPS Quota
                calendar.setTimeInMillis(System.currentTimeMillis());
                // A year-and-day key that grows across year ends. For example, day 45 of year Y is
                // Y * 1000 + 45, which is below Y * 1000 + 365 and (Y + 1) * 1000 + 1.
                int currentDay = calendar.get(Calendar.YEAR) * 1000
                        + calendar.get(Calendar.DAY_OF_YEAR);
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int storedDay = NxSettings.getGpsCurrentDay();
                int storedHour = NxSettings.getGpsCurrentHour();
                int storedDayQuota = NxSettings.getGpsDailyQuota();
                int storedHourQuota = NxSettings.getGpsHourlyQuota();
                int battery = core.utilities.batteryMonitor.getBatteryLevel();
                // Check battery
                if (battery > 90) {
                    // Reset GPS quotas
                    core.config.logger.log(StringUtils.format(
                            "GPS Quota reset (%d->0, %d->0). Battery Level: %d", storedHourQuota,
                            storedDayQuota, battery));
                    storedHourQuota = 0;
                    NxSettings.setGpsDailyQuota(storedHourQuota);
                    storedDayQuota = 0;
                    NxSettings.setGpsHourlyQuota(storedDayQuota);
                }
                // A new day resets both quotas; otherwise a later hour resets only the hourly
                // quota.
                if (currentDay > storedDay) {
                    // Reset GPS quotas
                    core.config.logger.log(StringUtils.format(
                            "GPS Quota reset (%d->0, %d->0). New day: (%d -> %d)", storedHourQuota,
                            storedDayQuota, storedDay, currentDay));
                    NxSettings.setGpsCurrentDay(currentDay);
                    NxSettings.setGpsCurrentHour(currentHour);
                    storedHourQuota = 0;
                    NxSettings.setGpsDailyQuota(storedHourQuota);
                    storedDayQuota = 0;
                    NxSettings.setGpsHourlyQuota(storedDayQuota);
                } else if (currentHour > storedHour) {
                    core.config.logger.log(StringUtils.format(
                            "Hour GPS Quota reset (%d->0, %d->%d). New hour: (%d -> %d)",
                            storedHourQuota, storedDayQuota, storedDayQuota, storedHour,
                            currentHour));
                    NxSettings.setGpsCurrentHour(currentHour);
                    storedHourQuota = 0;
                    NxSettings.setGpsHourlyQuota(storedHourQuota);
                }
                // Usage counts only while GPS runs. The hourly quota fills first, and the daily
                // quota is charged only once the hour is used up. For example, with an hour quota
                // of 600, a stored 590 and an elapsed 30, the total becomes 620 and is logged as
                // exceeded.
                if (isGpsRunning()) {
                    // Log Quota
                    if (storedHourQuota < config.getGpsHourQuota().intValue()) {
                        storedHourQuota += timeElapsedAsInt;
                        NxSettings.setGpsHourlyQuota(storedHourQuota);
                        if (storedHourQuota >= config.getGpsHourQuota().intValue()) {
                            core.config.logger
                                    .log(StringUtils.format("GPS hour %d Quota exceeded: %d",
                                            storedHour, storedHourQuota));
                        }
                    } else if (storedDayQuota < config.getGpsDayQuota().intValue()) {
                        storedDayQuota += timeElapsedAsInt;
                        NxSettings.setGpsDailyQuota(storedDayQuota);
                        if (storedDayQuota >= config.getGpsDayQuota().intValue()) {
                            core.config.logger.log(StringUtils.format("GPS day %d Quota exceeded: %d",
                                    storedDay, storedDayQuota));
                        }
                    }
                }
                // Stops GPS only when both quotas are exhausted, matching isGpsQuotaAvailable.
                if (storedHourQuota >= config.getGpsHourQuota().intValue()
                        && storedDayQuota >= config.getGpsDayQuota().intValue()) {
                    // Quota exceeded
                    String message = StringUtils.format("GPS quota exceeded. Hour: %d, Day: %d",
                            NxSettings.getGpsHourlyQuota(), NxSettings.getGpsDailyQuota());
                    recordEvent(Status.Passive, message);
                }
                if (!isBatteryOk(config)) {
                    // No quota for low battery
                    String message = StringUtils.format("Stop GPS due to low battery: %d",
                            core.utilities.batteryMonitor.getBatteryLevel());
                    recordEvent(Status.Passive, message);
                }
            }
            // Counts GPS-off time whether or not quotas apply; the time-off restart below reads
            // it.
            if (!isGpsRunning()) {
                timeOffDuration += timeElapsed;
            }
            // The tracking branch runs only when timeOff is set and either timeOn is set or power
            // is available. Otherwise GPS may only be stopped.
            if ((!timeOn && !isGpsSuspended()) || !timeOff) {
                // GPS is stopped and the trackers are reset only when neither timeOn nor moved is
                // set.
                if (!timeOn && !moved) {
                    // Stop gps and reset variables
                    recordEvent(Status.Passive, null);
                    indoorDuration = 0;
                    staticDuration = 0l;
                    stationaryCandidate = null;
                }
            } else {
                Location location = getLastLocation();
                if (location != null) {
                    // Tracking
                    String locationProvider = location.getProvider();
                    // Network location tracker
                    if (locationProvider.equals(LocationManager.NETWORK_PROVIDER)
                            || locationProvider.equals(LocationManager.PASSIVE_PROVIDER)) {
                        // A network fix under 100 m is taken as good enough, so GPS stops and all
                        // trackers reset.
                        if (location.getAccuracy() < 100) {
                            recordEvent(Status.Passive, "Network location enough accurate");
                            indoorDuration = 0;
                            staticDuration = 0l;
                            stationaryCandidate = null;
                            timeOffDuration = 0;
                        } else {
                            boolean newPlace = true;
                            if (lastNetworkLocation != null) {
                                float distance = lastNetworkLocation.distanceTo(location);
                                // The first network fix, or one 100 m or more from the previous
                                // one, asks for GPS through the quota-checked client path.
                                newPlace = (distance < 100) ? false : true;
                            }
                            if (newPlace) {
                                recordClientEvent(client, Status.Passive,
                                        "Network location moved away");
                            }
                        }
                        lastNetworkLocation = location;
                    } else if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                        timeOffDuration = 0;
                        // A nearby candidate is consumed, otherwise the location becomes the candidate
                        boolean replaceCandidate = true;
                        if (stationaryCandidate != null) {
                            float distance = stationaryCandidate.distanceTo(location);
                            // Within 5 m, the time counts as static and the candidate is consumed,
                            // so the next fix starts a new pair. Once static time passes 5 * 60,
                            // GPS stops.
                            if (distance <= 5) {
                                staticDuration += timeElapsed;
                                if (staticDuration > 5 * 60) {
                                    recordEvent(Status.Passive, "Detected static location");
                                    staticDuration = 0l;
                                }
                                replaceCandidate = false;
                                stationaryCandidate = null;
                            }
                        }
                        if (replaceCandidate) {
                            stationaryCandidate = location;
                        }
                    }
                }
                // Indoor location tracker
                if (hasFewFixes()) {
                    indoorDuration += timeElapsed;
                    if (indoorDuration > 50) {
                        recordEvent(Status.Passive, "Detected indoor location");
                        indoorDuration = 0;
                    }
                    stationaryCandidate = null;
                }
                // A one-shot start. The flag is cleared before the quota check, so a refused start
                // still uses it up until the time-off path re-arms it.
                if (startOnScreenOn && !isGpsRunning() && NxSettings.isGpsAllowed()
                        && config.getPassiveSessionsAllowed()) {
                    core.config.logger.log("Start GPS with screen on (or AC Power)");
                    core.config.locationLog.log("Start GPS with screen on (or AC Power)");
                    startOnScreenOn = false;
                    if (isGpsQuotaAvailable(config)) {
                        startGpsUpdates();
                    } else {
                        core.config.logger.log("GPS no quota");
                    }
                }
            }
            if (timeOff) {
                // After more than 60 * 60 of GPS-off time: if the clock changed or power is
                // available, start now; otherwise defer to the next screen-on.
                if (timeOffDuration > 60 * 60) {
                    timeOffDuration = 0;
                    if (timeChanged || isGpsSuspended()) {
                        core.config.logger.log("Start GPS due to time off exceeded");
                        core.config.locationLog.log("Start GPS due to time off exceeded");
                        if (!isGpsRunning() && NxSettings.isGpsAllowed()
                                && config.getPassiveSessionsAllowed()) {
                            if (isGpsQuotaAvailable(config)) {
                                startGpsUpdates();
                            } else {
                                core.config.logger.log("GPS no quota");
                            }
                        }
                    } else {
                        core.config.logger
                                .log("Schedule start of GPS next screen on (or AC power)");
                        core.config.locationLog
                                .log("Schedule start of GPS next screen on (or AC power)");
                        startOnScreenOn = true;
                    }
                }
            }
            // Network updates follow timeOn or moved on every call.
            if (timeOn || moved) {
                startNetworkUpdates();
            } else {
                stopNetworkUpdates();
            }
        }
    }

    @Override
    public final synchronized void recordEvent(Status status, String message) {
        if (gpsActive) {
            // Stop if gps active
            if (message != null) {
                core.config.logger.log(message);
                core.config.locationLog.log(message);
            }
            if (status == Status.Passive || status == Status.Feedback) {
                // Stop only if no job is running
                if (core.serviceComponents.jobExecutorAgent == null) {
                    stopGpsUpdates();
                } else {
                    core.config.locationLog.log("Wait, GPS not stopped: job running");
                }
            } else {
                if (!NxSettings.isPassiveModule()) {
                    stopGpsUpdates();
                }
            }
        }
    }

    /**
     * Starts GPS for a client event if GPS is allowed for the client and not yet running
     */
    @Override
    public final synchronized void recordClientEvent(Client client, Status status, String message) {
        // Passive requests must pass the quota and battery checks. Any status other than Passive
        // and Feedback starts GPS without them.
        if (!gpsActive && NxSettings.isGpsAllowed()
                && core.persistence.settingsStore.getOrCreateConfig(client.getInstallId())
                        .getPassiveSessionsAllowed()) {
            if (message != null) {
                core.config.logger.log(message);
                core.config.locationLog.log(message);
            }
            if (status == Status.Feedback) {
                // Feedback events never start GPS
            } else if (status == Status.Passive) {
                if (isGpsQuotaAvailable(core.persistence.settingsStore.getOrCreateConfig(client.getInstallId()))) {
                    startGpsUpdates();
                } else {
                    core.config.logger.log("GPS no quota");
                }
            } else {
                startGpsUpdates();
            }
        }
    }

    /**
     * Start location device listening: passive listening only
     */
    @Override
    public final synchronized void startProviders() {
        try {
            // getAndSet makes repeated calls no-ops until stopProviders. A failure to register the
            // passive listener still schedules both expiry timers.
            if (!started.getAndSet(true)) {
                LocationManager locationManager = (LocationManager) NxCore.getInstance().appContext
                        .getSystemService(Context.LOCATION_SERVICE);
                core.config.locationLog.log("startLocationManager,,,,,");
                try {
                    // Passive Provider
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0,
                            passiveListener);
                    Location foundLocation = locationManager
                            .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    // Adopts the last known passive fix only if better. Because currentLocation
                    // may already be set, the comparison matters.
                    if (prefersLocation(currentLocation, foundLocation)) {
                        currentLocation = foundLocation;
                        core.config.locationLog.log(StringUtils.format(
                                "passive location better %s,%s,%s,%s,%s,%s", comparisonReason,
                                currentLocation.getProvider(),
                                timestampFormat.format(new Date(currentLocation.getTime())),
                                currentLocation.getLatitude(), currentLocation.getLongitude(),
                                currentLocation.getAccuracy()));
                    }
                } catch (Exception e) {
                    NxCore.getInstance().config.logger.log(e);
                }
                // No fix count is known until GPS reports one.
                fixCount = null;
                scheduleLocationInvalidation();
                scheduleNetworkInvalidation();
            }
        } catch (Exception e) {
            try {
                NxCore.getInstance().config.logger.log(e);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Stop location device listening
     */
    @Override
    public final synchronized void stopProviders() {
        // started is cleared only after all listeners are removed. If a removal throws, the
        // tracker stays marked as started.
        if (this.started.get()) {
            try {
                LocationManager locationManager = (LocationManager) NxCore.getInstance().appContext
                        .getSystemService(Context.LOCATION_SERVICE);
                locationManager.removeUpdates(passiveListener);
                locationManager.removeUpdates(networkListener);
                locationManager.removeUpdates(gpsListener);
                started.set(false);
                currentLocation = null;
                fixCount = null;
                if (locationExpiryTimer != null) {
                    locationExpiryTimer.cancel();
                    locationExpiryTimer = null;
                }
                if (networkExpiryTimer != null) {
                    networkExpiryTimer.cancel();
                    networkExpiryTimer = null;
                }
                core.config.locationLog.log("stopLocationManager,,,,,");
            } catch (Exception e1) {
                try {
                    NxCore.getInstance().config.logger.log(e1);
                } catch (Exception e2) {
                }
            }
        }
    }

    @Override
    public final synchronized boolean isLocating() {
        LocationManager locationManager = (LocationManager) NxCore.getInstance().appContext
                .getSystemService(Context.LOCATION_SERVICE);
        // Reports whether the network provider is enabled, not whether this tracker is currently
        // receiving updates.
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public final synchronized boolean isGpsAvailable() {
        LocationManager locationManager = (LocationManager) NxCore.getInstance().appContext
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public final synchronized Location getLastLocation() {
        if (currentLocation == null) {
            // The first null call logs too, since 0 % 60 is 0. The count restarts whenever a
            // location is present.
            if (invalidCount % 60 == 0) {// Only log every 60th consecutive call
                core.config.locationLog.log("getLastLocation is null,,,,,");
            }
            invalidCount++;
        } else {
            invalidCount = 0;
        }
        return currentLocation;
    }

}
