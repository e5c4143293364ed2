/*
 * Starts the wireless settings screen as a new task from the app context and ignores launch
 * exceptions. It then sets false on the owning VpnFix result to release its waiting thread.
 */
package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.content.Intent;
import android.provider.Settings;

import ch.dorlevan.nxdroid.core.NxCore;

final class VpnTask implements Runnable {

	final VpnFix o;
	final NxCore c;

	VpnTask(VpnFix o, NxCore c) {
		this.o = o;
		this.c = c;
	}

	@Override
	public final void run() {
		try {
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(Settings.ACTION_WIRELESS_SETTINGS);
			c.appContext.startActivity(i);
		} catch (Exception e) {
		}
		o.result.setValue(false);
	}

}
