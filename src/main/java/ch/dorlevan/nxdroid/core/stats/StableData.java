package ch.dorlevan.nxdroid.core.stats;

import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.types.ServiceStatus;
import ch.dorlevan.nxdroid.core.types.SimState;

/**
 * The values a bucket shares with the previous one; TrafficStatsCollector copies it before the
 * first change after a rotation.
 */
final class StableData {
	boolean stable;
	ConnectivityType connectivity;
	NetworkType serverPolicy, clientPolicy;
	MobileGeneration connection;
	ServiceStatus serviceState;
	SimState version;
	Integer retries, backlog, timeoutCount;
	Integer maxRate, minRate, avgRate, peakRate;
	Long seqNumber, lastSeq;
	String accountId, deviceId, networkName;

	StableData copy() {
		StableData d = new StableData();
		d.stable = stable;
		d.connectivity = connectivity;
		d.serverPolicy = serverPolicy;
		d.clientPolicy = clientPolicy;
		d.connection = connection;
		d.serviceState = serviceState;
		d.version = version;
		d.retries = retries;
		d.backlog = backlog;
		d.timeoutCount = timeoutCount;
		d.maxRate = maxRate;
		d.minRate = minRate;
		d.avgRate = avgRate;
		d.peakRate = peakRate;
		d.seqNumber = seqNumber;
		d.lastSeq = lastSeq;
		d.accountId = accountId;
		d.deviceId = deviceId;
		d.networkName = networkName;
		return d;
	}
}
