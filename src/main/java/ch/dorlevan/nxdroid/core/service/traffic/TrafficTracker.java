package ch.dorlevan.nxdroid.core.service.traffic;

import ch.dorlevan.nxdroid.core.types.AppTrafficStats;
import ch.dorlevan.nxdroid.core.types.NetworkType.NetworkGeneration;

import java.util.HashMap;

/**
 * Samples per-UID byte counters and adds the change since the previous sample to per-UID records,
 * split by network generation.
 */
public interface TrafficTracker {
	
	/**
	 * Re-reads the foreground app and restarts the foreground timer.
	 */
	public void reset();
	
	/**
	 * Updates traffic stats 
	 * @param generation	Specifies if the traffic should be recorded to 4g, 3g, 2g or wifi
	 * @param appInForeground	Package currently in foreground, may be null
	 * @param traffic	Per-UID records, updated in place
	 */
	public void update(NetworkGeneration generation, String appInForeground, HashMap<Integer, AppTrafficStats> traffic);

}
