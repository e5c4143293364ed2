package ch.dorlevan.nxdroid.core.service.location;

import android.content.Context;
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

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;

/**
 * Singleton that merges passive framework fixes with fused provider updates. The fused request is
 * switched between slow mode (configureRequest) and fast mode (StartTask). Shared state is guarded
 * by this instance's monitor.
 */
public final class HighAccuracyTracker implements LocationControl, com.google.android.gms.location.LocationListener {

	private static HighAccuracyTracker instance;
	NxCore context = NxCore.getInstance();


	/**
	 * StartTask and StopTask are posted to the main looper, so the fused API calls they make run
	 * on the main thread whichever thread calls startLocating.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);


	GoogleApiClient apiClient;
	boolean connected = false;
	boolean highAccuracyActive = false;
	LocationRequest locationRequest;

	private int idleCount = 0;
	private LocationManager locationManager;
	private LocationListener locationListener = new ListenerAdapter(this);
	private Location lastLocation;
	private String changeReason;

	private Timer invalidateTimer = null;
	/**
	 * Default is 5 minutes; configureRequest sets it to 11 minutes and StartTask back to 5
	 * minutes.
	 */
	int invalidateIntervalMs = 300000;
	private Location previousNetworkLocation = null;
	private Location staticCheckLocation = null;
	private boolean scheduledStart = true;
	private long staticTimeMs = 0;
	private long timeOffMs = 0;
	private long stableTimeMs = 0;
	private GregorianCalendar calendar = new GregorianCalendar();
	private boolean lowBatteryActive = false;
	private ConnectionCallbacks apiCallbacks;

	public synchronized static HighAccuracyTracker getInstance() {
		if (instance == null) {
			instance = new HighAccuracyTracker();
		}
		return instance;
	}

	//checks power and battery and quota for expensive location logging
	private boolean shouldRunHighAccuracy(Config config) {
		boolean result = true;
		if (!isPowerAvailable()) {
			if (!checkBatteryLevel(config)) {
				result = false;
			} else {
				if (config.getGpsQuotaEnabled()
				// check both limits
						&& NxSettings.getGpsHourlyQuota() >= config.getGpsHourQuota()
						&& NxSettings.getGpsDailyQuota() >= config.getGpsDayQuota()) {
					result = false; // quota exceeded
				}
			}
		}
		return result; // ok
	}

	/**
	 * Returns true when the battery allows high accuracy: plugged in, level unknown, or above the
	 * configured low value. lowBatteryActive makes the low-battery message log once until the
	 * level rises above the threshold again.
	 */
	private boolean checkBatteryLevel(Config config) {
		boolean lowBatteryState = false;
		if (!isPowerAvailable()) {
			Integer batteryLevel = context.utilities.batteryMonitor.getBatteryLevel();
			// low battery
			if (batteryLevel != null) {
				if (batteryLevel <= config.getGpsLowBatteryValue()) {
					if (!lowBatteryActive) {
						lowBatteryActive = true;
						context.config.logger.log(StringUtils.format(
								"> HighAccuracy Low Battery %d: must turn off", batteryLevel));
						context.config.locationLog.log(StringUtils.format(
								"> HighAccuracy Low Battery %d: must turn off", batteryLevel));
					}
					lowBatteryState = false;
				} else {
					// battery ok
					lowBatteryActive = false;
					lowBatteryState = true;
				}
			} else {
				lowBatteryState = true;
			}
		} else {
			lowBatteryState = true;
		}
		return lowBatteryState;
	}


	/**
	 * Needs locationManager from startProviders, since both checks dereference it. The client is
	 * built only once while apiClient is null, starts in slow mode, and updates are requested in
	 * onConnected.
	 */
	private synchronized void startGooglePlayServices() {
		if (isGpsAvailable() || isLocating()) {
			if (apiClient == null) {
				apiCallbacks = new ConnectionCallbacks(this);
				apiClient = new GoogleApiClient.Builder(context.appContext).addApi(LocationServices.API)
						.addConnectionCallbacks(apiCallbacks)
						.addOnConnectionFailedListener(apiCallbacks).build();
				locationRequest = LocationRequest.create();
				configureRequest();
				apiClient.connect();
				context.config.logger.log("> start GooglePlayServices");
				context.config.locationLog.log("> start GooglePlayServices");
			}
		}
	}

