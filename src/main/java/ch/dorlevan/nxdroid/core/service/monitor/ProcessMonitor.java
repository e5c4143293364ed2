package ch.dorlevan.nxdroid.core.service.monitor;

import android.app.ActivityManager;
import android.content.Context;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.service.stats.ProcessStatsReader;
import ch.dorlevan.nxdroid.core.types.AppTrafficStats;

import java.util.HashMap;
import java.util.List;

/**
 * Adds the CPU use of the running app processes to the per-app records: the reader scans /proc
 * once a minute, and each sample adds one CPU reading per process to the record of its uid.
 */
public final class ProcessMonitor {
	private final NxCore core = NxCore.getInstance();
	private final ProcessStatsReader reader = new ProcessStatsReader();

	public final void sample(HashMap<Integer, AppTrafficStats> records) {
		ActivityManager am = (ActivityManager) core.appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			AppTrafficStats stats = records.get(p.uid);
			ProcessStatsReader.ProcessUsage usage = reader.computeUsage(p.pid, p.uid);
			if (stats == null || usage == null || usage.cpuPercent == null) {
				continue;
			}
			stats.cpuSampleCount++;
			stats.cpuSampleSum += usage.cpuPercent;
			if (usage.cpuPercent > stats.cpuPeak) {
				stats.cpuPeak = usage.cpuPercent;
			}
		}
	}
}
