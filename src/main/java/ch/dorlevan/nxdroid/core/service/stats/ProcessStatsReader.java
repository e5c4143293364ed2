/*
 * Samples each process's CPU times, start time, uid and memory from /proc and the activity
 * manager, and keeps the last two scans so CPU share can be derived between them. The scan task
 * calls sampleProcess for every pid, which reads the stat and status files through the shared file
 * cache into reused buffers. The task then moves currentSamples into previousSamples under this
 * object's lock. computeUsage, which takes the same lock, pairs the two samples for one pid.
 * sampleProcess uses the buffers and path sets without locking, so sampling has to stay on the
 * single scan thread.
 */
package ch.dorlevan.nxdroid.core.service.stats;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.SystemClock;
import android.util.SparseArray;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.util.CpuStatReader;
import ch.dorlevan.util.ByteParser;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * {@code ProcessStatsReader} provides the stadistic information about the current processes of the device.
 */
public final class ProcessStatsReader {
    private ActivityManager activityManager = null;
    private CpuStatReader cpuStatReader = new CpuStatReader();

    /**
     * previousSamples is the scan before the latest one, and currentSamples is the latest. The
     * scan task replaces both references together, and computeUsage removes entries from
     * previousSamples as it uses them.
     */
    SparseArray<ProcessSample> previousSamples = new SparseArray<ProcessSample>();
    SparseArray<ProcessSample> currentSamples = new SparseArray<ProcessSample>();
    /**
     * The stat file is read into this 256-byte buffer, and statLength records how many bytes the
     * last read returned, which parseStatField needs.
     */
    private byte[] statBuffer = new byte[256];
    private int statLength = 0;
    /**
     * No length is kept for the status buffer, so the Uid and Gid searches run over all 1024
     * bytes.
     */
    private byte[] statusBuffer = new byte[1024];
    private byte[] uidPrefix = "Uid:\t".getBytes();
    private byte[] gidPrefix = "Gid:".getBytes();
    /**
     * pendingPaths collects every file path read during a scan. The next scan turns it into
     * stalePaths, and whatever is still there at the end gets released from the file cache.
     */
    Set<String> pendingPaths = new HashSet<String>();
    Set<String> stalePaths = null;
    NxCore app = null;

