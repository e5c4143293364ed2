/*
 * Keeps per-day traffic and resource-usage rows for each app uid of the current client in the
 * process traffic database, and reads them back as totals or as per-app lists. saveTraffic merges
 * one AppTrafficStats into the row keyed by install id, day id, uid and roaming flag, then folds
 * the same amounts into the uid -1 totals row. getTrafficBetween sums those totals rows over a day
 * range, while getAppTraffic groups the per-uid rows and sorts them by download volume.
 * clearTraffic and deleteOldTraffic remove rows; the writers synchronize on the traffic database
 * object.
 */
package ch.dorlevan.nxdroid.core.persistence.records;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.types.AppTrafficStats;
import ch.dorlevan.nxdroid.core.types.StateFilter;
import ch.dorlevan.nxdroid.core.types.TrafficCounters;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.DayProcessTraffic;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.WhereClause;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public final class TrafficRepository
{

    /**
     * Shared by getTrafficBetween and deleteOldTraffic, each of which sets its time before reading
     * it, so no state carries over from one call to the next.
     */
    private GregorianCalendar calendar;
    /**
     * Looked up by uid in getAppTraffic; a uid without an entry gets a null icon.
     */
    private HashMap appIcons;

    public TrafficRepository()
    {
        calendar = new GregorianCalendar();
        appIcons = new HashMap();
        dayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    }

public TrafficCounters getTrafficBetween(Date fromDate, Date toDate, StateFilter roaming)
    {
        int fromDay;
        int fromYear;
        int toDay;
        int toYear;
        // Field 6 is Calendar.DAY_OF_YEAR and field 1 is Calendar.YEAR, so the time of day is
        // dropped. Example: days 36 to 40 of one year become the inclusive day-id range
        // year*1000+36 to year*1000+40.
        calendar.setTime(fromDate);
        fromDay = calendar.get(6);
        fromYear = calendar.get(1);
        calendar.setTime(toDate);
        toDay = calendar.get(6);
        toYear = calendar.get(1);
        // With no current client, an all-zero TrafficCounters is returned rather than null.
        Client client = core.persistence.persistenceDao.getCurrentClient();
        if(client == null)
            return new TrafficCounters();
        // day ids are year * 1000 + day of year; uid -1 holds the totals over all apps
        WhereClause filterClause = new WhereClause();
        Criterion crit = core.runtime.processTrafficDatabase.dayTrafficDao.createCriterion();
        filterClause.addAnd(crit.equalTo(DayProcessTraffic.INSTALL_ID, client.getInstallId()));
        filterClause.addAnd(crit.greaterOrEqual(DayProcessTraffic.DAY_ID, Integer.valueOf(fromYear * 1000 + fromDay)));
        filterClause.addAnd(crit.lessOrEqual(DayProcessTraffic.DAY_ID, Integer.valueOf(toYear * 1000 + toDay)));
        filterClause.addAnd(crit.equalTo(DayProcessTraffic.UID, Integer.valueOf(-1)));
        // StateFilter.ALL adds no roaming condition, so a day's roaming and home totals rows are
        // both summed. ON matches roaming 1, and any other value matches 0, the same encoding
        // saveTraffic writes.
        if(roaming != StateFilter.ALL)
            filterClause.addAnd(crit.equalTo(DayProcessTraffic.ROAMING, Integer.valueOf(roaming != StateFilter.ON ? 0 : 1)));
        TrafficCounters result = new TrafficCounters();
        for(Iterator it = core.runtime.processTrafficDatabase.dayTrafficDao.findAll(filterClause).iterator(); it.hasNext();)
        {
            DayProcessTraffic t = (DayProcessTraffic)it.next();
            // Null columns count as zero, so a row with only some counters filled still
            // contributes the ones it has.
            long bytes_wifiDown = t.getWifiDown() != null ? t.getWifiDown().longValue() : 0L;
            long bytes_wifiUp = t.getWifiUp() != null ? t.getWifiUp().longValue() : 0L;
            long bytes_2gDown = t.get2gDown() != null ? t.get2gDown().longValue() : 0L;
            long bytes_2gUp = t.get2gUp() != null ? t.get2gUp().longValue() : 0L;
            long bytes_3gDown = t.get3gDown() != null ? t.get3gDown().longValue() : 0L;
            long bytes_3gUp = t.get3gUp() != null ? t.get3gUp().longValue() : 0L;
            long bytes_4gDown = t.get4gDown() != null ? t.get4gDown().longValue() : 0L;
            long bytes_4gUp = t.get4gUp() != null ? t.get4gUp().longValue() : 0L;
            long bytes_upForegroundWifi = t.getBytesUpForegroundWifi() != null ? t.getBytesUpForegroundWifi().longValue() : 0L;
            long bytes_upForegroundCellular = t.getBytesUpForegroundCellular() != null ? t.getBytesUpForegroundCellular().longValue() : 0L;
            long bytes_upBackgroundWifi = t.getBytesUpBackgroundWifi() != null ? t.getBytesUpBackgroundWifi().longValue() : 0L;
            long bytes_upBackgroundCellular = t.getBytesUpBackgroundCellular() != null ? t.getBytesUpBackgroundCellular().longValue() : 0L;
            long bytes_downForegroundWifi = t.getBytesDownForegroundWifi() != null ? t.getBytesDownForegroundWifi().longValue() : 0L;
            long bytes_downForegroundCellular = t.getBytesDownForegroundCellular() != null ? t.getBytesDownForegroundCellular().longValue() : 0L;
            long bytes_downBackgroundWifi = t.getBytesDownBackgroundWifi() != null ? t.getBytesDownBackgroundWifi().longValue() : 0L;
            long bytes_downBackgroundCellular = t.getBytesDownBackgroundCellular() != null ? t.getBytesDownBackgroundCellular().longValue() : 0L;
            // Each counter adds only into its own field: the per-network totals and the
            // foreground/background split are summed separately, and neither is derived from the
            // other.
            result.wifiUpBytes = bytes_wifiUp + result.wifiUpBytes;
            result.up2gBytes += bytes_2gUp;
            result.up3gBytes += bytes_3gUp;
            result.up4gBytes += bytes_4gUp;
            result.wifiDownBytes = bytes_wifiDown + result.wifiDownBytes;
            result.down2gBytes += bytes_2gDown;
            result.down3gBytes += bytes_3gDown;
            result.down4gBytes += bytes_4gDown;
            result.foregroundWifiUpBytes += bytes_upForegroundWifi;
            result.foregroundCellUpBytes += bytes_upForegroundCellular;
            result.backgroundWifiUpBytes += bytes_upBackgroundWifi;
            result.backgroundCellUpBytes += bytes_upBackgroundCellular;
            result.foregroundWifiDownBytes += bytes_downForegroundWifi;
            result.foregroundCellDownBytes += bytes_downForegroundCellular;
            result.backgroundWifiDownBytes += bytes_downBackgroundWifi;
            result.backgroundCellDownBytes = bytes_downBackgroundCellular + result.backgroundCellDownBytes;
        }

        return result;
    }

    /**
     * Takes day of year and year as separate numbers and combines them into day ids the same way
     * getTrafficBetween does. A missing client gives an empty list.
     */
    public LinkedList getAppTraffic(int fromDay, int fromYear, int toDay, int toYear, StateFilter roaming)
    {
        LinkedList result;
        result = new LinkedList();
        Client client = core.persistence.persistenceDao.getCurrentClient();
        if(client == null)
            return result;
        WhereClause filterClause = new WhereClause();
        Criterion crit = core.runtime.processTrafficDatabase.dayTrafficDao.createCriterion();
        filterClause.addAnd(crit.equalTo(DayProcessTraffic.INSTALL_ID, client.getInstallId()));
        filterClause.addAnd(crit.greaterOrEqual(DayProcessTraffic.DAY_ID, Integer.valueOf(fromYear * 1000 + fromDay)));
        filterClause.addAnd(crit.lessOrEqual(DayProcessTraffic.DAY_ID, Integer.valueOf(toYear * 1000 + toDay)));
        // Leaves out the uid -1 totals row so that it does not appear as an app.
        filterClause.addAnd(crit.notEqualTo(DayProcessTraffic.UID, Integer.valueOf(-1)));
        if(roaming != StateFilter.ALL)
            filterClause.addAnd(crit.equalTo(DayProcessTraffic.ROAMING, Integer.valueOf(roaming != StateFilter.ON ? 0 : 1)));
        // Keyed by the decimal uid string. The same AppTrafficStats object sits in both the map
        // and the result list, so a later addTraffic also changes the listed entry. Example: rows
        // for uid 10050 on two days give one entry, built from the first row and merged with the
        // second.
        HashMap trafficPerUidMap = new HashMap();
        for(Iterator it = core.runtime.processTrafficDatabase.dayTrafficDao.findAll(filterClause).iterator(); it.hasNext();)
        {
            DayProcessTraffic dpt = (DayProcessTraffic)it.next();
            AppTrafficStats stats = (AppTrafficStats)trafficPerUidMap.get(dpt.getUid().toString());
            if(stats == null)
            {
                stats = new AppTrafficStats(dpt);
                trafficPerUidMap.put(Integer.toString(stats.uid), stats);
                result.add(stats);
            } else
            {
                stats.addTraffic(dpt);
            }
            // Reassigned on every row from the icon map, so a uid missing from appIcons ends with
            // a null icon.
            stats.icon = (Drawable)appIcons.get(stats.uid);
        }

        // Only download totals decide the order; upload volume has no effect.
        Collections.sort(result, new TrafficComparator());
        return result;
    }

    /**
     * Deletes every row of the current install id, for all days, uids and roaming states. Holds
     * the traffic database lock like the other writers. Without a client nothing is removed.
     */
    public void clearTraffic()
    {
        synchronized(core.runtime.processTrafficDatabase)
        {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if(client == null)
                return;
            DayProcessTraffic ex = core.runtime.processTrafficDatabase.dayTrafficDao.createEntity();
            ex.setInstallId(client.getInstallId());
            // Removal runs in the loop's update clause, so each row returned by findRelated is
            // removed right after it is taken, and the loop body is empty.
            for(Iterator it = core.runtime.processTrafficDatabase.dayTrafficDao.findRelated(ex).iterator(); it.hasNext(); core.runtime.processTrafficDatabase.dayTrafficDao.remove(it.next()));
        }
    }

    /**
     * yearDay is used as the year and day as the day of year.
     */
    public void deleteOldTraffic(int day, int yearDay)
    {
        synchronized(core.runtime.processTrafficDatabase)
        {
            Client client = core.persistence.persistenceDao.getCurrentClient();
            if(client == null)
                return;
            // keeps the three months before the given day
            calendar.setTime(new Date(System.currentTimeMillis()));
            calendar.set(1, yearDay);
            calendar.set(6, day);
            calendar.add(2, -3);
            int dayId = calendar.get(6) + calendar.get(1) * 1000;
            // The cutoff is logged in dd/MM/yyyy with the US locale.
            core.config.logger.log((new StringBuilder()).append("Delete old traffic data until: ").append(dayFormat.format(calendar.getTime())).toString());
            WhereClause filterClause = new WhereClause();
            Criterion crit = core.runtime.processTrafficDatabase.dayTrafficDao.createCriterion();
            filterClause.addAnd(crit.equalTo(DayProcessTraffic.INSTALL_ID, client.getInstallId()));
            // The comparison is strict, so rows of the cutoff day itself are kept.
            filterClause.addAnd(crit.lessThan(DayProcessTraffic.DAY_ID, Integer.valueOf(dayId)));
            // Uses the same remove-in-update loop as clearTraffic.
            for(Iterator it = core.runtime.processTrafficDatabase.dayTrafficDao.findAll(filterClause).iterator(); it.hasNext(); core.runtime.processTrafficDatabase.dayTrafficDao.remove(it.next()));
        }
    }

    /**
     * Adds one sample to the row for this day, uid and roaming state, creating the row if it is
     * missing, and mirrors the amounts into the uid -1 totals row.
     */
    public void saveTraffic(int newDay, int newYear, AppTrafficStats uidTraffic, boolean roaming)
    {
        synchronized(core.runtime.processTrafficDatabase)
        {
            // A write happens only when the sample carries something: any traffic, a RAM or CPU
            // sample, disk space, the first-install flag or a version name. An all-zero sample
            // leaves the database untouched.
            if(uidTraffic.getTotalDownBytes() != 0L ||
               uidTraffic.wifiUpBytes + uidTraffic.up3gBytes + uidTraffic.up2gBytes + uidTraffic.up4gBytes != 0L ||
               uidTraffic.getTotalDownBytes() != 0L ||
               uidTraffic.ramSampleCount != 0L ||
               uidTraffic.ramSampleSum != 0L ||
               uidTraffic.cpuSampleCount != 0L ||
               uidTraffic.cpuSampleSum != 0.0D ||
               uidTraffic.diskSpace != 0L ||
               uidTraffic.firstInstallNotified ||
               uidTraffic.versionName != null)
            {
                Client client = core.persistence.persistenceDao.getCurrentClient();
                if(client == null)
                    return;
                // Example: day 36, uid 10050 and roaming true give the key installId + "/" +
                // (year*1000+36) + "/10050/1". findById therefore returns at most the one row for
                // that install, day, uid and roaming state.
                int dayId = newYear * 1000 + newDay;
                int roaming1 = roaming ? 1 : 0;
                String key = (new StringBuilder()).append(client.getInstallId()).append("/").append(dayId).append("/").append(uidTraffic.uid).append("/").append(roaming1).toString();
                DayProcessTraffic ex = core.runtime.processTrafficDatabase.dayTrafficDao.createEntity();
                ex.setKey(key);
                DayProcessTraffic existing = core.runtime.processTrafficDatabase.dayTrafficDao.findById(ex);
                // The app's own uid comes from its ApplicationInfo; traffic under that uid is
                // stored only when NxConfig.showNxDroidTraffic is set, and the same test guards
                // the totals update below.
                ApplicationInfo applicationInfo = core.appContext.getApplicationContext().getApplicationInfo();
                int uid = applicationInfo.uid;
                if(uidTraffic.uid != uid || NxConfig.showNxDroidTraffic)
                    if(existing == null)
                    {
                        ex.setInstallId(client.getInstallId());
                        ex.setDayId(dayId);
                        ex.setUid(uidTraffic.uid);
                        ex.setRoaming(roaming1);
                        ex.setPackageName(uidTraffic.packageName);
                        ex.setWifiUp(uidTraffic.wifiUpBytes);
                        ex.setWifiDown(uidTraffic.wifiDownBytes);
                        ex.set3gUp(uidTraffic.up3gBytes);
                        ex.set3gDown(uidTraffic.down3gBytes);
                        ex.set2gUp(uidTraffic.up2gBytes);
                        ex.set2gDown(uidTraffic.down2gBytes);
                        ex.set4gUp(uidTraffic.up4gBytes);
                        ex.set4gDown(uidTraffic.down4gBytes);
                        ex.setBytesDownForegroundCellular(uidTraffic.foregroundCellDownBytes);
                        ex.setBytesUpForegroundCellular(uidTraffic.foregroundCellUpBytes);
                        ex.setBytesDownBackgroundCellular(uidTraffic.backgroundCellDownBytes);
                        ex.setBytesUpBackgroundCellular(uidTraffic.backgroundCellUpBytes);
                        ex.setDiskSpace(uidTraffic.diskSpace);
                        ex.setRamUsageSampleCount(uidTraffic.ramSampleCount);
                        ex.setRamUsageSampleSum(uidTraffic.ramSampleSum);
                        ex.setCpuUsageSampleCount(uidTraffic.cpuSampleCount);
                        ex.setCpuUsageSampleSum(uidTraffic.cpuSampleSum);
                        ex.setVersionName(uidTraffic.versionName);
                        ex.setFirstInstallationNotified(uidTraffic.firstInstallNotified);
                        ex.setBytesDownForegroundWifi(uidTraffic.foregroundWifiDownBytes);
                        ex.setBytesUpForegroundWifi(uidTraffic.foregroundWifiUpBytes);
                        ex.setBytesDownBackgroundWifi(uidTraffic.backgroundWifiDownBytes);
                        ex.setBytesUpBackgroundWifi(uidTraffic.backgroundWifiUpBytes);
                        ex.setCpuUsageMillis(uidTraffic.cpuMillis);
                        core.runtime.processTrafficDatabase.dayTrafficDao.cacheEntry(ex);
                    } else
                    {
                        // Amounts are added to the stored values, with null treated as zero, so
                        // saves within the same day accumulate. Disk space, version name and the
                        // first-install flag are replaced with the sample's values rather than
                        // summed.
                        existing.setWifiUp((existing.getWifiUp() != null ? existing.getWifiUp().longValue() : 0L) + uidTraffic.wifiUpBytes);
                        existing.setWifiDown((existing.getWifiDown() != null ? existing.getWifiDown().longValue() : 0L) + uidTraffic.wifiDownBytes);
                        existing.set3gUp((existing.get3gUp() != null ? existing.get3gUp().longValue() : 0L) + uidTraffic.up3gBytes);
                        existing.set3gDown((existing.get3gDown() != null ? existing.get3gDown().longValue() : 0L) + uidTraffic.down3gBytes);
                        existing.set2gUp((existing.get2gUp() != null ? existing.get2gUp().longValue() : 0L) + uidTraffic.up2gBytes);
                        existing.set2gDown((existing.get2gDown() != null ? existing.get2gDown().longValue() : 0L) + uidTraffic.down2gBytes);
                        existing.set4gUp((existing.get4gUp() != null ? existing.get4gUp().longValue() : 0L) + uidTraffic.up4gBytes);
                        existing.set4gDown((existing.get4gDown() != null ? existing.get4gDown().longValue() : 0L) + uidTraffic.down4gBytes);
                        existing.setBytesDownForegroundCellular((existing.getBytesDownForegroundCellular() != null ? existing.getBytesDownForegroundCellular().longValue() : 0L) + uidTraffic.foregroundCellDownBytes);
                        existing.setBytesUpForegroundCellular((existing.getBytesUpForegroundCellular() != null ? existing.getBytesUpForegroundCellular().longValue() : 0L) + uidTraffic.foregroundCellUpBytes);
                        existing.setBytesDownBackgroundCellular((existing.getBytesDownBackgroundCellular() != null ? existing.getBytesDownBackgroundCellular().longValue() : 0L) + uidTraffic.backgroundCellDownBytes);
                        existing.setBytesUpBackgroundCellular((existing.getBytesUpBackgroundCellular() != null ? existing.getBytesUpBackgroundCellular().longValue() : 0L) + uidTraffic.backgroundCellUpBytes);
                        existing.setDiskSpace(uidTraffic.diskSpace);
                        existing.setRamUsageSampleCount((existing.getRamUsageSampleCount() != null ? existing.getRamUsageSampleCount().longValue() : 0L) + uidTraffic.ramSampleCount);
                        existing.setRamUsageSampleSum((existing.getRamUsageSampleSum() != null ? existing.getRamUsageSampleSum().longValue() : 0L) + uidTraffic.ramSampleSum);
                        existing.setCpuUsageSampleCount((existing.getCpuUsageSampleCount() != null ? existing.getCpuUsageSampleCount().longValue() : 0L) + uidTraffic.cpuSampleCount);
                        existing.setCpuUsageSampleSum((existing.getCpuUsageSampleSum() != null ? existing.getCpuUsageSampleSum().doubleValue() : 0.0D) + uidTraffic.cpuSampleSum);
                        existing.setVersionName(uidTraffic.versionName);
                        existing.setFirstInstallationNotified(uidTraffic.firstInstallNotified);
                        existing.setBytesDownForegroundWifi((existing.getBytesDownForegroundWifi() != null ? existing.getBytesDownForegroundWifi().longValue() : 0L) + uidTraffic.foregroundWifiDownBytes);
                        existing.setBytesUpForegroundWifi((existing.getBytesUpForegroundWifi() != null ? existing.getBytesUpForegroundWifi().longValue() : 0L) + uidTraffic.foregroundWifiUpBytes);
                        existing.setBytesDownBackgroundWifi((existing.getBytesDownBackgroundWifi() != null ? existing.getBytesDownBackgroundWifi().longValue() : 0L) + uidTraffic.backgroundWifiDownBytes);
                        existing.setBytesUpBackgroundWifi((existing.getBytesUpBackgroundWifi() != null ? existing.getBytesUpBackgroundWifi().longValue() : 0L) + uidTraffic.backgroundWifiUpBytes);
                        existing.setCpuUsageMillis((existing.getCpuUsageMillis() != null ? existing.getCpuUsageMillis().longValue() : 0L) + uidTraffic.cpuMillis);
                        core.runtime.processTrafficDatabase.dayTrafficDao.cacheEntry(existing);
                        core.runtime.processTrafficDatabase.dayTrafficDao.prepare(existing);
                    }
                // Called on the probe entity whichever branch ran, even when the own-uid test
                // skipped the write.
                core.runtime.processTrafficDatabase.dayTrafficDao.prepare(ex);
                // the same traffic is also added to the totals row of uid -1
                if((uidTraffic.uid != uid || NxConfig.showNxDroidTraffic) && uidTraffic.uid != -1)
                {
                    // A new instance takes uid -1, so the uid field of the caller's uidTraffic is
                    // left unchanged.
                    AppTrafficStats combinedTraffic = new AppTrafficStats(uidTraffic);
                    combinedTraffic.uid = -1;
                    saveTraffic(newDay, newYear, combinedTraffic, roaming);
                }
            }
        }
    }

    /**
     * Fetched once, when the repository is constructed.
     */
    private NxCore core = NxCore.getInstance();
    /**
     * Formats the cutoff date in deleteOldTraffic's log line.
     */
    private SimpleDateFormat dayFormat;
}
