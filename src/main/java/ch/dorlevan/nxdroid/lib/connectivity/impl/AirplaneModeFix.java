package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.os.Handler;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.lib.connectivity.FixListener;
import ch.dorlevan.util.concurrent.BlockingValue;

/**
 * A concrete implementation of a connectivity fix. This fix solves the problem of an enabled airplane mode. It opens
 * the airplane mode settings for the user.
 */
public final class AirplaneModeFix extends Fix {

	/**
	 * Released by AirplaneModeTask on the handler thread. executeFix blocks on it until then.
	 */
	BlockingValue waiter = new BlockingValue();

	AirplaneModeFix(FixListener fixExecutionListener, Handler uiHandler) {
		super(fixExecutionListener, uiHandler);
	}

	@Override
	public final void cancel() {
	}

	/**
	 * Blocks until the posted task reports, so it must not run on the handler's own thread, or the
	 * task never runs. Returns false without NxCore or when interrupted.
	 */
	@Override
	protected final boolean executeFix() {
		boolean result = false;

		NxCore core = NxCore.getInstance();
		if (core != null) {
			mHandler.post(new AirplaneModeTask(this, core));

			// wait until the task on the UI thread has reported its result
			try {
				result = (Boolean) waiter.awaitValue();
			} catch (InterruptedException ignore) {
			}
		}

		return result;
	}
}
