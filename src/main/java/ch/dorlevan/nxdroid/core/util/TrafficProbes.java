package ch.dorlevan.nxdroid.core.util;

import android.net.TrafficStats;

/**
 * The device's total traffic over all interfaces, from TrafficStats. Each get returns the bytes
 * moved since the previous get of that direction: 0 on the first call, while the device does not
 * support the counters, or when a counter went backwards. refresh checks that support again.
 */
public final class TrafficProbes {
	private boolean supported;
	private long lastRxBytes = -1;
	private long lastTxBytes = -1;

	public TrafficProbes() {
		refresh();
	}

	public final synchronized void refresh() {
		supported = TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED
				&& TrafficStats.getTotalTxBytes() != TrafficStats.UNSUPPORTED;
	}

	public final synchronized long getRxBytes() {
		if (!supported)
			return 0;
		long rxBytes = TrafficStats.getTotalRxBytes();
		long delta = (lastRxBytes < 0 || rxBytes < lastRxBytes) ? 0 : rxBytes - lastRxBytes;
		lastRxBytes = rxBytes;
		return delta;
	}

	public final synchronized long getTxBytes() {
		if (!supported)
			return 0;
		long txBytes = TrafficStats.getTotalTxBytes();
		long delta = (lastTxBytes < 0 || txBytes < lastTxBytes) ? 0 : txBytes - lastTxBytes;
		lastTxBytes = txBytes;
		return delta;
	}
}
