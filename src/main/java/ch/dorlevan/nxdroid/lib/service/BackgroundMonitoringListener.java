package ch.dorlevan.nxdroid.lib.service;

import android.app.Notification;
import android.content.Intent;

import ch.dorlevan.nxdroid.core.subscribers.BackgroundMonitoringSubscriber;

/**
 * Moves NxDroidService in and out of the foreground as monitoring changes. foregroundStarted
 * prevents a second start or stop.
 */
final class BackgroundMonitoringListener implements
		BackgroundMonitoringSubscriber.Listener {
	final NxDroidService service;

	// -- constructors -----------------------------------------------

	BackgroundMonitoringListener(NxDroidService service) {
		this.service = service;
	}

	// -- methods ------------------------------------------------

	@Override
	public final void onMonitoringEnabled() {
		if (service.foregroundAllowed && !service.foregroundStarted){
			Intent in = new Intent(service, NxService.class);
			// Runs the NxService start chain again before this service enters the foreground with
			// id 666.
			service.startService(in);
			
			service.startForeground(666, new Notification());
			service.foregroundStarted = true;
		}
	}

	@Override
	public final void onMonitoringDisabled() {
		if (service.foregroundAllowed && service.foregroundStarted){
			service.stopForeground(true);
			service.foregroundStarted = false;
		}
	}
}
