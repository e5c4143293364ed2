/*
 * Opens the APN settings by posting an ApnTask to the UI handler and blocking the calling thread
 * until that task stores its value in waiter; with no NxCore instance nothing is posted and false
 * is returned.
 */
package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.os.Handler;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.lib.connectivity.FixListener;
import ch.dorlevan.util.concurrent.BlockingValue;

public final class ApnFix extends Fix {
	
	/**
	 * Shared with ApnTask, which sets it after trying to start the settings activity.
	 */
	BlockingValue waiter = new BlockingValue();

	ApnFix(FixListener fixExecutionListener, Handler uiHandler) {
		super(fixExecutionListener, uiHandler);
	}

	@Override
	public final void cancel() {
	}

	@Override
	protected final boolean executeFix() {
		boolean result = false;

		NxCore core = NxCore.getInstance();
		if (core != null) {
			mHandler.post(new ApnTask(this, core));

			// wait until the task on the UI thread has reported its result
			try {
				result = (Boolean) waiter.awaitValue();
			} catch (InterruptedException ignore) {
			}
		}

		return result;
	}



}