	/**
	 * Updates are removed only on a connected client, but connected and highAccuracyActive are
	 * cleared even when no client exists.
	 */
	private synchronized void stopGooglePlayServices() {
		if (apiClient != null) {
			if (apiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
				apiClient.unregisterConnectionCallbacks(apiCallbacks);
				apiClient.unregisterConnectionFailedListener(apiCallbacks);
			}
			apiClient.disconnect();
			apiClient = null;
			apiCallbacks = null;
			locationRequest = null;
			context.config.logger.log("> stop GooglePlayServices");
			context.config.locationLog.log("> stop GooglePlayServices");
		}
		connected = false;
		highAccuracyActive = false;
	}

	/**
	 * The task rechecks connected and highAccuracyActive under the lock when it runs, so a stop
	 * between posting and running turns the start into a no-op.
	 */
	private synchronized void postStartHighAccuracy() {
		handler.post(new StartTask(this));
	}

	private synchronized void postStopHighAccuracy() {
		handler.post(new StopTask(this));
	}

	private synchronized boolean isHighAccuracyActive() {
		return highAccuracyActive;
	}

	private synchronized boolean isSuspended() {
		return false;
	}

	/**
	 * Always returns -1. The 11-minute invalidation is one minute longer than the 10-minute
	 * interval, so a regular slow update can arrive before the location is dropped.
	 */
	int configureRequest() {
		// slow mode: update every 10 minutes, at most once a minute
		locationRequest.setInterval(600000L);
		locationRequest.setFastestInterval(60000L);
		// no power priority
		locationRequest.setPriority(105);
		// update only after 200 meters travel
		locationRequest.setSmallestDisplacement(200.0F);
		// invalidate after 11 minutes without update
		invalidateIntervalMs = 660000;
		restartInvalidateTimer();
		return -1;
	}

	/**
	 * The previous timer is cancelled so only one invalidation is pending. Each Timer owns a
	 * thread, and cancel ends it.
	 */
	void restartInvalidateTimer() {
		if (invalidateTimer != null) {
			invalidateTimer.cancel();
			invalidateTimer = null;
		}
		invalidateTimer = new Timer("Invalidate Location");
		// drop the last location if no update arrives in time
		invalidateTimer.schedule(new InvalidateTask(this), invalidateIntervalMs);
	}

	/**
	 * Runs on the timer thread; synchronized so it cannot interleave with onLocationChanged.
	 * Logging failures are swallowed so they never escape into the timer thread.
	 */
	synchronized void invalidateLocation() {
		lastLocation = null;
		try {
			context.config.logger.log("LocationServices: Invalidating location");
			context.config.locationLog.log("Invalidating location,,,,,");
		} catch (Exception ignored) {
		}
	}

	/**
	 * With the debug flag set, a plugged device counts as on battery, so quotas and battery checks
	 * still apply.
	 */
	private boolean isPowerAvailable() {
		return (!NxSettings.isDebugGpsQuotaWhilePlugged() // if set to true, then, ignore
		&& context.utilities.batteryMonitor.isPlugged());
	}

