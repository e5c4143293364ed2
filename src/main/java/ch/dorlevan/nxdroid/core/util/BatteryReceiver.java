/*
 * Receives the battery, power and drainage-alarm broadcasts registered by BatteryMonitor and
 * routes each one to its owner. It writes the owner's package-private fields directly, or calls
 * the owner's methods.
 */
package ch.dorlevan.nxdroid.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BatteryReceiver extends BroadcastReceiver {
	final BatteryMonitor owner;

	BatteryReceiver(BatteryMonitor owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Power connect sets plugged right away, without waiting for the next battery-changed
		// broadcast, and arms the next low-battery event.
		if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
			owner.plugged = true;
			owner.core.config.logSink.log("Battery plugged");

			owner.lowBatteryPending.set(true);

		} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
			owner.core.config.logSink.log("Battery unplugged");

			// The write takes the owner's lock so it cannot interleave with consumeUnpluggedLevel
			// reading and clearing the value.
			synchronized (owner.lock) {
				owner.levelOnUnplug = owner.batteryLevel;
			}
		} else if (action.equals("com.example.batterydrainage")){
			// The check runs before the alarm is re-armed; each alarm fires once, so skipping
			// scheduleAlarm would stop the drainage checks.
			owner.checkDrainage();
			owner.scheduleAlarm();
			
		}else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			owner.handleBatteryIntent(intent);
		}
	}
}
