package ch.dorlevan.nxdroid.core.service.location;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, not the main looper; invalidateLocation takes the tracker lock.
 */
final class InvalidateTask extends TimerTask {
	final HighAccuracyTracker tracker;

	InvalidateTask(HighAccuracyTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void run() {
		tracker.invalidateLocation();
	}
}