	/**
	 * waitTime is counted as time elapsed since the previous call and added to the quota and
	 * time-off counters. Quota accounting only happens on battery.
	 */
	@Override
	public void startLocating(final long waitTime, final boolean displayState, final boolean frequentLocation, final boolean userPresent, final boolean smoothMovement) {
		final Client client = context.persistence.persistenceDao.getCurrentClient();
		if (client != null) {
			final Config config = context.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
			final int waitTimeSecond = (int) waitTime;
			boolean limitReached = false;
			// reset hourly and daily limit
			if (!isPowerAvailable()) {
				// the calendar instance is reused
				calendar.setTimeInMillis(System.currentTimeMillis());
				// Day of year is at most 366, so the key keeps rising across a year change. For
				// example, day 365 gives year*1000+365, which is below the next year's
				// year*1000+1001 for day 1.
				final int currentDay = (calendar.get(Calendar.YEAR) * 1000) + calendar.get(Calendar.DAY_OF_YEAR);
				final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				final int lastDay = NxSettings.getGpsCurrentDay();
				final int lastHour = NxSettings.getGpsCurrentHour();
				int dayCounterSecond = NxSettings.getGpsDailyQuota();
				int hourCounterSecond = NxSettings.getGpsHourlyQuota();
				if (config.getGpsQuotaEnabled()) {
					int batteryLevel = context.utilities.batteryMonitor.getBatteryLevel();
					// Above 90 percent both counters restart at zero regardless of the hour or day
					// change.
					if (batteryLevel > 90) {
						// battery almost full: reset counters
						context.config.logger.log(StringUtils.format(
								"> HighAccuracy Quota reset (%d->0, %d->0). Battery Level: %d", hourCounterSecond, dayCounterSecond, batteryLevel));
						hourCounterSecond = 0;
						dayCounterSecond = 0;
						NxSettings.setGpsDailyQuota(dayCounterSecond);
						NxSettings.setGpsHourlyQuota(hourCounterSecond);

					}  // then check schedule
					// Only an increase counts. The hour wrap at midnight is covered by this
					// new-day branch, which also stores the new hour.
					if (currentDay > lastDay) {
						// new day, must set both
						context.config.logger.log(StringUtils.format("> HighAccuracy Quota reset (%d->0, %d->0). New day: (%d -> %d)",
								hourCounterSecond, dayCounterSecond, lastDay, currentDay));
						// new day, then set hour as well, to 0
						NxSettings.setGpsCurrentDay(currentDay);
						NxSettings.setGpsCurrentHour(currentHour); // set new values
						hourCounterSecond = 0;
						dayCounterSecond = 0;
						NxSettings.setGpsDailyQuota(dayCounterSecond);
						NxSettings.setGpsHourlyQuota(hourCounterSecond);

					} else if (currentHour > lastHour) {
						// same day, only a new hour
						context.config.logger.log(StringUtils.format("> Hour HighAccuracy Quota reset (%d->0, %d->%d). New hour: (%d -> %d)",
								hourCounterSecond, dayCounterSecond, dayCounterSecond, lastHour, currentHour));
						NxSettings.setGpsCurrentHour(currentHour); // set new hour, but kept same day
						hourCounterSecond = 0;
						NxSettings.setGpsHourlyQuota(hourCounterSecond);
					}
					// normal behavior
					int hourQuota = (config.getGpsHourQuota() != null && 0 < config.getGpsHourQuota()) ? config.getGpsHourQuota() : 0;
					int dayQuota = (config.getGpsDayQuota() != null) ? config.getGpsDayQuota() : 0;
					// count the elapsed time against the hour quota first, then the day quota
					if (isHighAccuracyActive()) {
						if (hourCounterSecond < hourQuota) {
							hourCounterSecond += waitTimeSecond;
							NxSettings.setGpsHourlyQuota(hourCounterSecond);
							if (hourCounterSecond >= hourQuota) {
								context.config.logger.log(StringUtils.format("> HighAccuracy hour %d Quota exceeded: %d", lastHour, hourCounterSecond));
							}
						} else if (dayCounterSecond < dayQuota) {
							dayCounterSecond += waitTimeSecond;
							NxSettings.setGpsDailyQuota(dayCounterSecond);
							if (dayCounterSecond >= dayQuota) {
								context.config.logger.log(StringUtils.format("> HighAccuracy day %d Quota exceeded: %d", lastDay, dayCounterSecond));
							}
						}
					}
					// The limit applies only when both counters are used up; the Passive event
					// then stops fast mode unless a job is running.
					limitReached = (hourCounterSecond >= hourQuota && dayCounterSecond >= dayQuota);
				}
			}
			if (limitReached) {
				String message = StringUtils.format("> HighAccuracy quota exceeded. Hour: %d, Day: %d",
						NxSettings.getGpsHourlyQuota(),
						NxSettings.getGpsDailyQuota());
				recordEvent(Status.Passive, message);
			}
			// force stop due to low battery
			if (!checkBatteryLevel(config)) {
				String message = StringUtils.format("> Stop HighAccuracy due to low battery: %d",
						context.utilities.batteryMonitor.getBatteryLevel());

				recordEvent(Status.Passive, message);
			}
			// count time spent without HighAccuracy
			if (!isHighAccuracyActive()) {
				timeOffMs += waitTime;
			}
			// client registered with successful start
			if (connected) {
				// A priority other than 100 means the fused request is in slow mode.
				if ((frequentLocation || isPowerAvailable()) && userPresent) {
					if (locationRequest.getPriority() != 100) {
						// a network location below 100 m is enough; otherwise request gps
						// when we moved away or have no previous location
						if (lastLocation != null && lastLocation.getAccuracy() < 100.0F) {
							String message = "> Network location enough accurate";
							recordEvent(Status.Passive, message);
							// reset all GPS modes
							// reset immobility
							stableTimeMs = 0;
							staticTimeMs = 0;
							staticCheckLocation = null;
							// reset time off
							timeOffMs = 0;
						} else {
							// request gps. do not stick with slow mode
							boolean push = true;
							String message = null;
							// Fast mode is requested only after a move of at least 100 m between
							// consecutive calls, or when either location is missing.
							if (previousNetworkLocation != null && lastLocation != null) {
								if (previousNetworkLocation.distanceTo(lastLocation) < 100.0F) {
									// no move do not push
									push = false;
								} else {
									message = "> Network location moved away";
								}
							} else {
								message = "> No previous location";
							}
							if (push) {
								recordClientEvent(client, Status.Passive, message);
							}
						}
						// Updated on every slow-mode call, so the distance always compares against
						// the previous call.
						previousNetworkLocation = lastLocation;
					} else if (locationRequest.getPriority() == 100) {

						// reset time off. in high accuracy mode we check for a static location
						timeOffMs = 0;

						// The candidate is cleared after a match and set again on the next call,
						// so the 5 m comparison happens on alternate calls.
						boolean resetCandidates = true;
						if (staticCheckLocation != null && lastLocation != null
								&& staticCheckLocation.distanceTo(lastLocation) <= 5) {
							// stay longer
							staticTimeMs += waitTime;
							// static for more than 5 minutes
							if (staticTimeMs > 5 * 60) {
								String message = "> Detected static location";
								recordEvent(Status.Passive, message);
								staticTimeMs = 0;
							}
							resetCandidates = false;
							staticCheckLocation = null;
						}
						if (resetCandidates) {
							staticCheckLocation = lastLocation;
						}
					}
					// scheduledStart starts true, so the first call with the user present may
					// start fast mode. The flag is consumed even when shouldRunHighAccuracy
					// refuses.
					if (!isSuspended()) {
						// scheduled start happens with the user present
						if (scheduledStart && !isHighAccuracyActive()
								&& NxSettings.isGpsAllowed()
								&& config.getPassiveSessionsAllowed()
								) {
							scheduledStart = false;
							if (shouldRunHighAccuracy(config)) {
								context.config.logger.log("> Start HighAccuracy with screen on (or AC Power)");
								context.config.locationLog.log("> Start HighAccuracy with screen on (or AC Power)");
								postStartHighAccuracy();
							}
						}
					}
				} else if (!frequentLocation && !smoothMovement) {
					recordEvent(Status.Passive, null);
					// reset immobility
					stableTimeMs = 0;
					staticTimeMs = 0;
					staticCheckLocation = null;
				}
				// After an hour off with the user present, start now if the screen is on or power
				// is plugged. Otherwise defer to the next screen on through scheduledStart.
				if (userPresent
						&& timeOffMs > 60 * 60 // 1h
						) {
					// reset counter
					timeOffMs = 0;
					// two cases: schedule off, or can start
					if (!displayState && !isPowerAvailable()) {
						context.config.logger.log("> Schedule start of HighAccuracy next screen on (or AC power)");
						context.config.locationLog.log("> Schedule start of HighAccuracy next screen on (or AC power)");
						scheduledStart = true;
					} else if (!isHighAccuracyActive()
							&& NxSettings.isGpsAllowed()
							&& config.getPassiveSessionsAllowed()
							&& shouldRunHighAccuracy(config)) {
						context.config.logger.log("> Start HighAccuracy due to time off exceeded");
						context.config.locationLog.log("> Start HighAccuracy due to time off exceeded");
						postStartHighAccuracy();
					}
				}
			}

			// keep Google Play services only while frequent or smooth tracking is requested
			if (!frequentLocation && !smoothMovement) {
				// Stopping clears connected and highAccuracyActive, so a StartTask posted earlier
				// in this call does nothing.
				stopGooglePlayServices();
			} else {
				startGooglePlayServices();
			}
		}
	}

