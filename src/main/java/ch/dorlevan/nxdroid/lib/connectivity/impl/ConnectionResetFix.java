package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.os.Handler;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.lib.connectivity.FixListener;

public final class ConnectionResetFix extends Fix {
	
	ConnectionResetFix(FixListener l, Handler h) { super(l, h); }

	/**
	 * Untethers only when a core exists and the device is tethering; returns true even when
	 * nothing was untethered.
	 */
	@Override
	protected final boolean executeFix() {
		NxCore c = NxCore.getInstance();
		if (c != null && c.utilities.networkController.isTethered()) c.utilities.networkController.untetherAll();
		return true;
	}

	@Override
	public final void cancel() { }

}
