package ch.dorlevan.nxdroid.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StartedReceiver extends BroadcastReceiver {
	final NxService service;

	// -- constructors -----------------------------------------------

	StartedReceiver(NxService service) {
		this.service = service;
	}

	// -- methods ------------------------------------------------

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only registered for this action, so getAction is not null here. Leaving the foreground
		// first removes the notification with id 666.
		if (action.equals("NxService.NXSERVICE_STARTED")) {
			service.stopForeground(true);
			service.stopSelf();
		}
	}
}
