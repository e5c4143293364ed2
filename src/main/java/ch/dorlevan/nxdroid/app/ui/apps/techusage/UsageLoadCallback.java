/*
 * Does the work behind the loading dialog. fetchResult fills the null slots of a
 * previous/current/next array, reusing slots carried over from a back or forward click, and
 * handleResult copies them into the fragment, sets the strip labels, refreshes the list and writes
 * the Wi-Fi and mobile share texts. Each fetch queries ProcessInfo for one date range. When that
 * range has no traffic, it steps backward (no further than three months ago) or forward (up to
 * now) to the nearest range that has some.
 */
package ch.dorlevan.nxdroid.app.ui.apps.techusage;

import android.widget.TextView;

import ch.dorlevan.nxdroid.app.ui.util.BooleanLoader;
import ch.dorlevan.nxdroid.lib.ProcessInfo;
import ch.dorlevan.nxdroid.lib.Types;

import it.wind.windnet.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

final class UsageLoadCallback implements BooleanLoader {
	final TechUsageFragment f;
	/**
	 * Working array owned by this callback; the fragment's own array changes only in handleResult.
	 */
	private UsagePeriod[] periods;
	private Granularity granularity;
	
	public UsageLoadCallback(TechUsageFragment fragment, Granularity period, UsagePeriod[] periods) {
		this.f = fragment;
		this.periods = periods;
		this.granularity = period;
	}



	/**
	 * Totals Wi-Fi and mobile bytes over processes with positive traffic and returns them with
	 * those processes sorted largest first. hasData is true only if at least one process was kept.
	 * Example: processes (w=300, m=0) and (w=0, m=100) give wifi 300, mobile 100 and total 400.
	 */
	private UsagePeriod fetchUsagePeriod(Date start, Date end) {
        long wifi = 0;
		long mobile = 0;
		long totalTraffic = 0;
        Types.NetDirection direction;
        if (f.countUploadInDataPlan) {
            direction = Types.NetDirection.Unknown;
        } else {
            direction = Types.NetDirection.Download;
        }
        LinkedList<ProcessInfo> p = ProcessInfo.getProcessInfo(Types.RoamingStatus.Unknown, start, end);
        List<ProcessInfo> processList = new ArrayList<ProcessInfo>();

        for (ProcessInfo info : p) {
            // skip this app's own traffic unless NxDroid traffic should be shown
            if (info.getUid() == f.appUid && !f.showNxDroidTraffic) {
                continue;
            }
            final long w = info.getWifiTraffic(direction);
            final long m = info.getMobileTraffic(Types.RadioAccessTechnology.Unknown, direction);
            if (w > 0 || m > 0) {
                if (w > 0) {
                    totalTraffic += w;
                    wifi += w;
                }
                if (m > 0) {
                    totalTraffic += m;
                    mobile += m;
                }
                processList.add(info);
            }
        }
        Collections.sort(processList, new TrafficComparator(this, direction));
            return new UsagePeriod(f, start, end, granularity, processList, totalTraffic, wifi, mobile, processList.size() > 0);
	}

	
	/**
	 * The backward search never returns null: if no range from the given one back to three months
	 * ago has data, it refetches the given range. The forward search stops once the start reaches
	 * now, so it returns null when the given start is not before now.
	 */
	private UsagePeriod fetchUsagePeriods(Date start, Date end, Granularity granularity, boolean forward) {
		UsagePeriod result = null;

		final Calendar cal = Calendar.getInstance();
		if (forward) {
			final Date now = new Date();
			while (now.after(start) && (result == null || !result.hasData())) {
				result = fetchUsagePeriod(start, end);
				start = shiftDate(start, granularity, 1, false);
				end = shiftDate(end, granularity, 1, true);
			}
		} else {
			cal.setTime(new Date());
			cal.add(Calendar.MONTH, -3);
			final Date limit = cal.getTime();

            // Separate cursors keep start and end unchanged for the fallback fetch below.
            Date tmpStart,tmpEnd;
            tmpStart=start;
            tmpEnd=end;

			while (limit.before(tmpStart) && (result == null || !result.hasData())) {
				result = fetchUsagePeriod(tmpStart, tmpEnd);
                tmpStart = shiftDate(tmpStart, granularity, -1, false);
                tmpEnd = shiftDate(tmpEnd, granularity, -1, true);
			}
			
			if (result == null || !result.hasData()) {
				result = fetchUsagePeriod(start, end);
			}
		}
		

		return result;
	}



