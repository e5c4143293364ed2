/*
 * Turns on mobile data directly through the network controller below Lollipop, and from Lollipop
 * on only opens the general settings screen; unlike the other fixes it posts nothing to the
 * handler and does not wait.
 */
package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.lib.connectivity.FixListener;

/**
 * A concrete implementation of a connectivity fix. This fix solves the problem of an disabled data connection.
 */
public final class DataDisabledFix extends Fix {

	DataDisabledFix(FixListener fixExecutionListener, Handler uiHandler) {
		super(fixExecutionListener, uiHandler);
	}

	@Override
	public final void cancel() {
	}

	@Override
	protected final boolean executeFix() {
		// Starts true, so a missing core, data already enabled, or the Lollipop settings path all
		// report success; only a failed setMobileDataEnabled(true) call returns false.
		boolean result = true;

		NxCore core = NxCore.getInstance();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			if (core != null
					&& !core.utilities.networkController.getMobileDataEnabled())
				result = core.utilities.networkController.setMobileDataEnabled(true);
		}
		else if (core != null)
		{
			Intent dialogIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			core.appContext.startActivity(dialogIntent);
		}
		return result;
	}
}
