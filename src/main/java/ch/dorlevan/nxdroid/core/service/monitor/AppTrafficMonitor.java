package ch.dorlevan.nxdroid.core.service.monitor;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.service.stats.PackageStatsEntry;
import ch.dorlevan.nxdroid.core.service.stats.PackageStatsProvider;
import ch.dorlevan.nxdroid.core.service.traffic.TrafficTracker;
import ch.dorlevan.nxdroid.core.service.traffic.uid.QtaguidTracker;
import ch.dorlevan.nxdroid.core.service.traffic.uid.UidStatTracker;
import ch.dorlevan.nxdroid.core.types.AppTrafficStats;
import ch.dorlevan.nxdroid.core.types.NetworkType.NetworkGeneration;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-app traffic of the passive runtimes. Once a minute of ticks it samples the per-uid counters
 * (xt_qtaguid where the kernel has it, else uid_stat) and adds CPU use. The session tracker takes
 * the counts with getEntries and books them into the session log and the traffic repository.
 */
public final class AppTrafficMonitor {
	private static final String QTAGUID_STATS = "/proc/net/xt_qtaguid/stats";
	private static final long PERIOD_SECS = 60;

	private final NxCore core = NxCore.getInstance();
	private final PackageStatsProvider packageStats = new PackageStatsProvider();
	private final TrafficTracker tracker;
	private HashMap<Integer, AppTrafficStats> records = new HashMap<Integer, AppTrafficStats>();
	private long elapsedSecs = 0;
	private NetworkGeneration generation = null;

	public AppTrafficMonitor() {
		if (new File(QTAGUID_STATS).canRead()) {
			tracker = new QtaguidTracker(packageStats);
		} else {
			tracker = new UidStatTracker(packageStats);
		}
	}

	public final synchronized void update(long time) {
		elapsedSecs += time;
		if (elapsedSecs < PERIOD_SECS) {
			return;
		}
		elapsedSecs = 0;

		sample(NetworkGeneration.fromNetworkType(core.utilities.connectivityMonitor.getNetworkType()));
	}

	private void sample(NetworkGeneration generation) {
		tracker.update(generation, core.serviceComponents.packageHelper.getForegroundApp(), records);
		core.runtime.components.processMonitor.sample(records);
	}

	/**
	 * Restarts the tracker's foreground timer; the counts not yet taken stay.
	 */
	public final synchronized void reset() {
		tracker.reset();
	}

	/**
	 * A switch of the data generation (TelephonyTracker): the traffic since the last sample is
	 * booked to the generation in use until now.
	 */
	public final synchronized void onSwitch(NetworkGeneration previous) {
		sample(previous);
	}

	/**
	 * The generation that getEntries books the traffic since the last sample to.
	 */
	public final synchronized void setNetworkGeneration(NetworkGeneration generation) {
		this.generation = generation;
	}

	/**
	 * Samples once more and returns each uid's counts since the previous call, with its app size.
	 */
	public final synchronized List<AppTrafficStats> getEntries() {
		sample(generation != null ? generation : NetworkGeneration.fromNetworkType(core.utilities.connectivityMonitor.getNetworkType()));

		// The returned counts are taken; the next period starts from zero on the same counter
		// baseline.
		List<AppTrafficStats> entries = new ArrayList<AppTrafficStats>();
		HashMap<Integer, AppTrafficStats> next = new HashMap<Integer, AppTrafficStats>();
		for (Map.Entry<Integer, AppTrafficStats> e : records.entrySet()) {
			AppTrafficStats s = e.getValue();
			PackageStatsEntry size = s.uid >= 0 ? packageStats.getStatsForUid(s.uid) : null;
			if (size != null) {
				s.diskSpace = size.getCodeSize() + size.getDataSize() + size.getCacheSize();
			}
			entries.add(s);

			AppTrafficStats baseline = new AppTrafficStats();
			baseline.uid = s.uid;
			baseline.packageName = s.packageName;
			baseline.appName = s.appName;
			baseline.versionName = s.versionName;
			baseline.rawStats = s.rawStats;
			baseline.totalUpBytes = s.totalUpBytes;
			baseline.totalDownBytes = s.totalDownBytes;
			next.put(e.getKey(), baseline);
		}
		records = next;
		return entries;
	}
}
