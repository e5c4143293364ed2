package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.os.Handler;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.lib.connectivity.FixListener;

public final class ConnectionResetFix extends Fix {
	
	ConnectionResetFix(FixListener l, Handler h) { super(l, h); }

	/**
	 * Resets only when a core exists and the controller allows it; returns true even when no reset
	 * happened.
	 */
	@Override
	protected final boolean executeFix() {
		NxCore c = NxCore.getInstance();
		if (c != null && c.utilities.connectionController.canReset()) c.utilities.connectionController.reset();
		return true;
	}

	@Override
	public final void cancel() { }

}
