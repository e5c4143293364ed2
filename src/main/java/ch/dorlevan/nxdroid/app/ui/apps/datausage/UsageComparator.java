/*
 * Orders AppUsage entries by foreground plus background bytes, largest first.
 */
package ch.dorlevan.nxdroid.app.ui.apps.datausage;

import java.util.Comparator;

final class UsageComparator implements Comparator
{
    final DataUsageFragment fragment;


    UsageComparator(DataUsageFragment fragment)
    {
        this.fragment = fragment;
    }


    @Override
    public int compare(Object lhs, Object rhs)
    {
        AppUsage l = (AppUsage)lhs;
        AppUsage r = (AppUsage)rhs;
        
        Long l_int = (long)0;
        Long r_int = (long)0;
        
        l_int += (l.foregroundTraffic + l.backgroundTraffic);
        r_int += (r.foregroundTraffic + r.backgroundTraffic);
        
        // Comparing r to l reverses the order, e.g. totals 5 and 9 put 9 first; Long.compareTo
        // avoids overflow from subtraction.
        return r_int.compareTo(l_int);
    }
}