	/**
	 * Acts only while a client exists and fast mode is active. Statuses other than Passive and
	 * Feedback stop fast mode unless this is a passive module. Passive and Feedback stop it only
	 * when no job is running.
	 */
	@Override
	public synchronized void recordEvent(Status status, String log) {
		if (apiClient != null) {
			if (highAccuracyActive) {
				if (log != null) {
					context.config.logger.log(log);
					context.config.locationLog.log(log);
				}
				if (status != Status.Passive
						&& status != Status.Feedback
						) {
					if (!NxSettings.isPassiveModule()) {
						postStopHighAccuracy();
					}
				} else {
					if (context.serviceComponents.jobExecutorAgent == null) {
						postStopHighAccuracy();
					} else {
						context.config.locationLog.log("> Wait, HighAccuracy not stopped: job running");
					}

				}
			}
		}
	}

	/**
	 * Start request, ignored while fast mode is active. Feedback never starts fast mode. Passive
	 * is subject to battery and quota checks, and other statuses skip them.
	 */
	@Override
	public synchronized void recordClientEvent(Client client, Status status, String log) {
		if (apiClient != null) {
			if (!highAccuracyActive) {
				if (NxSettings.isGpsAllowed()
						&& context.persistence.settingsStore.getOrCreateConfig(client.getInstallId()).getPassiveSessionsAllowed()) {
					if (log != null) {
						context.config.logger.log(log);
						context.config.locationLog.log(log);
					}
					if (status != Status.Feedback) {
						boolean shouldRun = true;
						// passive requests are subject to battery and quota checks
						if (status == Status.Passive) {
							Config config = context.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
							shouldRun = shouldRunHighAccuracy(config);
							if (!shouldRun) {
								context.config.logger.log("> HighAccuracy no quota");
							}
						}
						if (shouldRun) {
							postStartHighAccuracy();
						}
					}
				}
			}
		}
	}

