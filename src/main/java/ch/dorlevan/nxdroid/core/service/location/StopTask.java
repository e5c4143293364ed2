package ch.dorlevan.nxdroid.core.service.location;

import com.google.android.gms.location.LocationServices;

/**
 * Returns the fused request to slow-mode settings through configureRequest.
 */
final class StopTask implements Runnable {
	final HighAccuracyTracker tracker;

	StopTask(HighAccuracyTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void run() {
		synchronized (tracker) {
			if (tracker.connected) {
				tracker.configureRequest();
				tracker.context.config.logger.log("> Stopping HighAccuracy");
				LocationServices.FusedLocationApi.requestLocationUpdates(tracker.apiClient, tracker.locationRequest, tracker);
			}
			// Cleared even when not connected, so the tracker never stays marked as fast without a
			// client.
			tracker.highAccuracyActive = false;
		}
	}


}
