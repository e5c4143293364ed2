/*
 * Posts a VpnTask to the handler, which opens wireless settings and then sets result. executeFix
 * waits on result and returns that Boolean, or false if there is no core or the wait is
 * interrupted.
 */
package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.os.Handler;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.lib.connectivity.FixListener;
import ch.dorlevan.util.concurrent.BlockingValue;

public final class VpnFix extends Fix {
	
	BlockingValue result = new BlockingValue();
	
	VpnFix(FixListener l, Handler h) { super(l, h); }

	@Override
	protected final boolean executeFix() {
		NxCore c = NxCore.getInstance(); if (c == null) return false;
		mHandler.post(new VpnTask(this, c));
		try { return (Boolean) result.awaitValue(); } catch (InterruptedException e) { return false; } 
	}

	@Override
	public final void cancel() { }

}
