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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-app traffic of the passive runtime. Once a minute of ticks it samples the per-uid counters
 * (xt_qtaguid where the kernel has it, else uid_stat), adds CPU use and app sizes, and adds the
 * counts to the day's rows of the traffic repository.
 */
public final class TrafficMonitor2 {
	private static final String QTAGUID_STATS = "/proc/net/xt_qtaguid/stats";
	private static final long PERIOD_SECS = 60;

	private final NxCore core = NxCore.getInstance();
	private final PackageStatsProvider packageStats = new PackageStatsProvider();
	private final TrafficTracker tracker;
	private final Calendar calendar = Calendar.getInstance();
	private HashMap<Integer, AppTrafficStats> records = new HashMap<Integer, AppTrafficStats>();
	private long elapsedSecs = 0;

	public TrafficMonitor2() {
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

		NetworkGeneration generation = NetworkGeneration.fromNetworkType(core.utilities.connectivityMonitor.getNetworkType());
		tracker.update(generation, core.serviceComponents.packageHelper.getForegroundApp(), records);
		core.runtime.components.processMonitor.sample(records);

		boolean roaming = core.utilities.connectivityMonitor.isRoaming();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int day = calendar.get(Calendar.DAY_OF_YEAR);
		int year = calendar.get(Calendar.YEAR);

		// The saved counts are added to the rows; the next period starts from zero on the same
		// counter baseline.
		HashMap<Integer, AppTrafficStats> next = new HashMap<Integer, AppTrafficStats>();
		for (Map.Entry<Integer, AppTrafficStats> e : records.entrySet()) {
			AppTrafficStats s = e.getValue();
			PackageStatsEntry size = s.uid >= 0 ? packageStats.getStatsForUid(s.uid) : null;
			if (size != null) {
				s.diskSpace = size.getCodeSize() + size.getDataSize() + size.getCacheSize();
			}
			core.persistence.trafficRepository.saveTraffic(day, year, s, roaming);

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
	}
}