	/**
	 * Zero minimum time and distance deliver every fix the passive provider sees. A registration
	 * failure is logged and Play services still start.
	 */
	@Override
	public synchronized void startProviders() {
		if (apiClient == null) {
			// location manager
			locationManager = (LocationManager) context.appContext.getSystemService(Context.LOCATION_SERVICE);
			try {
				locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener);
			} catch (Exception ex) {
				NxCore.getInstance().config.logger.log(ex);
			}
			context.config.locationLog.log("> startLocationManager");
			startGooglePlayServices();
		}
	}

	@Override
	public synchronized void stopProviders() {
		// Play services are stopped even when the location manager was never started.
		stopGooglePlayServices();
		// location manager (null if never started)
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			lastLocation = null;
			locationManager = null;
			highAccuracyActive = false;
			if (invalidateTimer != null) {
				invalidateTimer.cancel();
				invalidateTimer = null;
			}
		}
		context.config.locationLog.log("> stopLocationManager");
	}

	@Override
	public synchronized boolean isLocating() {
		return locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	// checks that the gps provider is enabled
	@Override
	public synchronized boolean isGpsAvailable() {
		return locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	@Override
	public synchronized Location getLastLocation() {
		if (connected) {
			if (lastLocation == null) {
				// Logs on the first null and on every 60th null in a row; a non-null location
				// resets the count. Counting happens only while connected.
				if (idleCount % 60 == 0) {
					// log once every 60 calls
					context.config.locationLog.log("> getLastLocation is null");
				}
				idleCount++;
			} else {
				idleCount = 0;
			}
		}
		return lastLocation;
	}

	/**
	 * Called by both the fused provider and the passive listener. With no previous fix, the new
	 * one wins. More than 2 minutes newer wins and more than 2 minutes older loses. Otherwise
	 * accuracy and provider decide.
	 */
	@Override
	public synchronized void onLocationChanged(Location location) {
		boolean isBetter = false;
		context.config.locationLog.log(StringUtils.format("new location %s,%s,%s,%s,%s",
				location.getProvider(),
				timeFormat.format(new Date(location.getTime())),
				location.getLatitude(),
				location.getLongitude(),
				location.getAccuracy()));
		// check better
		Location previous = lastLocation;
		changeReason = "";
		if (location != null) {
			// A new location is always better than no location
			if (previous == null) {
				// previous null
				changeReason = "(previous null)";
				isBetter = true;
			} else {
				// Check whether the new location fix is newer or older
				long timeDelta = location.getTime() - previous.getTime();
				boolean isSignificantlyNewer = timeDelta > 120000L;
				boolean isSignificantlyOlder = timeDelta < -120000L;
				boolean isNewer = timeDelta > 0;
				// If it's been more than two minutes since the current location, use the new location
				// because the user has likely moved
				if (isSignificantlyNewer) {
					changeReason = "(isSignificantlyNewer)";
					isBetter = true;
					// If the new location is more than two minutes older, it must be worse
				} else if (isSignificantlyOlder) {
					isBetter = false;
				} else {
					// check accuracy
					int accuracyDelta = (int) (location.getAccuracy() - previous.getAccuracy());
					boolean isLessAccurate = accuracyDelta > 0;
					boolean isMoreAccurate = accuracyDelta < 0;
					boolean isSignificantlyLessAccurate = accuracyDelta > 200;
					// Check if the old and new location are from the same provider
					String newProvider = location.getProvider();
					String oldProvider = previous.getProvider();
					boolean isFromSameProvider = (newProvider == null) ? (oldProvider == null) : newProvider.equals(oldProvider);

					// Determine location quality using a combination of timeDelta, accuracyDelta, and provider
					if (isMoreAccurate) {
						changeReason = "(isMoreAccurate)";
						isBetter = true;
					} else if (isNewer && !isLessAccurate) {
						changeReason = "(isNewer && !isLessAccurate)";
						isBetter = true;
					} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
						changeReason = "(isNewer && !isSignificantlyLessAccurate && isFromSameProvider)";
						isBetter = true;
					}
				}

			}
		}
		if (isBetter) {
			lastLocation = location;
			context.config.locationLog.log(StringUtils.format("better location %s,%s,%s,%s,%s,%s", changeReason,
					location.getProvider(),
					timeFormat.format(new Date(location.getTime())),
					location.getLatitude(),
					location.getLongitude(),
					location.getAccuracy()));
		}
		// Restarted for every fix, accepted or not, so the location is dropped only after silence.
		restartInvalidateTimer();
	}


}
