/*
 * Holds one interval's traffic as built by UsageLoadTask: its bounds, byte totals, app list and
 * whether any app had traffic. The fragment keeps three of them and uses label for the strip text.
 */
package ch.dorlevan.nxdroid.app.ui.apps.datausage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class UsagePeriod
{
	final DataUsageFragment fragment;
	public final Date start;
    public final Date end;
    public final long total;
    public final long foreground;
    public final long background;
    private boolean hasApps;
    private Granularity granularity;
    
    /**
     * AppUsage entries with positive traffic, unsorted; handleResult sorts a filtered copy.
     */
    public List apps;
    
    
    public UsagePeriod(DataUsageFragment _fragment, Date _start, Date _end, Granularity g, List _apps, long _total, long _foreground, long _background, boolean _hasApps)
    {
    	fragment = _fragment;
        start = _start;
        end = _end;
        granularity = g;
        apps = _apps;
        hasApps = _hasApps;
        total = _total;
        foreground = _foreground;
        background = _background;
    }
    
    
    /**
     * True when buildPeriod found at least one app with traffic; handleResult publishes neighbours
     * without data as null.
     */
    public boolean hasData()
    {
        return hasApps;
    }
    
    
    /**
     * The text depends on granularity: day and month use start, while a week names both ends and
     * drops the start month when it matches, e.g. start day 3 and end day 9 in one month give "3 -
     * 9" plus the month abbreviation.
     */
    public String label()
    {
        String str = null;
        if(granularity == Granularity.DAY)
            str = new SimpleDateFormat("d MMM", Locale.getDefault()).format(start);
        else if(granularity == Granularity.WEEK)
        {
            String startMonth = null;
            String endMonth = null;
            DateFormat df = new SimpleDateFormat("MMM", Locale.getDefault());
            
            Calendar c = Calendar.getInstance();
            c.setTime(start);
            int startDay = c.get(Calendar.DAY_OF_MONTH);
            startMonth = df.format(start);
            
            c.setTime(end);
            int endDay = c.get(Calendar.DAY_OF_MONTH);
            endMonth = df.format(end);
            
            str = startDay + ((startMonth.equals(endMonth)) ? "" : (" " + startMonth)) + " - " + endDay + " " + endMonth;
        }
        else
            str = new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(start);
        
        return str;
    }
}
