/*
 * Orders ProcessInfo entries by their total traffic in one direction, mobile plus Wi-Fi, so the
 * largest comes first in the loader's sort.
 */
package ch.dorlevan.nxdroid.app.ui.apps.techusage;

import ch.dorlevan.nxdroid.lib.ProcessInfo;
import ch.dorlevan.nxdroid.lib.Types;

import java.util.Comparator;

final class TrafficComparator implements Comparator<Object> {
	final UsageLoadCallback loader;
	final Types.NetDirection direction;
	TrafficComparator(UsageLoadCallback loader, Types.NetDirection direction) {
		this.loader = loader;
		this.direction = direction;
	}
	

	@Override
	public int compare(final Object p1, final Object p2) {
		final ProcessInfo pi1 = (ProcessInfo) p1;
		final ProcessInfo pi2 = (ProcessInfo) p2;
		final long total1 = pi1.getMobileTraffic(Types.RadioAccessTechnology.Unknown, direction) + pi1.getWifiTraffic(direction);
		final long total2 = pi2.getMobileTraffic(Types.RadioAccessTechnology.Unknown, direction) + pi2.getWifiTraffic(direction);
		
		int ret;
		// The larger total yields -1 and so sorts earlier: totals 500 and 200 put 500 ahead. Equal
		// totals return 0 and keep their order, because Collections.sort is stable.
		if (total1 > total2) {
			ret = -1;
		} else if (total1 < total2) {
			ret = 1;
		} else {
			ret = 0;
		}
		return ret;
	}
}
