/*
 * Holds one date range's traffic: its bounds, its granularity, the sorted process list, the byte
 * totals and whether any process had traffic. It also formats a locale-dependent label for the
 * date strip. UsageLoadCallback builds it, and UsageAdapter and handleResult read it.
 */
package ch.dorlevan.nxdroid.app.ui.apps.techusage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class UsagePeriod {
	final TechUsageFragment fragment;
	public final Date start;
	public final Date end;
	private Granularity granularity;
	/**
	 * Ordered largest first by TrafficComparator; UsageAdapter shows at most 25 entries.
	 */
	List processes;
	public final long totalTraffic;
    public final long wifiTraffic;
    public final long mobileTraffic;
	private boolean hasData;
	
	public UsagePeriod(TechUsageFragment fragment, Date start, Date end, Granularity granularity, List processes, long totalTraffic, long wifiTraffic, long mobileTraffic, boolean hasData) {
		this.fragment = fragment;
		this.start = start;
		this.end = end;
		this.granularity = granularity;
		this.processes = processes;
		this.totalTraffic = totalTraffic;
		this.hasData = hasData;
		this.wifiTraffic = wifiTraffic;
        this.mobileTraffic = mobileTraffic;

	}
	
	public final boolean hasData() {
		return hasData;
	}
	
	
	/**
	 * DAY gives day and short month, MONTH gives short month and year. WEEK gives first and last
	 * day and names the first month only when it differs, so in English "28 Mar - 3 Apr" or "3 - 9
	 * Apr".
	 */
	public final String getLabel() {
		final String ret;
		if (granularity == Granularity.DAY) {
			ret = new SimpleDateFormat("d MMM", Locale.getDefault()).format(start);
		}
		
		else if (granularity == Granularity.WEEK) {
			final SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.getDefault());
			final Calendar cal = Calendar.getInstance();
			cal.setTime(start);
			final int firstDay = cal.get(Calendar.DAY_OF_MONTH);
			final String firstMonth = sdf.format(start);
			cal.setTime(end);
			final int lastDay = cal.get(Calendar.DAY_OF_MONTH);
			final String lastMonth = sdf.format(end);
			ret = firstDay + (!firstMonth.equals(lastMonth) ? " " + firstMonth : "") + " - " + lastDay + " " + lastMonth;
		}
		
		else {
			ret = new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(start);
		}
		return ret;
	}
}
