/*
 * Runs on the handler's thread: launches the Wi-Fi settings screen as a new task, ignores any
 * exception from doing so, then unblocks WifiFix with false.
 */
package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.content.Intent;

import ch.dorlevan.nxdroid.core.NxCore;

final class WifiTask implements Runnable {

	final WifiFix fix;
	final NxCore core;

	WifiTask(WifiFix fix, NxCore core) {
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
