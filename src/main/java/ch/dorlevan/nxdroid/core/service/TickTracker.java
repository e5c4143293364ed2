package ch.dorlevan.nxdroid.core.service;

import ch.dorlevan.nxdroid.core.NxCore;

/**
 * The tick trace (ServiceComponents.tickTracker): one debug log line per processed tick with the
 * timing phase, the seconds since the previous tick and whether mobile data was active.
 */
public final class TickTracker {
	private final NxCore core = NxCore.getInstance();

	public final void track(int phase, long tickElapsed, boolean mobileActive) {
		core.config.debugLog.log("Tick phase=" + phase + " elapsed=" + tickElapsed + "s mobile=" + mobileActive);
	}
}
