/*
 * Accumulates one app's traffic, CPU and RAM sample totals and disk space from one or more
 * DayProcessTraffic records, keyed by uid and package. The DayProcessTraffic constructor resolves
 * a display name and then delegates to addTraffic. Callers can call addTraffic again to fold in
 * more records. Each call adds the per-generation and foreground/background byte counters,
 * counting null fields as zero, and recomputes totalUpBytes and totalDownBytes. The copy
 * constructor duplicates every field, and toString renders the counters as multi-line text.
 */
package ch.dorlevan.nxdroid.core.types;

import android.graphics.drawable.Drawable;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.DayProcessTraffic;
import ch.dorlevan.nxdroid.core.service.traffic.uid.UidStats;

// This class is the summary of the traffic that happened during the day
public final class AppTrafficStats {
	/**
	 * Day id of the record that last set diskSpace; it starts at 0, so the first record with a
	 * positive day id takes the later-day branch of addTraffic.
	 */
	private int dayId = 0;

	/**
	 * Stays -1 until the DayProcessTraffic constructor assigns the record's uid.
	 */
	public int uid = -1;
	public String packageName = null;
	public String appName = null;
	public String versionName = null;
	public boolean firstInstallNotified = false; // true if first install has been notified
	
	/**
	 * Both totals stay -1 until addTraffic runs, then hold the sum of the wifi, 2G, 3G and 4G
	 * counters for their direction.
	 */
	public long totalUpBytes = -1;
	public long totalDownBytes = -1;

	/**
	 * Left null by the DayProcessTraffic constructor; only the copy constructor assigns it,
	 * passing the same reference along.
	 */
	public UidStats rawStats = null;

	public long wifiUpBytes = 0;
	public long wifiDownBytes = 0;
	
	public long up3gBytes = 0;
	public long down3gBytes = 0;
	public long up2gBytes = 0;
	public long down2gBytes = 0;
	public long up4gBytes = 0;
	public long down4gBytes = 0;

	/**
	 * Printed by toString but set by neither constructor from DayProcessTraffic nor addTraffic, so
	 * they keep their initial 0 unless assigned directly or copied.
	 */
	public int foregroundWifiSecs = 0;
	public int foregroundCellSecs = 0;

	public long foregroundWifiUpBytes = 0;
	public long foregroundWifiDownBytes = 0;
	public long foregroundCellUpBytes = 0;
	public long foregroundCellDownBytes = 0;

	public long backgroundWifiUpBytes = 0;
	public long backgroundWifiDownBytes = 0;
	public long backgroundCellUpBytes = 0;
	public long backgroundCellDownBytes = 0;

	/**
	 * addTraffic accumulates only cpuSampleCount, cpuSampleSum and cpuMillis; cpuUsageTotal,
	 * cpuUsageAverage and cpuPeak keep whatever was assigned directly or copied.
	 */
	public long cpuSampleCount = 0;
	public long cpuUsageTotal = 0;
	public double cpuSampleSum = 0;
	public double cpuUsageAverage = 0;
	public double cpuPeak = 0;
	public long cpuMillis = 0;

	/**
	 * addTraffic accumulates ramSampleSum and ramSampleCount; ramMillis and ramPeak are only
	 * assigned directly or copied.
	 */
	public long ramSampleSum = 0;
	public long ramSampleCount = 0;
	public long ramMillis = 0;
	public long ramPeak = 0;
	
	public long diskSpace = 0;

	public Drawable icon;
	
	public AppTrafficStats() {	
	}
	
	/**
	 * Field-by-field copy; icon and rawStats are reference assignments, so the copy shares those
	 * objects with the source, while the primitive counters become independent values.
	 */
	public AppTrafficStats(AppTrafficStats trafficStats) {
		this.dayId = trafficStats.dayId;
		this.uid = trafficStats.uid;
		this.packageName = trafficStats.packageName;
		this.appName = trafficStats.appName;
		this.icon = trafficStats.icon;
		this.versionName = trafficStats.versionName;
		this.firstInstallNotified = trafficStats.firstInstallNotified;
		this.totalUpBytes = trafficStats.totalUpBytes;
		this.totalDownBytes = trafficStats.totalDownBytes;
		this.rawStats = trafficStats.rawStats;		
		
		this.wifiUpBytes = trafficStats.wifiUpBytes;
		this.wifiDownBytes = trafficStats.wifiDownBytes;
		
		this.up3gBytes = trafficStats.up3gBytes;
		this.down3gBytes = trafficStats.down3gBytes;
		this.up2gBytes = trafficStats.up2gBytes;
		this.down2gBytes = trafficStats.down2gBytes;
		this.up4gBytes = trafficStats.up4gBytes;
		this.down4gBytes = trafficStats.down4gBytes;

		this.foregroundWifiSecs = trafficStats.foregroundWifiSecs;
		this.foregroundCellSecs = trafficStats.foregroundCellSecs;

		this.foregroundWifiUpBytes = trafficStats.foregroundWifiUpBytes;
		this.foregroundWifiDownBytes = trafficStats.foregroundWifiDownBytes;
		this.foregroundCellUpBytes = trafficStats.foregroundCellUpBytes;
		this.foregroundCellDownBytes = trafficStats.foregroundCellDownBytes;

		this.backgroundWifiUpBytes = trafficStats.backgroundWifiUpBytes;
		this.backgroundWifiDownBytes = trafficStats.backgroundWifiDownBytes;
		this.backgroundCellUpBytes = trafficStats.backgroundCellUpBytes;
		this.backgroundCellDownBytes = trafficStats.backgroundCellDownBytes;

		this.cpuSampleCount = trafficStats.cpuSampleCount;
		this.cpuUsageTotal = trafficStats.cpuUsageTotal;
		this.cpuSampleSum = trafficStats.cpuSampleSum;
		this.cpuUsageAverage = trafficStats.cpuUsageAverage;
		this.cpuPeak = trafficStats.cpuPeak;
		this.cpuMillis = trafficStats.cpuMillis;

		this.ramSampleSum = trafficStats.ramSampleSum;
		this.ramSampleCount = trafficStats.ramSampleCount;
		this.ramMillis = trafficStats.ramMillis;
		this.ramPeak = trafficStats.ramPeak;
		
		this.diskSpace = trafficStats.diskSpace;
	}
	
