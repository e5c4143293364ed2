/*
 * Orders AppTrafficStats by total downloaded bytes over Wi-Fi, 2G, 3G and 4G, largest first:
 * totals 500 and 200 give -1, so the 500 entry sorts ahead, and equal totals give 0.
 */
package ch.dorlevan.nxdroid.core.persistence.records;

import ch.dorlevan.nxdroid.core.types.AppTrafficStats;

import java.util.Comparator;

final class TrafficComparator implements Comparator
{

    @Override
    public int compare(Object o1, Object o2)
    {
        AppTrafficStats uid1 = (AppTrafficStats)o1;
        AppTrafficStats uid2 = (AppTrafficStats)o2;
        long rx1 = uid1.wifiDownBytes + uid1.down3gBytes + uid1.down2gBytes + uid1.down4gBytes;
        long rx2 = uid2.wifiDownBytes + uid2.down3gBytes + uid2.down2gBytes + uid2.down4gBytes;
        return rx1 <= rx2 ? (rx1 >= rx2 ? 0 : 1) : -1;
    }

    TrafficComparator()
    {
    }
}
