/*
 * Samples per-UID byte counters from the kernel's xt_qtaguid stats file on each update and turns
 * their growth since the previous update into per-app totals, split by Wi-Fi or cellular
 * generation and by the kernel's foreground or background count set. update reads the file into
 * uidStats and files UIDs that resolve to a package under that package. It files UIDs 0, 1013 and
 * 1016 under fixed names, and every other UID under a "system" record keyed by the negated UID.
 * Each record keeps its last raw UidStats so the next update can subtract it. activeUid and
 * lastSampleTime, set by the constructor, reset and the end of update, decide which record
 * collects foreground seconds.
 */
package ch.dorlevan.nxdroid.core.service.traffic.uid;

import android.os.SystemClock;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.service.stats.PackageStatsProvider;
import ch.dorlevan.nxdroid.core.service.traffic.TrafficTracker;
import ch.dorlevan.nxdroid.core.types.AppTrafficStats;
import ch.dorlevan.nxdroid.core.types.NetworkType.NetworkGeneration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class QtaguidTracker implements TrafficTracker {

    private NxCore core;
    /**
     * Elapsed-realtime milliseconds at which the current foreground interval began; moved forward
     * whenever foreground seconds are credited or the foreground UID changes.
     */
    private long lastSampleTime = 0;
    /**
     * UID of the foreground app, or -1 when there is none or its package does not resolve to a
     * UID.
     */
    private int activeUid = -1;
    /**
     * Snapshot from the latest readStatsFile, replaced on every update and read through getStats.
     */
    private HashMap<Integer, UidStats> uidStats;
    private PackageStatsProvider nameResolver;

    public QtaguidTracker(PackageStatsProvider nameResolver) {
        this.core = NxCore.getInstance();
        this.nameResolver = nameResolver;
        activeUid = core.serviceComponents.packageHelper.getAppUid(core.monitor.current.foregroundProcess);
        lastSampleTime = SystemClock.elapsedRealtime();
    }

    /**
     * Builds a new map each call, summing each UID's untagged lines over all non-loopback
     * interfaces into one UidStats. On an IOException it returns whatever was parsed before the
     * error, which may be empty.
     */
    private HashMap<Integer, UidStats> readStatsFile() {

        HashMap<Integer, UidStats> uidStats = new HashMap<Integer, UidStats>();

        BufferedReader reader = null;
        try {
            File file = new File("/proc/net/xt_qtaguid/stats");
            reader = new BufferedReader(new FileReader(file));
            /* Skip header line */
            reader.readLine();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Whitespace-split columns used: 1 interface, 2 tag, 3 UID, 4 count set, 5 rx
                // bytes, 7 tx bytes; column 6 is not read.
                String[] strs = line.split("\\s+");

                String iface = strs[1];
                String dbgFlags = strs[2];

                if (!dbgFlags.equals("0x0") || iface.equals("lo"))
                    // Only untagged, non-loopback entries are counted
                    continue;

                String countSetStr = strs[4];
                String uidStr = strs[3];
                String rxBytesStr = strs[5];
                String txBytesStr = strs[7];

                // Count set "0" is summed as background and any other value as foreground.
                boolean bg = countSetStr.equals("0");

                // A line whose UID or byte fields do not parse is logged and skipped, and the rest
                // of the file is still counted.
                try {
                    int uid = Integer.parseInt(uidStr);

                    long rxBytes = Long.parseLong(rxBytesStr);
                    long txBytes = Long.parseLong(txBytesStr);

                    UidStats stats = uidStats.get(uid);
                    if (stats == null) {
                        stats = new UidStats();
                        stats.uid = uid;
                    }

                    // Example: background lines for one UID on wlan0 with rx 100 and on rmnet0
                    // with rx 50 give rxBytesBg 150.
                    if (bg) {
                        stats.rxBytesBg += rxBytes;
                        stats.txBytesBg += txBytes;
                    } else {
                        stats.rxBytesFg += rxBytes;
                        stats.txBytesFg += txBytes;
                    }

                    uidStats.put(uid, stats);

                } catch (Exception e) {
                    core.config.logger.log(e);
                }
            }
        } catch (IOException e) {
            // Unable to read traffic information
            core.config.logger.log(e);
        } finally {
            // Close the file reader
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    core.config.logger.log(e);
                }
            }
        }
        return uidStats;
    }

    /**
     * Returns null before the first update, or for a UID absent from the last file, such as a
     * foreground app that has no line yet.
     */
    private UidStats getStats(int uid) {
        UidStats stats = null;
        if (this.uidStats != null)
            stats = this.uidStats.get(uid);
        return stats;
    }

    /**
     * Creates or updates the record of one resolved or special UID and credits its counter growth.
     * A UID whose counters are all zero is skipped unless it is the foreground UID.
     */
    private void recordUid(int uid, String pckg, String appName, NetworkGeneration networkType, HashMap<Integer, AppTrafficStats> records) {
        boolean record = false;
        UidStats stats = this.getStats(uid);

        if (stats != null && (stats.rxBytesFg > 0 || stats.txBytesFg > 0 ||
                stats.rxBytesBg > 0 || stats.txBytesBg > 0)) {
            record = true;
        }

        if (!record && this.activeUid == uid) {
            // A foreground UID without counters gets a zero UidStats, so its record exists and
            // accumulate can still credit foreground seconds.
            stats = new UidStats(uid);
            record = true;
        }

        if (record) {

            AppTrafficStats appStats;
            // Looks first under the negated key, where recordUids files UIDs labelled "system",
            // then under the plain UID. A record found under the negated key is reused, and its
            // package and names are overwritten below.
            uid *= -1;
            appStats = records.get(uid);
            if (appStats == null) {
                uid *= -1;
                appStats = records.get(uid);
            }
            if (appStats == null) {
                appStats = new AppTrafficStats();
                appStats.uid = uid;
                // Seeding rawStats with the current counters makes the first accumulate produce
                // zero deltas, so traffic from before the first sighting is not credited.
                appStats.rawStats = stats;
                records.put(uid, appStats);
            }

            appStats.packageName = pckg;
            appStats.appName = appName;
            // The version is looked up on every update; a null result keeps the earlier value.
            String version = core.serviceComponents.packageHelper.getAppVersion(appStats.packageName);
            if (version != null)
                appStats.versionName = version;
            accumulate(appStats, networkType, stats);
        }
    }

    /**
     * Example: txBytesFg going from 1000 in rawStats to 1600 gives deltaTxFg 600, which on Wi-Fi
     * is added to foregroundWifiUpBytes and wifiUpBytes.
     */
    private void accumulate(AppTrafficStats appStats, NetworkGeneration networkType, UidStats stats) {

        long deltaTxFg;
        if (appStats.rawStats != null)
            deltaTxFg = stats.txBytesFg - appStats.rawStats.txBytesFg;
        else
            deltaTxFg = stats.txBytesFg;
        long deltaTxBg;
        if (appStats.rawStats != null)
            deltaTxBg = stats.txBytesBg - appStats.rawStats.txBytesBg;
        else
            deltaTxBg = stats.txBytesBg;
        long deltaRxFg;
        if (appStats.rawStats != null)
            deltaRxFg = stats.rxBytesFg - appStats.rawStats.rxBytesFg;
        else
            deltaRxFg = stats.rxBytesFg;
        long deltaRxBg;
        if (appStats.rawStats != null)
            deltaRxBg = stats.rxBytesBg - appStats.rawStats.rxBytesBg;
        else
            deltaRxBg = stats.rxBytesBg;

        // rawStats is replaced before the clamping below, so after a counter drop the lower value
        // becomes the new base.
        appStats.rawStats = stats;

        // Ignore negative deltas
        deltaTxFg = Math.max(deltaTxFg, 0);
        deltaTxBg = Math.max(deltaTxBg, 0);
        deltaRxFg = Math.max(deltaRxFg, 0);
        deltaRxBg = Math.max(deltaRxBg, 0);

        long deltaUp = deltaTxFg + deltaTxBg;
        long deltaDown = deltaRxFg + deltaRxBg;

        if (networkType == NetworkGeneration.Wifi) {
            appStats.wifiUpBytes += deltaUp;
            appStats.wifiDownBytes += deltaDown;

            appStats.foregroundWifiDownBytes += deltaRxFg;
            appStats.foregroundWifiUpBytes += deltaTxFg;

            appStats.backgroundWifiDownBytes += deltaRxBg;
            appStats.backgroundWifiUpBytes += deltaTxBg;

        } else {

            // Every non-Wi-Fi generation, None included, lands in the cellular foreground and
            // background buckets. Only _2g, _3g and _4g also get per-generation totals.
            appStats.foregroundCellDownBytes += deltaRxFg;
            appStats.foregroundCellUpBytes += deltaTxFg;

            appStats.backgroundCellDownBytes += deltaRxBg;
            appStats.backgroundCellUpBytes += deltaTxBg;

            switch (networkType) {
                case _2g:
                    appStats.up2gBytes += deltaUp;
                    appStats.down2gBytes += deltaDown;
                    break;
                case _3g:
                    appStats.up3gBytes += deltaUp;
                    appStats.down3gBytes += deltaDown;
                    break;
                case _4g:
                    appStats.up4gBytes += deltaUp;
                    appStats.down4gBytes += deltaDown;
                    break;
            }
        }

        // Take active app into account
        if (this.activeUid != -1 && this.activeUid == appStats.uid) {

            // Example: 2500 ms since lastSampleTime adds 2.5 s. Under None no seconds are added,
            // but the timer still moves forward, so that interval is dropped. Records from
            // recordUids carry a negated uid and so never match activeUid.
            long now = SystemClock.elapsedRealtime();

            if (networkType == NetworkGeneration.Wifi) {
                appStats.foregroundWifiSecs += (now - this.lastSampleTime) / 1e3;

            } else if (networkType != NetworkGeneration.None) {
                appStats.foregroundCellSecs += (now - this.lastSampleTime) / 1e3;
            }

            this.lastSampleTime = now;
        }
    }

    /**
     * Gives each leftover UID its own record under the negated key, all with the same package and
     * app name. Only UIDs with a nonzero counter get a record, and no version is looked up.
     */
    private void recordUids(List<Integer> uids, final String packageName, final String appName,
                            NetworkGeneration networkType, HashMap<Integer, AppTrafficStats> records) {

        // Record till now unclaimed UIDs
        for (Integer uid : uids) {

            UidStats stats = this.getStats(uid);
            boolean record = false;
            // Negating keeps these keys apart from records filed under the plain positive UID.
            uid *= -1;

            if (stats != null && (stats.rxBytesFg > 0 || stats.txBytesFg > 0 || stats.rxBytesBg > 0 ||
                    stats.txBytesBg > 0)) {

                record = true;
            }

            if (record) {
                AppTrafficStats appStats = records.get(uid);
                if (appStats == null) {
                    appStats = new AppTrafficStats();
                    appStats.packageName = packageName;
                    appStats.appName = appName;
                    appStats.uid = uid;
                    appStats.rawStats = stats;
                    records.put(uid, appStats);
                }

                accumulate(appStats, networkType, stats);
            }
        }
    }

    @Override
    public void reset() {
        this.activeUid = core.serviceComponents.packageHelper.getAppUid(core.monitor.current.foregroundProcess);
        this.lastSampleTime = SystemClock.elapsedRealtime();

    }

    @Override
    public void update(NetworkGeneration generation, String activePackage, HashMap<Integer, AppTrafficStats> records) {

        // A new snapshot is read on every call; deltas come from comparing it with each record's
        // rawStats.
        this.uidStats = readStatsFile();

        ArrayList<Integer> uids = new ArrayList<Integer>();
        if (this.uidStats != null) {
            for (Integer uid : this.uidStats.keySet())
                uids.add(uid);
        }

        // The foreground UID is added so that its record and foreground seconds are kept even when
        // the file has no line for it.
        if (this.activeUid != -1 && !uids.contains(this.activeUid))
            uids.add(this.activeUid);

        // Iterating a copy lets the loop shrink uids, which afterwards holds only the special and
        // unresolved UIDs.
        List<Integer> uidsCpy = new ArrayList<Integer>(uids);
        for (Integer uid : uidsCpy) {
            // Handled after the loop under fixed names.
            if (uid == 0 || uid == 1013 || uid == 1016)
                continue;

            String packageName = nameResolver.getPackageForUid(uid);
            if (packageName == null)
                continue;

            // uid is an Integer here, so this calls remove(Object) and removes the value; with an
            // int it would remove by index.
            uids.remove(uid);
            String appName = core.serviceComponents.packageHelper.getNameForUid(uid);
            this.recordUid(uid, packageName, appName, generation, records);
        }

        // Special case 1: UID 0, Android kernel
        if (uids.remove(Integer.valueOf(0)))
            this.recordUid(0, "android", "Android OS", generation, records);
        // Special case 2: Mediaserver
        if (uids.remove(Integer.valueOf(1013)))
            this.recordUid(1013, "mediaserver", "Media server", generation, records);
        // Special case 3: VPN
        if (uids.remove(Integer.valueOf(1016)))
            this.recordUid(1016, "vpn", "VPN services", generation, records);

        // Record till now unclaimed UIDs
        if (!uids.isEmpty())
            this.recordUids(uids, "system", "System", generation, records);

        // Active app went to background or new app to foreground?
        int uid = -1;
        // The foreground check runs after recording, so the interval just measured is credited to
        // the app that was foreground during it.
        if (activePackage != null)
            uid = core.serviceComponents.packageHelper.getAppUid(activePackage);
        // A null or unresolvable package sets activeUid to -1 and restarts the timer on every
        // call.
        if (uid == -1 || uid != this.activeUid) {
            // The active app(s) has been updated
            this.activeUid = uid;
            this.lastSampleTime = SystemClock.elapsedRealtime();
        }
    }
}
