/*
 * Posts a BlockingSettingsTask to the handler and waits on result for the Boolean that the task
 * supplies. It fails fast without a core and returns false if the wait is interrupted.
 */
package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.os.Handler;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.lib.connectivity.FixListener;
import ch.dorlevan.util.concurrent.BlockingValue;

public final class BlockingSettingsFix extends Fix {
	
	BlockingValue result = new BlockingValue();
	
	BlockingSettingsFix(FixListener l, Handler h) { super(l, h); }

	@Override
	protected final boolean executeFix() {
		NxCore c = NxCore.getInstance(); if (c == null) return false;		
		mHandler.post(new BlockingSettingsTask(this, c));
		// The cast requires the task to set a Boolean; any other value type throws
		// ClassCastException here.
		try { return ((Boolean) result.awaitValue()).booleanValue(); } catch (InterruptedException e) { return false; } 
	}

	@Override
	public final void cancel() { }

}
