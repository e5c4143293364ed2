/*
 * Opens the system network operator settings screen from the application context. It then sets
 * false on the NetworkSelectionFix waiter, even if the launch throws, so the thread waiting on it
 * is released.
 */
package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import ch.dorlevan.nxdroid.core.NxCore;

final class OperatorSettingsTask implements Runnable {
	
	final NetworkSelectionFix o;
	final NxCore c;
	
	OperatorSettingsTask(NetworkSelectionFix o, NxCore c) {
		this.o = o;
		this.c = c;
	}

	@Override
	public final void run() {
		try {
				Intent intent = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
				// Below Jelly Bean, the intent is given an explicit component in the phone app.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
				// The flag is kept with OR and is needed because the intent is started from the
				// application context rather than an activity.
				intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
				c.appContext.startActivity(intent);
			} catch (Exception e) {
			}
			// Runs even when the launch throws, so whoever waits on o.waiter is released with
			// false.
			o.waiter.setValue(false);
	}

}
