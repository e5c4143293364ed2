/*
 * Opens the data roaming settings screen as a new task and, because any exception from starting
 * the activity is ignored, always goes on to store false in the fix's waiter.
 */
package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import ch.dorlevan.nxdroid.core.NxCore;

final class DataRoamingTask implements Runnable {

	final DataRoamingFix fix;
	final NxCore core;

	DataRoamingTask(DataRoamingFix fix, NxCore core) {
		this.fix = fix;
		this.core = core;
	}

	@Override
	public final void run() {
		try {
			Intent dialogIntent = new Intent();
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.setAction(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
			// Before Jelly Bean the intent is pinned to the phone app's settings component instead
			// of being resolved by its action alone.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				dialogIntent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
			core.appContext.startActivity(dialogIntent);
		} catch (Exception ignore) {
		}

		fix.waiter.setValue(false);
	}

}
