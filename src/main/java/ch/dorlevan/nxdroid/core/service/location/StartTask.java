package ch.dorlevan.nxdroid.core.service.location;

import com.google.android.gms.location.LocationServices;

/**
 * Switches the fused request to fast mode on the main looper. Does nothing unless connected and
 * not already fast.
 */
final class StartTask implements Runnable {
	final HighAccuracyTracker tracker;

	StartTask(HighAccuracyTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void run() {
		synchronized (tracker) {
			if (tracker.connected && !tracker.highAccuracyActive) {
				// update once per 10s (fast)
				tracker.locationRequest.setInterval(10000L);
				// at most once per second
				tracker.locationRequest.setFastestInterval(1000L);
				// set max accuracy request
				tracker.locationRequest.setPriority(100);
				// update only after 5 meters travel
				tracker.locationRequest.setSmallestDisplacement(5.0F);
				// wait 5 minutes before invalidating
				tracker.invalidateIntervalMs = 300000;
				tracker.restartInvalidateTimer();
				tracker.context.config.logger.log("> Starting HighAccuracy");
				// Requesting again with the same listener replaces the slow-mode request.
				LocationServices.FusedLocationApi.requestLocationUpdates(tracker.apiClient, tracker.locationRequest, tracker);
				tracker.highAccuracyActive = true;
			}
		}
	}
}