	/**
	 * Returns the first instant, or with end set the last second, of the day, week or month lying
	 * shift units from date; clear() drops the time of day. Example for MONTH with 15 March, shift
	 * 1 and end set: 1 April, plus a month gives 1 May, minus a second gives 30 April 23:59:59.
	 */
	private static Date shiftDate(Date date, Granularity granularity, int shift, boolean end) {
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		final int tmpDay = cal.get(Calendar.DAY_OF_YEAR);
		final int tmpMonth = cal.get(Calendar.MONTH);
		final int tmpYear = cal.get(Calendar.YEAR);
		cal.clear();
		cal.set(Calendar.YEAR, tmpYear);

		
		if (granularity == Granularity.DAY) {
			cal.set(Calendar.DAY_OF_YEAR, tmpDay);
			cal.add(Calendar.DAY_OF_YEAR, shift);
			if (end) {
				cal.add(Calendar.DAY_OF_YEAR, 1);
				cal.add(Calendar.SECOND, -1);
			}
		}

		else if (granularity == Granularity.WEEK) {
			cal.set(Calendar.DAY_OF_YEAR, tmpDay);
			cal.add(Calendar.DAY_OF_YEAR, shift*7);
			// get() makes the calendar recompute its fields before DAY_OF_WEEK is set
			cal.get(Calendar.WEEK_OF_YEAR);
			cal.get(Calendar.MONTH);
			// Setting the locale's first weekday snaps to the start of the week holding the
			// shifted day; the end case then adds 7 days and subtracts a second.
			cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
			if (end) {
				cal.add(Calendar.DAY_OF_WEEK, 7);
				cal.add(Calendar.SECOND, -1);
			}
		}
		
		
		else {
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
			cal.set(Calendar.MONTH, tmpMonth);
			cal.add(Calendar.MONTH, shift);
			if (end) {
				cal.add(Calendar.MONTH, 1);
				cal.add(Calendar.SECOND, -1);
			}
		}
		return cal.getTime();
	}

	
	
	@Override
	public final Boolean fetchResult() {
		final Date now = new Date();
		// A future currentDate is pulled back to now, so the ranges are built around the present.
		if (f.currentDate.after(now)) {
			f.currentDate = now;
		}
		
		Date refDate = periods[1] != null ? periods[1].start : f.currentDate;
		// The current slot is refetched when it is empty or when its range ends after now.
		// Neighbours are then shifted from refDate; because shiftDate snaps to whole units, a
		// period's start or end leads to the same neighbour. Current and previous search backward,
		// next searches forward.
		if (periods[1] == null || periods[1].end.after(now)) {
			final Date start = shiftDate(refDate, granularity, 0, false);
			final Date end = shiftDate(refDate, granularity, 0, true);
			periods[1] = fetchUsagePeriods(start, end, granularity, false);
			refDate = periods[1].end;
		}

		if (periods[0] == null) {
			final Date start = shiftDate(refDate, granularity, -1, false);
			final Date end = shiftDate(refDate, granularity, -1, true);
			periods[0] = fetchUsagePeriods(start, end, granularity, false);
		}
		
		if (periods[2] == null) {
			final Date start = shiftDate(refDate, granularity, 1, false);
			final Date end = shiftDate(refDate, granularity, 1, true);
			periods[2] = fetchUsagePeriods(start, end, granularity, true);
		}
		return true; 
	}
	
	
	@Override
	public final void handleResult(Boolean result) {
		if (result) {
			// Neighbours without data become null, so the strip shows no back or forward label;
			// the current slot is kept even when empty.
			f.periods[0] = periods[0] != null && periods[0].hasData() ? periods[0] : null;
			f.periods[1] = periods[1];
			f.periods[2] = periods[2] != null && periods[2].hasData() ? periods[2] : null;

			f.datePicker.setBackText(f.periods[0] != null ? f.periods[0].getLabel() : null);
			f.datePicker.setCurrentText(f.periods[1].getLabel());
			f.datePicker.setForwardText(f.periods[2] != null ? f.periods[2].getLabel() : null);

			// A later load from an empty array, on resume or a granularity change, centres on this
			// period.
			f.currentDate = f.periods[1].end;

			f.adapter.notifyDataSetChanged();

			long tMobileTraffic = f.periods[1].mobileTraffic;
			long twifiTraffic = f.periods[1].wifiTraffic;
			long totalUserTraffic =tMobileTraffic + twifiTraffic;
			// Shares are only computed when there is traffic, which avoids dividing by zero;
			// otherwise both show zero.
			// Example: 300 wifi and 100 mobile give 75.0% and 25.0%.
			final TextView wifiVal = (TextView) f.rootView.findViewById(R.id.totalTrafficWifi);
			final TextView mobileVal = (TextView) f.rootView.findViewById(R.id.totalTrafficMobile);
			if(totalUserTraffic>0)
			{
				wifiVal.setText(String.format("%.1f", (((double)twifiTraffic/(double)totalUserTraffic)*100)) + "%");
				mobileVal.setText(String.format("%.1f", (((double)tMobileTraffic/(double)totalUserTraffic)*100)) + "%");
			}
			else
			{
				wifiVal.setText(String.format("%.1f", 0.0) + "%");
				mobileVal.setText(String.format("%.1f", 0.0) + "%");
			}
		}
	}

}
