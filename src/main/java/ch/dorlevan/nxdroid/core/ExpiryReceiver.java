/*
 * Listens for the debug-log expiry broadcast and, when it arrives, logs the expiry, clears the
 * persisted debug-log setting and tells the owning LogManager to move its sinks off the file logs.
 */
package ch.dorlevan.nxdroid.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ExpiryReceiver extends BroadcastReceiver {
	
	final LogManager owner;
	
	ExpiryReceiver(LogManager owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.swissmobilitysolutions.scheduledtimecompleted")) {
			owner.logger.log("Debug logs disabled --- Time expired");
			NxSettings.setDebugLogs(Boolean.valueOf(false));
			owner.setDebugLogsEnabled(false, context);
		}
	}

}
