/*
 * Rebuilds the reader's per-pid samples from /proc on each scheduled run. The paths read in the
 * last run move into stalePaths, and sampling a live pid takes its paths back out and re-adds them
 * to pendingPaths. The cache entries still left in stalePaths afterwards belong to vanished
 * processes and are released. The sample maps are then swapped under the reader's lock, so
 * computeUsage sees both the previous and the new map from the same scan.
 */
package ch.dorlevan.nxdroid.core.service.stats;

import android.util.SparseArray;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;

/**
 * ProcessScanTask scans /proc to find the current processes and update
 * ProcessStatsReader's samples.
 */
final class ProcessScanTask implements Runnable {
    final ProcessStatsReader reader;

    ProcessScanTask(final ProcessStatsReader reader) {
        super();

        this.reader = reader;
    }

    @Override
    public final void run() {
        // This has to come before any sampleProcess call, because its file reads remove paths from
        // stalePaths, and that field is null until the first run sets it.
        reader.stalePaths = new HashSet<String>(reader.pendingPaths);
        reader.pendingPaths.clear();

        SparseArray<ProcessSample> newSamples = new SparseArray<ProcessSample>();
        FilenameFilter filter = new NumericNameFilter(this);
        File procDir = new File("/proc");
        File[] processIds = procDir.listFiles(filter);

        // If /proc can't be listed, nothing is released or swapped, and the samples from the
        // earlier run stay in place.
        if (processIds != null) {
            for (File file : processIds) {
                if (file.isDirectory()) {
                    try {
                        int pid = Integer.parseInt(file.getName());
                        ProcessSample sample = reader.sampleProcess(pid);

                        if (sample != null) {
                            newSamples.put(pid, sample);
                        }
                    } catch (NumberFormatException e) {
                        // this shouldn't happen, but it's ok if it does
                    } catch (Exception e) {
                        reader.app.config.errorLog.log(e);
                    }
                }
            }

            for (String stalePath : reader.stalePaths) {
                reader.app.utilities.fileCache.release(stalePath);
            }

            synchronized (reader) {
                reader.previousSamples = reader.currentSamples;
                reader.currentSamples = newSamples;
            }
        }
    }
}
