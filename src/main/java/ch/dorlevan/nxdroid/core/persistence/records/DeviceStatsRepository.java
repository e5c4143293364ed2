/*
 * Aggregates, reads and prunes device statistics through the DAOs of the runtime's device stats
 * database, which is reached via NxCore.getInstance() on every call, so the class holds no state.
 * saveDeviceStats folds a batch of per-second samples into one DeviceStats row stamped with the
 * caller's time. getStatsBetween reads rows back by timestamp, and the two purge methods delete
 * rows outside a window that ends at a given time.
 */
package ch.dorlevan.nxdroid.core.persistence.records;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.DeviceStats;
import ch.dorlevan.nxdroid.core.persistence.entities.SecondsDeviceStats;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.WhereClause;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public final class DeviceStatsRepository
{

    public DeviceStatsRepository()
    {
    }

    /**
     * Both bounds are inclusive and compared as epoch milliseconds; the DAO result is cast to
     * LinkedList, so any other List type from findAll would throw ClassCastException.
     */
    public static LinkedList<DeviceStats> getStatsBetween(Date fromDate, Date toDate)
    {
        WhereClause filters = new WhereClause();
        Criterion crit = NxCore.getInstance().runtime.deviceStatsDatabase.deviceStatsDao.createCriterion();
        filters.addAnd(crit.greaterOrEqual(DeviceStats.TIMESTAMP, Long.valueOf(fromDate.getTime())));
        filters.addAnd(crit.lessOrEqual(DeviceStats.TIMESTAMP, Long.valueOf(toDate.getTime())));
        return (LinkedList)NxCore.getInstance().runtime.deviceStatsDatabase.deviceStatsDao.findAll(filters);
    }

    /**
     * Calls discard and then reset, in that order, and only on secondsStatsDao.
     */
    public static void clearAll()
    {
        NxCore.getInstance().runtime.deviceStatsDatabase.secondsStatsDao.discard();
        NxCore.getInstance().runtime.deviceStatsDatabase.secondsStatsDao.reset();
    }

    public static void purgeOldDeviceStats(long millis)
    {
        // removes entries older than 93 days or lying in the future
        WhereClause filter = new WhereClause();
        Criterion c = NxCore.getInstance().runtime.deviceStatsDatabase.deviceStatsDao.createCriterion();
        // The two conditions are ORed, so a row matching either is deleted. With millis =
        // 10,000,000,000 that means rows before 1,964,800,000 or after 10,000,000,001. The
        // criterion comes from deviceStatsDao, while the delete runs on hourlyStatsDao.
        filter.addOr(c.lessThan(DeviceStats.TIMESTAMP, Long.valueOf(millis - 8035200000L)));
        filter.addOr(c.greaterThan(DeviceStats.TIMESTAMP, Long.valueOf(1L + millis)));
        NxCore.getInstance().runtime.deviceStatsDatabase.hourlyStatsDao.delete(filter);
    }

    public static void saveDeviceStats(long newTime, LinkedList list)
    {
        // An empty batch returns at once and stores no row.
        if(list.size() == 0)
            return;
        int cpuSampleTotal = 0;
        int cpuTotal = 0;
        int lastBatteryLevel = 0;
        int rxLevTotal = 0;
        int rscpTotal = 0;
        int rsrpTotal = 0;
        int noServiceTotal = 0;
        // CPU values and CPU sample counts are summed only from entries with a non-null CPU, so
        // the two totals stay paired, and the battery keeps the last non-null level in list order.
        // Example: cpu 30 and 50 with one sample each, and battery 80 then null, give cpu 80,
        // samples 2 and battery 80.
        for(Iterator it = list.iterator(); it.hasNext();)
        {
            Object obj = it.next();
            SecondsDeviceStats e = (SecondsDeviceStats)obj;
            if(e.getCpu() != null)
            {
                cpuSampleTotal = (int)(cpuSampleTotal + e.getCpuSamples());
                cpuTotal += e.getCpu().intValue();
            }
            if(e.getBatteryLevel() != null)
                lastBatteryLevel = e.getBatteryLevel();
            if(e.getRxLevSamples() != null)
                rxLevTotal = (int)(rxLevTotal + e.getRxLevSamples());
            if(e.getRscpSamples() != null)
                rscpTotal = (int)(rscpTotal + e.getRscpSamples());
            if(e.getRsrpSamples() != null)
                rsrpTotal = (int)(rsrpTotal + e.getRsrpSamples());
            if(e.getNoServiceSamples() != null)
                noServiceTotal = (int)(e.getNoServiceSamples().longValue() + noServiceTotal);
        }

        // These are boxed from int locals and are never null, so every setter below receives the
        // computed total rather than the entity's earlier value.
        Integer cpu = cpuTotal;
        Integer cpuSamples = cpuSampleTotal;
        Integer batteryLevel = lastBatteryLevel;
        Integer rxLevSeconds = rxLevTotal;
        Integer rscpSeconds = rscpTotal;
        Integer rsrpSeconds = rsrpTotal;
        Integer noServiceSeconds = noServiceTotal;
        DeviceStats s = NxCore.getInstance().runtime.deviceStatsDatabase.deviceStatsDao.createEntity();
        if(s == null)
            s = NxCore.getInstance().runtime.deviceStatsDatabase.deviceStatsDao.createEntity();
        if(rxLevSeconds != null || rscpSeconds != null || rsrpSeconds != null)
        {
            s.setRxLevSeconds(null);
            s.setRscpSeconds(null);
            s.setRsrpSeconds(null);
        }
        // The row carries newTime, not any sample's time, before cacheEntry hands it to the DAO.
        s.setTimestamp(newTime);
        s.setRxLevSeconds(rxLevSeconds != null ? rxLevSeconds : s.getRxLevSeconds());
        s.setRscpSeconds(rscpSeconds != null ? rscpSeconds : s.getRscpSeconds());
        s.setRsrpSeconds(rsrpSeconds != null ? rsrpSeconds : s.getRsrpSeconds());
        s.setNoServiceSeconds(noServiceSeconds != null ? noServiceSeconds : s.getNoServiceSeconds());
        s.setCPUSamples(cpuSamples != null ? cpuSamples : s.getCpuSamples());
        s.setCpu(cpu != null ? cpu : s.getCpu());
        s.setBatteryLevel(batteryLevel != null ? batteryLevel : s.getBatteryLevel());
        NxCore.getInstance().runtime.deviceStatsDatabase.deviceStatsDao.cacheEntry(s);
    }

    public static void purgeDeviceStats(long timestamp)
    {
        // removes entries older than three days or lying in the future
        WhereClause filter = new WhereClause();
        Criterion c = NxCore.getInstance().runtime.deviceStatsDatabase.deviceStatsDao.createCriterion();
        // Example: timestamp = 1,000,000,000 deletes rows before 740,800,000 or after
        // 1,000,000,001.
        filter.addOr(c.lessThan(DeviceStats.TIMESTAMP, Long.valueOf(timestamp - 259200000L)));
        filter.addOr(c.greaterThan(DeviceStats.TIMESTAMP, Long.valueOf(1L + timestamp)));
        NxCore.getInstance().runtime.deviceStatsDatabase.deviceStatsDao.delete(filter);
    }
}
