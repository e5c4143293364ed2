package ch.dorlevan.nxdroid.core.service.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Forwards framework location fixes to the tracker and drops null ones. Provider status callbacks
 * are ignored.
 */
final class ListenerAdapter implements LocationListener {
	final HighAccuracyTracker tracker;

	ListenerAdapter(HighAccuracyTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		if (location != null) {
			tracker.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}
}