    public ProcessStatsReader() {
        super();

        app = NxCore.getInstance();

        activityManager = (ActivityManager) app.appContext.getSystemService(Context.ACTIVITY_SERVICE);

        // Runs the scan at once and then every 60 seconds on its own thread. computeUsage returns
        // null for a pid until two scans have seen it.
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(
                new ProcessScanTask(this), 0, 60 * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads /proc/<pid>/stat into statBuffer. A missing file counts as zero bytes and returns
     * false. Moving the path from stalePaths to pendingPaths keeps its cache entry alive for this
     * scan and marks it to be checked in the next one.
     */
    private boolean readStatFile(final int pid) {
        boolean hasStatFile = false;
        String statPath = "/proc/" + pid + "/stat";

        stalePaths.remove(statPath);

        pendingPaths.add(statPath);

        int read = 0;

        try {
            read = app.utilities.fileCache.read(statBuffer, statPath);
        } catch (java.io.FileNotFoundException e) {}

        if (read > 0) { hasStatFile = true; }
        // statLength is set even on a failed read, so it never describes a stat file from an
        // earlier pid.
        statLength = read;

        return hasStatFile;
    }

    // Parse a value out of "stat"
    // "index" = the number of the space that ends the field we're looking for
    private long parseStatField(final int index) {
        // Field n (1-based, as in proc(5)) lies between the (n-1)th and the nth space, with spaces
        // counted from the last ')' so that spaces in the command name are skipped. Example:
        // for "12 (app) S 7 ", index 4 parses the 7.
        int spaceCount = 0;

        final int count = statBuffer.length;

        int previousIndex = 0;
        int startIndex = 0;
        int endIndex = 0;
        int firstIndex = 0;

        // Scanning backwards finds the last ')', so spaces or parentheses inside the command name
        // don't shift the count. If there is no ')', counting starts at buffer index 0 with
        // spaceCount 0.
        for (int i = Math.min(statLength, count) - 1; i >= 0; --i) {
            if (statBuffer[i] == ')') {
                firstIndex = i;
                spaceCount = 1;
                break;
            }
        }

        for (int i = firstIndex; i < count; ++i) {
            if (statBuffer[i] == ' ') {
                ++spaceCount;

                if (spaceCount == index) {
                    endIndex = i;
                    break;
                } else {
                    previousIndex = startIndex;
                    startIndex = i;
                }
            }
        }

        // A field past the spaces in the buffer reads as 0 instead of failing.
        if (spaceCount != index) {
            return 0L;
        }

        // Parses the bytes after the space that opens the field, up to the space that closes it.
        return ByteParser.parseLong(statBuffer, startIndex + 1, endIndex);
    }

    /**
     * Reads /proc/<pid>/status into statusBuffer and does the same stale/pending bookkeeping as
     * readStatFile.
     */
    private boolean readStatusFile(final int pid) {
        boolean hasStatusFile = false;
        String statusPath = "/proc/" + pid + "/status";

        stalePaths.remove(statusPath);

        pendingPaths.add(statusPath);

        int read = 0;

        try {
            read = app.utilities.fileCache.read(statusBuffer, statusPath);
        } catch (java.io.FileNotFoundException e) {}
        if (read > 0) { hasStatusFile = true; }

        return hasStatusFile;
    }

    /**
     * Builds one sample for a pid, or returns null when the stat file can't be read or the
     * process's uid is 0. The stat read must come first, because parseStatField below works on
     * statBuffer as that read left it.
     */
    final ProcessSample sampleProcess(int pid) {
        ProcessSample sample = null;

        if (readStatFile(pid)) {

            sample = new ProcessSample();
            boolean hasStatusFile = readStatusFile(pid);

            if (hasStatusFile) {
                try {
                    long val = -1;

                    byte[] findStr = uidPrefix;
                    byte[] termStr = gidPrefix;
                    // In /proc/<pid>/status the Uid line holds tab-separated real, effective,
                    // saved and filesystem uids. The code locates the Uid tag and the next "Gid:"
                    // tag to bound the line, then takes the number up to the first tab or space,
                    // which is the real uid.
                    int startIndex = ByteParser.indexOf(statusBuffer, findStr, 0);
                    int endIndex = -1;

                    int termLen = termStr.length;
                    int bufferCount = statusBuffer.length;

                    if (startIndex <= bufferCount && startIndex + termLen <= bufferCount) {
                        // This search for "Gid:" starts at buffer index 0, not at startIndex.
                        for (int i = 0; i < bufferCount - termLen; ++i) {
                            boolean found = true;

                            for (int j = 0; j < termLen; ++j) {
                                if (statusBuffer[i + j] != termStr[j]) {
                                    found = false;
                                    break;
                                }
                            }

                            if (found) {
                                endIndex = i;
                                break;
                            }
                        }
                    }

                    boolean hasSplit = false;

                    // if we found a startIndex, and we found an endIndex...
                    if (startIndex > 0 && endIndex > 0) {

                        // start will be at the beginning of an integer
                        endIndex -= startIndex;

                        // now, take that substring and search for whitespace within it
                        int whitespaceEndIndex = startIndex;

                        for (int i = startIndex; i < startIndex + endIndex; ++i) {
                            if (statusBuffer[i] == ' ' || statusBuffer[i] == '\t') {
                                whitespaceEndIndex = i;
                                hasSplit = true;
                                break;
                            }
                        }

                        if (hasSplit) {
                            val = ByteParser.parseLong(
                                    statusBuffer, startIndex, whitespaceEndIndex);
                        }
                    }

                    // val stays -1 when either tag or the separator is missing, and the sample
                    // then keeps no uid.
                    if (val != -1) {
                        // A uid of 0 discards the whole sample, so root processes never enter
                        // currentSamples.
                        if (val == 0) { return null; }

                        sample.setUid((int) val);
                    }

                } catch (NumberFormatException e) {
                } catch (Exception e) {
                    app.config.errorLog.log(e);
                }
            }

            long val = 0;

            // This timestamp becomes lastSeen in computeUsage.
            sample.setElapsedRealtime(Long.valueOf(SystemClock.elapsedRealtime()));

            CpuStatReader.CpuTimes times = cpuStatReader.read();

            // The system-wide CPU total is read once for each process sampled. computeUsage
            // divides the process's time delta by the delta of this total. Example: utime+stime
            // going from 500 to 530 while the total goes from 10000 to 16000 gives 30 / 6000 * 100
            // = 0.5%.
            val = times.user + times.nice + times.system + times.idle + times.iowait +
                    times.irq + times.softirq;

            sample.setSystemCpuTotal(val);

            // process starting time (jiffies), converted to ms (1/100)
            val = (long) (parseStatField(22) * 1000.0 / 100.0);

            // Field 22 is the start time in clock ticks, scaled on the assumption of 100 ticks per
            // second. For example, 4200 ticks gives 42000.
            if (val >= 0) { sample.setStartTime(Long.valueOf(val)); }

            // process user mode jiffies
            val = parseStatField(14);
            if (val >= 0) { sample.setUtime(Long.valueOf(val)); }

            // Field 15 is the process's kernel-mode time, in the same ticks as utime.
            val = parseStatField(15);
            if (val >= 0) { sample.setStime(Long.valueOf(val)); }

            // child user mode jiffies
            val = parseStatField(16);
            if (val >= 0) { sample.setCutime(Long.valueOf(val)); }

            // child kernel mode jiffies
            val = parseStatField(17);
            if (val >= 0) { sample.setCstime(Long.valueOf(val)); }

            // getProcessMemoryInfo takes an array of pids. Only this pid is passed, so info[0] is
            // its result. With no result, PSS is stored as 0.
            int[] ips = new int[1];
            ips[0] = pid;

            Debug.MemoryInfo[] info = activityManager.getProcessMemoryInfo(ips);

            val = 0;

            if (info != null && info.length > 0) {
                val = info[0].getTotalPss();
            }

            if (val >= 0) { sample.setTotalPss(val); }

        } else {
            // The null sample returned here is skipped by the scan, so the pid drops out of
            // currentSamples.
            app.config.logger.log("/proc/" + pid + "/stat not found");
        }

        return sample;
    }

    /**
     * The result of one computeUsage call. cpuPercent and lastSeen stay null when their checks
     * fail, while elapsedMs is always the start-time difference between the two samples.
     */
    public final class ProcessUsage {
        public final Float cpuPercent;
        public final Long lastSeen;
        public final long elapsedMs;

        private ProcessUsage(Float cpu, Long seen, long elapsed) {
            super();

            cpuPercent = cpu;
            lastSeen = seen;
            elapsedMs = elapsed;
        }
    }

    /**
     * Returns null unless both scans hold a sample for the pid. The previous sample is removed
     * once it is used, so a second call for the same pid before the next scan returns null.
     */
    public final synchronized ProcessUsage computeUsage(int pid, int uid) {
        ProcessUsage procUsage = null;

        ProcessSample newSample = currentSamples.get(pid);
        ProcessSample sample = previousSamples.get(pid);
        Float cpuPercent = null;
        Long lastSeen = null;

        // We need both a first and second sample to compute anything
        if (sample != null && newSample != null) {

            // For the same process both start times are equal, so this is 0 unless another process
            // reused the pid between the two scans.
            long processElapsedMs = newSample.getStartTime() - sample.getStartTime();

            // CPU share is computed only when both samples have times and system totals, and their
            // uids agree with each other and with the caller's uid.
            if (sample.getUtime() != null && sample.getStime() != null &&
                    newSample.getUtime() != null && newSample.getStime() != null &&
                    newSample.getUid() == sample.getUid() && uid == newSample.getUid() &&
                    newSample.getSystemCpuTotal() != null && sample.getSystemCpuTotal() != null) {

                long oldTotal = sample.getUtime() + sample.getStime();
                long newTotal = newSample.getUtime() + newSample.getStime();
                long systemElapsed = newSample.getSystemCpuTotal() - sample.getSystemCpuTotal();

                // A system delta of zero or less leaves cpuPercent null instead of dividing by it.
                if (systemElapsed > 0) {
                    cpuPercent = (float) (newTotal - oldTotal) / (float) systemElapsed;

                    cpuPercent *= 100;

                    // cap the value at 100%
                    if (cpuPercent >= 0 && cpuPercent > 100) {
                        cpuPercent = 100.0f;
                    }
                }
            }

            // lastSeen is reported only when the latest sample's uid matches the uid asked for.
            if (uid == newSample.getUid()) { lastSeen = newSample.getElapsedRealtime(); }

            previousSamples.remove(pid);
            procUsage = new ProcessUsage(cpuPercent, lastSeen, processElapsedMs);
        }

        return procUsage;
    }
}
