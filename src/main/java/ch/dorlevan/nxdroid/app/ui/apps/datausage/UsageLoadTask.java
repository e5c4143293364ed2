/*
 * Loads per-app traffic for the previous, current and next period and publishes it to
 * DataUsageFragment. It runs inside LoadingDialogFragment. fetchResult fills each null slot of its
 * three-slot array through findPeriod, which asks buildPeriod for intervals computed by shiftDate.
 * handleResult then copies the slots into the fragment, sets the strip labels, sorts the app list
 * and shows the overall foreground and background split. Filled slots are kept, except a current
 * period that has not ended yet.
 */
package ch.dorlevan.nxdroid.app.ui.apps.datausage;

import android.annotation.SuppressLint;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.ui.util.BooleanLoader;
import ch.dorlevan.nxdroid.lib.ProcessInfo;
import ch.dorlevan.nxdroid.lib.Types;

import it.wind.windnet.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

final class UsageLoadTask implements BooleanLoader 
{
    final DataUsageFragment fragment;
    /**
     * Three slots (previous, current, next) filled in place; only null slots are built, apart from
     * an unfinished current one.
     */
    private UsagePeriod[] periods;
    private Granularity g;
    
    
    public UsageLoadTask(DataUsageFragment fragment, Granularity granularity, UsagePeriod[] usagePeriods) 
    {	//TODO: control for null periods 
        this.fragment = fragment;
        this.periods = usagePeriods;
        this.g = granularity;
    }
      
    
    /**
     * Sums the traffic of every process entry in the interval per uid, across mobile and WiFi,
     * then keeps only apps with positive traffic; the period has data when that list is non-empty.
     */
    @SuppressLint("UseSparseArrays")
	private UsagePeriod buildPeriod(Date startTime, Date endTime)
    {
        long total = 0;
        long foreground = 0;
        long background = 0;
        
        // Counting upload switches the query direction from Download to NetDirection.Unknown.
        Types.NetDirection direction = 
            fragment.countUpload ? Types.NetDirection.Unknown : Types.NetDirection.Download;
        
        HashMap usages = new HashMap();
        
        for(ProcessInfo pi: ProcessInfo.getProcessInfo(Types.RoamingStatus.Unknown, startTime, endTime))
        {
        	if (pi.getUid() == fragment.uid && !fragment.showNxDroidTraffic) { continue; }
        			
            // Entries sharing a uid merge into one AppUsage; icon and name come from the first
            // entry seen.
            AppUsage usage = (AppUsage)usages.get(pi.getUid());
            if(usage == null)
            {
                usage = new AppUsage(fragment);
                usage.icon = pi.getProcessIcon(fragment.displayMetrics.densityDpi);
                usage.name = pi.getName();
                
            }
            long fgMobile = pi.getForegroundMobileTraffic(direction);
            long bgMobile = pi.getBackgroundMobileTraffic(direction);
            usage.foregroundTraffic += fgMobile;
            usage.backgroundTraffic += bgMobile;
            
            long fgWiFi = pi.getForegroundWiFiTraffic(direction);
            long bgWiFi = pi.getBackgroundWiFiTraffic(direction);
            usage.foregroundTraffic += fgWiFi;
            usage.backgroundTraffic += bgWiFi;
            
            // Period totals are summed over all entries, before the per-app filter below.
            total += (fgMobile + bgMobile) + (fgWiFi + bgWiFi);
            foreground += fgMobile + fgWiFi;
            background += bgMobile + bgWiFi;
            
            usages.put(pi.getUid(), usage);
        }
        
        List appUsages = new ArrayList();
        for(Object obj: usages.values())
        {
            AppUsage usage = (AppUsage)obj;
            
            if(usage.backgroundTraffic > 0 || usage.foregroundTraffic > 0)
                appUsages.add(usage);
        }
        
        return new UsagePeriod(fragment, startTime, endTime, g, appUsages, total, foreground, background, appUsages.size() > 0);
    }
    
    
    // Steps forward (up to now) or backward (at most three months back) until a period with data is found
    private UsagePeriod findPeriod(Date start, Date end, Granularity g, boolean forward)
    {
        UsagePeriod period = null;
        Calendar c = Calendar.getInstance();
        
        if(forward)
        {
            Date now = new Date();
            // The condition is tested after shifting, so every built period starts before now;
            // e.g. a next period that starts tomorrow returns null without building anything.
            while(now.after(start) && (period == null || !period.hasData()))
            {
                period = buildPeriod(start, end);
                start = shiftDate(start, g, 1, false);
                end = shiftDate(end, g, 1, true);
            }
        }
        else
        {
            c.setTime(new Date());
            // The backward search stops once a period would start three months or more before now.
            c.add(Calendar.MONTH, -3);
            Date mindate = c.getTime();
            
            period = null;
            Date workingstart = start;
            Date workingend = end;
            
            while (mindate.before(workingstart) && (period == null || !period.hasData())) {
                period = buildPeriod (workingstart, workingend);
                workingstart = shiftDate (workingstart, g, -1, false);
                workingend = shiftDate (workingend, g, -1, true);
            }
            
            // With no data found, the original interval is rebuilt, so this branch never returns
            // null; fetchResult reads periods[1].end from it.
            if (period == null || !period.hasData()) 
            	period = buildPeriod(start, end);
        }
        
        return period;
    }
    
    
    /**
     * Returns the start, or with endOfPeriod the last second, of the period n steps away from the
     * one containing date, using the default time zone and locale.
     */
    private static Date shiftDate(Date date, Granularity granularity, int n, boolean endOfPeriod)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DAY_OF_YEAR);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        c.clear();
        c.set(Calendar.YEAR, year);
        
        if(granularity == Granularity.DAY)
        {
            // E.g. any time on a day with n of -1 gives the previous day at 00:00:00, or at
            // 23:59:59 with endOfPeriod.
            c.set(Calendar.DAY_OF_YEAR, day);
            c.add(Calendar.DAY_OF_YEAR, n);
            if(endOfPeriod)
            {
                c.add(Calendar.DAY_OF_YEAR, 1);
                c.add(Calendar.SECOND, -1);
            }
        }
        else if(granularity == Granularity.WEEK)
        {
            c.set(Calendar.DAY_OF_YEAR, day);
            c.add(Calendar.DAY_OF_YEAR, n * 7);
            // These get calls make the calendar compute its fields before DAY_OF_WEEK is set.
            c.get(Calendar.WEEK_OF_YEAR);
            c.get(Calendar.MONTH);
            // Snaps to the locale's first day of the same week.
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            if(endOfPeriod)
            {
                c.add(Calendar.DAY_OF_WEEK, 7);
                c.add(Calendar.SECOND, -1);
            }
        }
        else
        {
            // Months start on their first day; an end adds one month and removes one second,
            // giving the month's last second.
            c.set(Calendar.DATE, c.getActualMinimum(Calendar.DAY_OF_MONTH));
            c.set(Calendar.MONTH, month);
            c.add(Calendar.MONTH, n);
            if(endOfPeriod)
            {
                c.add(Calendar.MONTH, 1);
                c.add(Calendar.SECOND, -1);
            }
        }
        
        return c.getTime();
    }

	/**
	 * Always reports success; current is filled before the neighbours because they are placed
	 * around its pivot.
	 */
	@Override
	public Boolean fetchResult() {
		
		Date now = new Date();
        if(fragment.lastRefresh.after(now))
            fragment.lastRefresh = now;
        
        // The pivot is the current period's start when there is one, else the last shown end.
        Date pivot = (periods[1] != null) ? periods[1].start : fragment.lastRefresh;
        
        // Refresh current
        if(periods[1] == null || periods[1].end.after(now))
        {
            // A shift of 0 snaps the pivot to the bounds of its own period.
            Date start = shiftDate(pivot, g, 0, false);
            Date end = shiftDate(pivot, g, 0, true);
            periods[1] = findPeriod(start, end, g, false);
            // Its end still lies inside the current period, so shifting it by one either way
            // reaches the adjacent periods.
            pivot = periods[1].end;
        }
        
        // Refresh previous
        if(periods[0] == null)
        {
            Date start = shiftDate(pivot, g, -1, false);
            Date end = shiftDate(pivot, g, -1, true);
            periods[0] = findPeriod(start, end, g, false);
        }
        
        // Refresh next
        if(periods[2] == null)
        {
            Date start = shiftDate(pivot, g, 1, false);
            Date end = shiftDate(pivot, g, 1, true);
            // Searching forward, this is null when the next period starts after now.
            periods[2] = findPeriod(start, end, g, true);
        }
        
        
        return true;
	}
	
	
	
	@Override
	public void handleResult (Boolean b) 
	{	
		if (b) 
		{	
			// Neighbours without data are published as null, and the strip gets null text for
			// them.
			fragment.periods[0] = (periods[0] != null && periods[0].hasData()) ? periods[0] : null;
            fragment.periods[1] = periods[1];
            fragment.periods[2] = (periods[2] != null && periods[2].hasData()) ? periods[2] : null;
            
            fragment.stripFragment.setBackText((fragment.periods[0] != null) ? fragment.periods[0].label() : null);
            fragment.stripFragment.setCurrentText(fragment.periods[1].label());
            fragment.stripFragment.setForwardText((fragment.periods[2] != null) ? fragment.periods[2].label() : null);
            
            List appUsages = new ArrayList();
            for(Object obj: fragment.periods[1].apps)
            {
                AppUsage a = (AppUsage)obj;
                if(a.backgroundTraffic > 0 || a.foregroundTraffic > 0)
                    appUsages.add(a);
                
            }
            
            // An empty list leaves the fragment's previous appUsages in place; getCount shows
            // nothing while the period total is not positive.
            if(appUsages.size() > 0) 
            {
            	fragment.appUsages = appUsages;
            	if(fragment.appUsages != null)
            		Collections.sort(fragment.appUsages, new UsageComparator(fragment));
            }
           
            // Remembered so that a later load with an empty current slot resumes at this period.
            fragment.lastRefresh = fragment.periods[1].end;
            
            fragment.adapter.notifyDataSetChanged();
            
            long fg = fragment.periods[1].foreground;
            long bg = fragment.periods[1].background;
            long sum = fg + bg;
            // Percentages are computed only for positive traffic, otherwise both texts show zero.
            // Example: fg 3, bg 1 gives 75.0% and 25.0%.
            TextView fgText = (TextView)fragment.rootView.findViewById(R.id.totalTrafficForeground);
            TextView bgText = (TextView)fragment.rootView.findViewById(R.id.totalTrafficBackground);
            if(sum > 0)
            {
            	fgText.setText(String.format("%.1f", ((double)fg/sum) * 100) + "%");
				bgText.setText(String.format("%.1f", ((double)bg/sum) * 100) + "%");
            }
            else
            {
            	fgText.setText(String.format("%.1f", 0.0) + "%");
            	bgText.setText(String.format("%.1f", 0.0) + "%");
            }
		}
	}
}