	/**
	 * appName falls back from the package helper's name for the uid, to the record's package name,
	 * to the uid as decimal text, e.g. uid 10123 with neither name nor package gives "10123".
	 */
	public AppTrafficStats(DayProcessTraffic dayProcessTraffic) {
		uid = dayProcessTraffic.getUid();
		packageName = dayProcessTraffic.getPackageName();
		String nameByUid = NxCore.getInstance().serviceComponents.packageHelper.getNameForUid(uid);
		if (nameByUid != null)
			appName = nameByUid;
		else if (dayProcessTraffic.getPackageName() != null)
			appName = dayProcessTraffic.getPackageName();
		else
			appName = Integer.toString(uid);
		
		versionName = dayProcessTraffic.getVersionName();
		// The Boolean is unboxed only when non-null, so a missing flag leaves firstInstallNotified
		// at false.
		if (dayProcessTraffic.getFirstInstallationNotified() != null)
			firstInstallNotified = dayProcessTraffic.getFirstInstallationNotified();
		
		// These zero assignments match the field initializers; addTraffic below then adds the
		// record's values on top of them.
		up2gBytes = 0;
		down2gBytes = 0;
		up3gBytes = 0;
		down3gBytes = 0;
		up4gBytes = 0;
		down4gBytes = 0;
		
		wifiUpBytes = 0;
		wifiDownBytes = 0;
		
		cpuSampleCount = 0;
		cpuUsageTotal = 0;
		cpuSampleSum = 0;
		cpuUsageAverage = 0;
		cpuPeak = 0;
		cpuMillis = 0;

		ramSampleSum = 0;
		ramSampleCount = 0;
		ramMillis = 0;
		ramPeak = 0;
		
		diskSpace = 0;

		foregroundCellDownBytes = 0;
		foregroundCellUpBytes = 0;
		backgroundCellDownBytes = 0;
		backgroundCellUpBytes = 0;
		
		// Performs the real accumulation and also sets dayId, diskSpace and both totals.
		addTraffic(dayProcessTraffic);
	}
	
	/**
	 * Computed from the four down counters on every call, so it matches totalDownBytes after
	 * addTraffic but returns 0 on a fresh instance, where totalDownBytes is still -1.
	 */
	public final long getTotalDownBytes() {
		return wifiDownBytes + down3gBytes + down2gBytes + down4gBytes;
	}
	
