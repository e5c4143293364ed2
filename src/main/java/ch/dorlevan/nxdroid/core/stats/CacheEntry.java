package ch.dorlevan.nxdroid.core.stats;

import ch.dorlevan.nxdroid.core.pcap.SessionReport;
import ch.dorlevan.nxdroid.core.stats.Measurements.LocationFix;
import ch.dorlevan.nxdroid.core.stats.Measurements.OperatorInfo;
import ch.dorlevan.nxdroid.core.stats.Measurements.RadioInfo;
import ch.dorlevan.nxdroid.core.stats.Measurements.RatSystem;

import java.util.LinkedList;

/**
 * One set of measurements. Measurements fills its current entry during a tick and publishes a
 * copy of it as the latest state, which the cache listeners, the session loggers and the SDK
 * read.
 */
public final class CacheEntry {

	// Serving network and location
	public OperatorInfo network = new OperatorInfo();
	public OperatorInfo secondaryCell;
	public LocationFix location = new LocationFix();

	// Signal: rxLevel (2G), rscp (3G), rsrp and rsrq (4G)
	public Integer rxLevel;
	public Integer rscp;
	public Integer rsrp;
	public Integer rsrq;
	public RadioInfo radioInfo;
	public RatSystem ratSystem = new RatSystem();

	// Device
	public String imsi;
	public Integer cpuLoad;
	public Integer ramUsage;
	public Integer runningProcesses;
	public String foregroundProcess;
	public Long freeStorageSpace;
	public Long totalStorageSpace;

	// Traffic in bytes over the last tick: device (trafficUp/Down), own app, active tests
	public long trafficUp;
	public long trafficDown;
	public Integer maxTrafficUp;
	public Integer maxTrafficDown;
	public long appTrafficUp;
	public long appTrafficDown;
	public Integer activeTrafficUp;
	public Integer activeTrafficDown;
	public Long mobileTrafficUp;
	public Long mobileTrafficDown;
	public Long wifiTrafficUp;
	public Long wifiTrafficDown;
	public long totalThroughputUp;
	public long totalThroughputDown;
	public long throughput;
	public boolean activityIpUp;
	public boolean activityIpDown;
	public boolean activityRadioUp;
	public boolean activityRadioDown;

	// Calls
	public Long duration;

	// Events gathered during the tick; the published copy takes them over
	public LinkedList callEvents;
	public LinkedList callSnapshots;
	public LinkedList pdpEvents;
	public LinkedList serviceEvents;
	public LinkedList systemEvents;
	public LinkedList cellEvents;
	public LinkedList genericEvents;
	public SessionReport tcpReport;

	public CacheEntry() {
	}

	/**
	 * A copy that later changes of the source do not reach.
	 */
	public CacheEntry(CacheEntry source) {
		copyFrom(source);
	}

	public final void copyFrom(CacheEntry s) {
		network = s.network.copy();
		secondaryCell = s.secondaryCell == null ? null : s.secondaryCell.copy();
		location = s.location == null ? null : s.location.copy();
		rxLevel = s.rxLevel;
		rscp = s.rscp;
		rsrp = s.rsrp;
		rsrq = s.rsrq;
		radioInfo = s.radioInfo == null ? null : s.radioInfo.copy();
		ratSystem = s.ratSystem.copy();
		imsi = s.imsi;
		cpuLoad = s.cpuLoad;
		ramUsage = s.ramUsage;
		runningProcesses = s.runningProcesses;
		foregroundProcess = s.foregroundProcess;
		freeStorageSpace = s.freeStorageSpace;
		totalStorageSpace = s.totalStorageSpace;
		trafficUp = s.trafficUp;
		trafficDown = s.trafficDown;
		maxTrafficUp = s.maxTrafficUp;
		maxTrafficDown = s.maxTrafficDown;
		appTrafficUp = s.appTrafficUp;
		appTrafficDown = s.appTrafficDown;
		activeTrafficUp = s.activeTrafficUp;
		activeTrafficDown = s.activeTrafficDown;
		mobileTrafficUp = s.mobileTrafficUp;
		mobileTrafficDown = s.mobileTrafficDown;
		wifiTrafficUp = s.wifiTrafficUp;
		wifiTrafficDown = s.wifiTrafficDown;
		totalThroughputUp = s.totalThroughputUp;
		totalThroughputDown = s.totalThroughputDown;
		throughput = s.throughput;
		activityIpUp = s.activityIpUp;
		activityIpDown = s.activityIpDown;
		activityRadioUp = s.activityRadioUp;
		activityRadioDown = s.activityRadioDown;
		duration = s.duration;
		callEvents = s.callEvents;
		callSnapshots = s.callSnapshots;
		pdpEvents = s.pdpEvents;
		serviceEvents = s.serviceEvents;
		systemEvents = s.systemEvents;
		cellEvents = s.cellEvents;
		genericEvents = s.genericEvents;
		tcpReport = s.tcpReport;
	}
}
