/*
 * Samples cumulative per-UID byte counters and turns their growth since the previous update into
 * per-app totals split by Wi-Fi or cellular generation. Below API 18 it reads them through
 * TrafficStats; otherwise it reads the tcp and udp files under /proc/uid_stat. update lists UID
 * directories and files them as QtaguidTracker does: resolved packages, then UIDs 0, 1013 and
 * 1016, then a negated-key "system" record. Bytes count as foreground only for the tracked
 * foreground UID. Counter files go through core.utilities.fileCache: update moves last cycle's
 * paths into the prev maps, each successful read moves one back, and paths still left over are
 * released at the end.
 */
package ch.dorlevan.nxdroid.core.service.traffic.uid;

import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.service.stats.PackageStatsProvider;
import ch.dorlevan.nxdroid.core.service.traffic.TrafficTracker;
import ch.dorlevan.nxdroid.core.types.AppTrafficStats;
import ch.dorlevan.nxdroid.core.types.NetworkType.NetworkGeneration;
import ch.dorlevan.util.ByteParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UidStatTracker implements TrafficTracker {

    private NxCore core;
    private long lastSampleTime = 0;
    private int activeUid = -1;
    private PackageStatsProvider nameResolver;
    /**
     * One 256-byte buffer shared by every counter read, so reads run one after another.
     */
    private byte[] buffer;
    /**
     * Once false, every UDP read returns 0 for all UIDs; nothing in this class sets it back to
     * true.
     */
    private boolean udpAvailable;
    /**
     * Paths read successfully during the current update, kept so the next update can reuse them.
     */
    private HashMap<Integer, String> tcpSndPaths;
    private HashMap<Integer, String> udpSndPaths;
    /**
     * Snapshots of last cycle's paths. They are created only in update, so the read methods must
     * run inside update.
     */
    private HashMap<Integer, String> prevTcpSndPaths;
    private HashMap<Integer, String> prevUdpSndPaths;
    private HashMap<Integer, String> tcpRcvPaths;
    private HashMap<Integer, String> udpRcvPaths;
    private HashMap<Integer, String> prevTcpRcvPaths;
    private HashMap<Integer, String> prevUdpRcvPaths;

	public UidStatTracker(PackageStatsProvider nameResolver){
        this.core = NxCore.getInstance();
        buffer = new byte[256];
        udpAvailable = true;
        tcpSndPaths = new HashMap<Integer, String>();
        udpSndPaths = new HashMap<Integer, String>();
        tcpRcvPaths = new HashMap<Integer, String>();
        udpRcvPaths = new HashMap<Integer, String>();
        this.nameResolver = nameResolver;
        activeUid = core.serviceComponents.packageHelper.getAppUid(core.monitor.current.foregroundProcess);
        lastSampleTime = SystemClock.elapsedRealtime();
	}
    
    /**
     * Reuses last cycle's path, moves the UID from the prev map to the current map only if the
     * read succeeds, and returns 0 for a missing file.
     */
    private long readTcpSnd(int uid){
    	long bytes = 0;
    	String path = prevTcpSndPaths.get(uid);
    	if(path == null){
    		path = "/proc/uid_stat/" + uid + "/tcp_snd";
    	}
    	prevTcpSndPaths.remove(uid);
    	try{
    		bytes = readCounterFile(path);
    		tcpSndPaths.put(uid, path);
    	}catch(FileNotFoundException ex){
    		
    	}
    	return bytes;
    }
    
    private long readUdpSnd(int uid){
    	long bytes = 0;
    	// Returns 0 without touching the file once UDP has been found unavailable.
    	if(!udpAvailable){
    		return 0;
    	}else{
    		String path = prevUdpSndPaths.get(uid);
    		if(path == null){
    			path = "/proc/uid_stat/" + uid + "/udp_snd";
    		}
    		prevUdpSndPaths.remove(uid);
	    	try{
	    		bytes = readCounterFile(path);
	    		udpSndPaths.put(uid, path);
	    	}catch(FileNotFoundException ex){
	    		// The flag is shared by send and receive, so one missing udp file of a UID whose tcp
	    		// file exists disables udp for every UID in both directions.
	    		if(tcpSndPaths.containsKey(uid)){
	    			udpAvailable = false;
	    		}
	    	}
    	}
    	return bytes;
    }
    
    private long readTcpRcv(int uid){
    	long bytes = 0;
    	String path = prevTcpRcvPaths.get(uid);
    	if(path == null){
    		path = "/proc/uid_stat/" + uid + "/tcp_rcv";
    	}
    	prevTcpRcvPaths.remove(uid);
    	try{
    		bytes = readCounterFile(path);
    		tcpRcvPaths.put(uid, path);
    	}catch(FileNotFoundException ex){
    		
    	}
    	return bytes;
    }
    
    /**
     * Checks tcpRcvPaths for this UID, so readTcpRcv must run first for the same UID; getRxBytes
     * keeps that order.
     */
    private long readUdpRcv(int uid){
    	long bytes = 0;
    	if(!udpAvailable){
    		return 0;
    	}else{
    		String path = prevUdpRcvPaths.get(uid);
    		if(path == null){
    			path = "/proc/uid_stat/" + uid + "/udp_rcv";
    		}
    		prevUdpRcvPaths.remove(uid);
	    	try{
	    		bytes = readCounterFile(path);
	    		udpRcvPaths.put(uid, path);
	    	}catch(FileNotFoundException ex){
	    		if(tcpRcvPaths.containsKey(uid)){
	    			udpAvailable = false;
	    		}
	    	}
    	}
    	return bytes;
    }
    
    /**
     * Reads a counter file in the Android OS hierarchy
     * /proc/uid_stat/...
     * @param path	Absolute path of a counter file
     * @return		Counter value
     * @throws FileNotFoundException	if the counter file does not exist
     */
    private long readCounterFile(String path) throws FileNotFoundException{
    	// The last byte read is left out of the parse; for example a file holding "4096" and a
    	// newline is read as 5 bytes and parsed from 4 bytes to 4096.
    	int len = core.utilities.fileCache.read(buffer, path) - 1;
    	return ByteParser.parseLong(buffer, 0, len);
    }
    
    private long getTxBytes(int uid){
    	// Java evaluates the left operand first, so the TCP path is already in tcpSndPaths when
    	// readUdpSnd checks it.
    	return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? TrafficStats.getUidTxBytes(uid) : readTcpSnd(uid) + readUdpSnd(uid);
    }
    
    private long getRxBytes(int uid){
    	return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? TrafficStats.getUidRxBytes(uid) : readTcpRcv(uid) + readUdpRcv(uid);
    }
	
    private void recordUid(int uid, String pckg, String appName, NetworkGeneration networkType, HashMap<Integer, AppTrafficStats> records) {

        long txBytes = 0;
        long rxBytes = 0;
        txBytes = this.getTxBytes(uid);
        rxBytes = this.getRxBytes(uid);

        // A UID with zero counters is skipped unless it is the foreground UID.
        if (txBytes > 0 || rxBytes > 0 || this.activeUid == uid) {
            AppTrafficStats stats;
            uid *= -1;
            stats = records.get(uid);
            if (stats == null) {
                uid *= -1;
                stats = records.get(uid);
            }
            if (stats == null) {
                stats = new AppTrafficStats();
                stats.uid = uid;
                stats.totalUpBytes = txBytes;
                // Seeding the totals with the current counters makes the first accumulate produce
                // zero deltas.
                stats.totalDownBytes = rxBytes;
                records.put(uid, stats);
            }

            stats.appName = appName;
            stats.packageName = pckg;
            String version = core.serviceComponents.packageHelper.getAppVersion(stats.packageName);
            if (version != null)
                stats.versionName = version;
            this.accumulate(stats, networkType, txBytes, rxBytes);
        }
    }
    
    /**
     * Example: totalUpBytes 5000 and txBytes 5600 give deltaUp 600. When the stored total is 0,
     * the whole counter counts as growth. The totals are replaced before negative deltas are
     * clamped.
     */
    private void accumulate(AppTrafficStats stats, NetworkGeneration networkType, long txBytes, long rxBytes) {

        long deltaUp;
        if (stats.totalUpBytes > 0)
            deltaUp = txBytes - stats.totalUpBytes;
        else
            deltaUp = txBytes;

        long deltaDown;
        if (stats.totalDownBytes > 0)
            deltaDown = rxBytes - stats.totalDownBytes;
        else
            deltaDown = rxBytes;

        stats.totalUpBytes = txBytes;
        stats.totalDownBytes = rxBytes;

        if (deltaUp < 0)
            deltaUp = 0;
        if (deltaDown < 0)
            deltaDown = 0;

        // Note, that byte counters are not broken down by network generation
        // So we have to fill by ourself
        if (stats.uid == Process.myUid() && core.serviceComponents.jobExecutorAgent != null) {
            // Subtract the traffic of the running measurement from this app's own counter
            deltaDown -= this.core.trafficStats.getReceivedBytes();
            if (deltaDown < 0)
                deltaDown = 0;
        }

        // Under None no generation total is updated, and below no foreground or background bytes
        // either, so that traffic is dropped while the totals still advance.
        if (networkType == NetworkGeneration.Wifi) {
            stats.wifiUpBytes += deltaUp;
            stats.wifiDownBytes += deltaDown;
        } else if (networkType == NetworkGeneration._3g) {
            stats.up3gBytes += deltaUp;
            stats.down3gBytes += deltaDown;
        } else if (networkType == NetworkGeneration._2g) {
            stats.up2gBytes += deltaUp;
            stats.down2gBytes += deltaDown;
        } else if (networkType == NetworkGeneration._4g) {
            stats.up4gBytes += deltaUp;
            stats.down4gBytes += deltaDown;
        }

        // Take active app into account
        if (this.activeUid != -1 && this.activeUid == stats.uid) {

            long now = SystemClock.elapsedRealtime();

            if (networkType == NetworkGeneration.Wifi) {
                stats.foregroundWifiSecs += (now - this.lastSampleTime) / 1e3;

                // Add only delta
                stats.foregroundWifiDownBytes += deltaDown;
                stats.foregroundWifiUpBytes += deltaUp;
            } else if (networkType != NetworkGeneration.None) {
                stats.foregroundCellSecs += (now - this.lastSampleTime) / 1e3;

                // Add only delta
                stats.foregroundCellDownBytes += deltaDown;
                stats.foregroundCellUpBytes += deltaUp;
            }

            this.lastSampleTime = now;

        } else {
            if (networkType == NetworkGeneration.Wifi) {
                stats.backgroundWifiDownBytes += deltaDown;
                stats.backgroundWifiUpBytes += deltaUp;
            } else if (networkType != NetworkGeneration.None) {
                stats.backgroundCellDownBytes += deltaDown;
                stats.backgroundCellUpBytes += deltaUp;
            }
        }
    }

    /**
     * At the end of update the prev maps hold only paths that were not read this cycle, such as
     * those of UIDs whose directory disappeared, so their cache entries are released.
     */
    private void flushPaths(HashMap<Integer, String> paths){
    	for(String path : paths.values()){
    		this.core.utilities.fileCache.release(path);
    	}
    	paths.clear();
    }

    /**
     * Gives each leftover UID its own record under the negated key, sharing one package and app
     * name. Only UIDs with a nonzero counter are recorded, and no version is looked up.
     */
    private void recordUids(List<Integer> uids, final String packageName, final String appName,
                            NetworkGeneration networkType, HashMap<Integer, AppTrafficStats> records) {

        // Record till now unclaimed UIDs
        for (Integer uid : uids) {

            long txBytes = 0;
            long rxBytes = 0;
            txBytes = this.getTxBytes(uid);
            rxBytes = this.getRxBytes(uid);
            uid *= -1;

            if (txBytes > 0 || rxBytes > 0) {
                AppTrafficStats stats = records.get(uid);
                if (stats == null) {
                    stats = new AppTrafficStats();
                    stats.appName = appName;
                    stats.packageName = packageName;
                    stats.uid = uid;
                    stats.totalUpBytes = txBytes;
                    stats.totalDownBytes = rxBytes;
                    records.put(uid, stats);
                }

                this.accumulate(stats, networkType, txBytes, rxBytes);
            }
        }
    }

	@Override
	public void reset() {
        activeUid  = core.serviceComponents.packageHelper.getAppUid(core.monitor.current.foregroundProcess);
        lastSampleTime = SystemClock.elapsedRealtime();
	}

	@Override
	public void update(NetworkGeneration generation, String activePackage, HashMap<Integer, AppTrafficStats> records) {

        // Must run before any counter read: the prev maps feed path reuse, and the cleared current
        // maps collect this cycle's successful paths.
        this.prevTcpSndPaths = new HashMap<Integer, String>(tcpSndPaths);
        this.tcpSndPaths.clear();
        this.prevUdpSndPaths = new HashMap<Integer, String>(udpSndPaths);
        this.udpSndPaths.clear();
        this.prevTcpRcvPaths = new HashMap<Integer, String>(tcpRcvPaths);
        this.tcpRcvPaths.clear();
        this.prevUdpRcvPaths = new HashMap<Integer, String>(udpRcvPaths);
        this.udpRcvPaths.clear();

		List<Integer> uids = listUids();

        // The foreground UID is added so its record and foreground seconds are kept even without a
        // directory.
        if(activeUid != -1 && !uids.contains(activeUid))
            uids.add(activeUid);

        List<Integer> uidsCpy = new ArrayList<Integer>(uids);

        for (Integer uid : uidsCpy) {
            if (uid == 0 || uid == 1013 || uid == 1016)
                continue;

            String packageName = nameResolver.getPackageForUid(uid);
            if (packageName == null)
                continue;

            // uid is an Integer, so this is remove(Object) and removes the value, not an index.
            uids.remove(uid);
            String appName = core.serviceComponents.packageHelper.getNameForUid(uid);
            this.recordUid(uid, packageName, appName, generation, records);
        }

        if (uids.remove(Integer.valueOf(0)))
            this.recordUid(0, "android", "Android OS", generation, records);
        if (uids.remove(Integer.valueOf(1013)))
            this.recordUid(1013, "mediaserver", "Media server", generation, records);
        if (uids.remove(Integer.valueOf(1016)))
            this.recordUid(1016, "vpn", "VPN services", generation, records);

        // Record till now unclaimed UIDs
        if (!uids.isEmpty())
            this.recordUids(uids, "system", "System", generation, records);
        
        // Runs after every read of this cycle, so only paths that were not read again are
        // released.
        this.flushPaths(prevTcpSndPaths);
        this.flushPaths(prevUdpSndPaths);
        this.flushPaths(prevTcpRcvPaths);
        this.flushPaths(prevUdpRcvPaths);

        // Active app went to background or new app to foreground?
        int uid = -1;
        // As in QtaguidTracker, the foreground check follows recording, so the elapsed interval
        // goes to the app that was foreground during it.
        if (activePackage != null)
            uid = core.serviceComponents.packageHelper.getAppUid(activePackage);

        if (uid == -1 || uid != this.activeUid) {
            // The active app(s) has been updated
            this.activeUid = uid;
            this.lastSampleTime = SystemClock.elapsedRealtime();
        }		
	}

	/**
	 * Returns the digit-named entries of /proc/uid_stat as UIDs. The list is empty if the
	 * directory is missing or every listing attempt fails.
	 */
	private List<Integer> listUids(){

        ArrayList<Integer> uids = new ArrayList<Integer>();

        // Nothing to list if the UID directory is missing
        File uidStatDir = new File("/proc/uid_stat/");
        if (!uidStatDir.exists() || !uidStatDir.isDirectory())
            return uids;

        int attempts = 0;
        // Retry if listing the directory fails
        while ((++attempts) < 3) {

            File[] children = uidStatDir.listFiles(new UidDirFilter(this));
            if (children != null) {

                for (File p : children)
                    uids.add(Integer.parseInt(p.getName()));

                return uids;
            }
            core.config.logger.log("IO error when retrieving UIDs from /proc/uid_stats/");
        }

        return uids;
    }
}
