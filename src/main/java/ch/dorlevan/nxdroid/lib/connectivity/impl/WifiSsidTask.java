/*
 * Starts the Wi-Fi settings activity in a new task, swallowing any exception, then stores false in
 * the owning WifiSsidFix's waiter so its blocked executeFix returns.
 */
package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.content.Intent;

import ch.dorlevan.nxdroid.core.NxCore;

final class WifiSsidTask implements Runnable {

	final WifiSsidFix fix;
	final NxCore core;

	WifiSsidTask(WifiSsidFix fix, NxCore core) {
		this.fix = fix;
		this.core = core;
	}

	@Override
	public final void run() {
		try {
			Intent dialogIntent = new Intent();
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
			core.appContext.startActivity(dialogIntent);
		} catch (Exception ignore) {
		}

		fix.waiter.setValue(false);
	}

}