	/**
	 * Every nullable getter counts as 0, so a record with only wifi data leaves the cellular
	 * counters unchanged. Nothing records which records were merged, so adding the same record
	 * twice doubles its counts.
	 */
	public final void addTraffic(DayProcessTraffic dayProcessTraffic) {
		up2gBytes += (dayProcessTraffic.get2gUp() == null ? 0 : dayProcessTraffic.get2gUp());
		down2gBytes += (dayProcessTraffic.get2gDown() == null ? 0 : dayProcessTraffic.get2gDown());

		up3gBytes += (dayProcessTraffic.get3gUp() == null ? 0 : dayProcessTraffic.get3gUp());
		down3gBytes += (dayProcessTraffic.get3gDown() == null ? 0 : dayProcessTraffic.get3gDown());
		
		up4gBytes += (dayProcessTraffic.get4gUp() == null ? 0 : dayProcessTraffic.get4gUp());
		down4gBytes += (dayProcessTraffic.get4gDown() == null ? 0 : dayProcessTraffic.get4gDown());

		wifiUpBytes += (dayProcessTraffic.getWifiUp() == null ? 0 : dayProcessTraffic.getWifiUp());
		wifiDownBytes += (dayProcessTraffic.getWifiDown() == null ? 0 : dayProcessTraffic.getWifiDown());
		
		cpuSampleCount += (dayProcessTraffic.getCpuUsageSampleCount() == null ? 0 : dayProcessTraffic.getCpuUsageSampleCount());
		cpuSampleSum += (dayProcessTraffic.getCpuUsageSampleSum() == null ? 0 : dayProcessTraffic.getCpuUsageSampleSum());
		cpuMillis += (dayProcessTraffic.getCpuUsageMillis() == null ? 0 : dayProcessTraffic.getCpuUsageMillis());
		
		ramSampleSum += (dayProcessTraffic.getRamUsageSampleSum() == null ? 0 : dayProcessTraffic.getRamUsageSampleSum());
		ramSampleCount += (dayProcessTraffic.getRamUsageSampleCount() == null ? 0 : dayProcessTraffic.getRamUsageSampleCount());
		// A record from a later day than dayId replaces diskSpace unless it reports null or 0, in
		// which case the previous value is kept. Example: dayId 5 and diskSpace 800, then a day-6
		// record with 0 keeps 800 and sets dayId to 6.
		if (dayProcessTraffic.getDayId() != null && dayProcessTraffic.getDayId() > dayId) {
			diskSpace = (dayProcessTraffic.getDiskSpace() == null || dayProcessTraffic.getDiskSpace() == 0 ? diskSpace :  dayProcessTraffic.getDiskSpace());
			dayId = dayProcessTraffic.getDayId();
		}
		else if (dayProcessTraffic.getDayId() != null) {
			diskSpace = (dayProcessTraffic.getDiskSpace() == null ? 0 : dayProcessTraffic.getDiskSpace());
			dayId = dayProcessTraffic.getDayId();
		}
		
		// These foreground/background counters do not feed totalUpBytes or totalDownBytes, which
		// come only from the per-generation counters.
		foregroundCellDownBytes += (dayProcessTraffic.getBytesDownForegroundCellular() == null ? 0 : dayProcessTraffic.getBytesDownForegroundCellular());
		foregroundCellUpBytes += (dayProcessTraffic.getBytesUpForegroundCellular() == null ? 0 : dayProcessTraffic.getBytesUpForegroundCellular());
		
		backgroundCellDownBytes += (dayProcessTraffic.getBytesDownBackgroundCellular() == null ? 0 : dayProcessTraffic.getBytesDownBackgroundCellular());
		backgroundCellUpBytes += (dayProcessTraffic.getBytesUpBackgroundCellular() == null ? 0 : dayProcessTraffic.getBytesUpBackgroundCellular());
		
		foregroundWifiDownBytes += (dayProcessTraffic.getBytesDownForegroundWifi() == null ? 0 : dayProcessTraffic.getBytesDownForegroundWifi());
		foregroundWifiUpBytes += (dayProcessTraffic.getBytesUpForegroundWifi() == null ? 0 : dayProcessTraffic.getBytesUpForegroundWifi());
				
		backgroundWifiDownBytes += (dayProcessTraffic.getBytesDownBackgroundWifi() == null ? 0 : dayProcessTraffic.getBytesDownBackgroundWifi());
		backgroundWifiUpBytes += (dayProcessTraffic.getBytesUpBackgroundWifi() == null ? 0 : dayProcessTraffic.getBytesUpBackgroundWifi());
		
		//Update totals
		totalUpBytes = wifiUpBytes + up3gBytes + up2gBytes + up4gBytes;
		totalDownBytes = wifiDownBytes + down3gBytes + down2gBytes + down4gBytes;
	}
	
	@Override
	public final String toString() {
		// Uses the default-locale String.format, so %.2f may print a comma as the decimal
		// separator. Background seconds are shown as literal dashes.
		String result = String.format("%s (%d, %s) version %s\n", packageName, uid, appName, versionName);
		result += String.format("Total(%d, %d) Wifi(%d, %d) 4G(%d, %d) 3G(%d, %d) 2G(%d, %d)\n", totalDownBytes, totalUpBytes, wifiDownBytes, wifiUpBytes, down4gBytes, up4gBytes, down3gBytes, up3gBytes, down2gBytes, up2gBytes);
		result += String.format("Foreground Wifi(%d secs, Down %d, Up %d)\n", foregroundWifiSecs, foregroundWifiDownBytes, foregroundWifiUpBytes);
		result += String.format("Background Wifi(-- secs, Down %d, Up %d)\n", backgroundWifiDownBytes, backgroundWifiUpBytes);
		result += String.format("Foreground Cell(%d secs, Down %d, Up %d)\n", foregroundCellSecs, foregroundCellDownBytes, foregroundCellUpBytes);
		result += String.format("Background Cell(-- secs, Down %d, Up %d)\n", backgroundCellDownBytes, backgroundCellUpBytes);
		// Prints counts and sums, not averages: 4 samples summing 1.5 show as Cpu(4/1.50, ...).
		result += String.format("Cpu(%d/%.2f, %.2f peak, %d millis) Ram(%d/%d)\n", cpuSampleCount, cpuSampleSum, cpuPeak, cpuMillis, ramSampleCount, ramSampleSum);
		result += String.format("DiskSpace %d\n", diskSpace);
		return result;
	}
}
