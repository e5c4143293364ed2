/*
 * Starts the APN settings activity as a new task from the core's application context, ignores any
 * failure, and then always unblocks ApnFix by storing false in its waiter.
 */
package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.content.Intent;

import ch.dorlevan.nxdroid.core.NxCore;

final class ApnTask implements Runnable {

	final ApnFix fix;
	final NxCore core;

	ApnTask(ApnFix fix, NxCore core) {
		this.fix = fix;
		this.core = core;
	}

	@Override
	public final void run() {
		try {
			Intent dialogIntent = new Intent();
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.setAction(android.provider.Settings.ACTION_APN_SETTINGS);
			core.appContext.startActivity(dialogIntent);
		} catch (Exception ignore) {
		}

		fix.waiter.setValue(false);
	}

}
