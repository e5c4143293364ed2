package ch.dorlevan.nxdroid.lib;

import android.graphics.drawable.Drawable;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.types.AppTrafficStats;
import ch.dorlevan.nxdroid.core.types.StateFilter;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

/**
 * The traffic of one app (uid) over a period of days. A direction of Unknown means both
 * directions, and a radio access technology of Unknown means all of them, as in UsageCounters.
 */
public class ProcessInfo {

	private final AppTrafficStats stats;

	ProcessInfo(AppTrafficStats stats) {
		this.stats = stats;
	}

	/**
	 * The per-app traffic of the days from start to end, both included. Roaming Enabled reads the
	 * roaming rows only, Disabled the others, and Unknown all of them. Empty when the library is
	 * not initialised.
	 */
	public static LinkedList<ProcessInfo> getProcessInfo(Types.RoamingStatus roaming, Date start, Date end) {
		LinkedList<ProcessInfo> result = new LinkedList<ProcessInfo>();
		NxCore core = NxCore.getInstance();
		if (core == null) {
			return result;
		}
		StateFilter filter = roaming == Types.RoamingStatus.Enabled ? StateFilter.ON
				: roaming == Types.RoamingStatus.Disabled ? StateFilter.OFF : StateFilter.ALL;
		Calendar from = Calendar.getInstance();
		from.setTime(start);
		Calendar to = Calendar.getInstance();
		to.setTime(end);
		for (Object stats : core.persistence.trafficRepository.getAppTraffic(from.get(Calendar.DAY_OF_YEAR),
				from.get(Calendar.YEAR), to.get(Calendar.DAY_OF_YEAR), to.get(Calendar.YEAR), filter)) {
			result.add(new ProcessInfo((AppTrafficStats) stats));
		}
		return result;
	}

	public int getUid() {
		return stats.uid;
	}

	public String getName() {
		return stats.appName;
	}

	/** No icon once the service's components are gone (the screen can outlive them), as NxDroid checks. */
	public Drawable getProcessIcon(int densityDpi) {
		NxCore core = NxCore.getInstance();
		return core.serviceComponents != null ? core.serviceComponents.packageHelper.getUidIcon(stats.uid, densityDpi) : null;
	}

	public long getWifiTraffic(Types.NetDirection direction) {
		return pick(direction, stats.wifiUpBytes, stats.wifiDownBytes);
	}

	public long getMobileTraffic(Types.RadioAccessTechnology rat, Types.NetDirection direction) {
		switch (rat) {
		case _2g:
			return pick(direction, stats.up2gBytes, stats.down2gBytes);
		case _3g:
			return pick(direction, stats.up3gBytes, stats.down3gBytes);
		case _4g:
			return pick(direction, stats.up4gBytes, stats.down4gBytes);
		case Unknown:
			return pick(direction, stats.up2gBytes + stats.up3gBytes + stats.up4gBytes,
					stats.down2gBytes + stats.down3gBytes + stats.down4gBytes);
		default:
			return 0;
		}
	}

	public long getForegroundMobileTraffic(Types.NetDirection direction) {
		return pick(direction, stats.foregroundCellUpBytes, stats.foregroundCellDownBytes);
	}

	public long getBackgroundMobileTraffic(Types.NetDirection direction) {
		return pick(direction, stats.backgroundCellUpBytes, stats.backgroundCellDownBytes);
	}

	public long getForegroundWiFiTraffic(Types.NetDirection direction) {
		return pick(direction, stats.foregroundWifiUpBytes, stats.foregroundWifiDownBytes);
	}

	public long getBackgroundWiFiTraffic(Types.NetDirection direction) {
		return pick(direction, stats.backgroundWifiUpBytes, stats.backgroundWifiDownBytes);
	}

	private static long pick(Types.NetDirection direction, long up, long down) {
		switch (direction) {
		case Upload:
			return up;
		case Download:
			return down;
		default:
			return up + down;
		}
	}
}
