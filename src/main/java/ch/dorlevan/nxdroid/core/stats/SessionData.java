package ch.dorlevan.nxdroid.core.stats;

import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.NetworkType;

/**
 * Values TrafficStatsCollector keeps apart from the stable data while the stable flag is on.
 */
final class SessionData {
	NetworkType serverPolicy, clientPolicy;
	MobileGeneration connection;
	Integer maxRate, minRate, avgRate;
	Integer slot, secondarySlot, tertiarySlot;
	Integer openCount, closeCount, quota, errorCount;
}
