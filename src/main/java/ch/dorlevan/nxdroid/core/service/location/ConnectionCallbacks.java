package ch.dorlevan.nxdroid.core.service.location;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Google API client callbacks for the tracker; each one locks the tracker before touching its
 * state.
 */
final class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	final HighAccuracyTracker tracker;

	ConnectionCallbacks(HighAccuracyTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void onConnected(Bundle bundle) {
		synchronized (tracker) {
			// A null apiClient means the tracker was stopped before the connection completed.
			if (tracker.apiClient != null) {
				tracker.context.config.logger.log("> LocationServices: onConnected");
				tracker.connected = true;
				// Priority 100 here means fast mode was set before the connection finished.
				if (tracker.locationRequest.getPriority() == 100) {
					tracker.context.config.logger.log("> Starting HighAccuracy");
					tracker.highAccuracyActive = true;
				}
				LocationServices.FusedLocationApi.requestLocationUpdates(tracker.apiClient, tracker.locationRequest, tracker);
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		synchronized (tracker) {
			if (tracker.apiClient != null) {
				tracker.context.config.logger.log("> LocationServices: onConnectionSuspended");
				tracker.connected = false;
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		synchronized (tracker) {
			tracker.context.config.logger.log("> LocationServices: onConnectionFailed: " + result);
			// apiClient is kept, so startGooglePlayServices builds a new client only after
			// stopGooglePlayServices.
			tracker.connected = false;
		}
	}

}
