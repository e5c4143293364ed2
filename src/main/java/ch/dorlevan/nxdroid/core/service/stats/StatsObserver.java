package ch.dorlevan.nxdroid.core.service.stats;

import android.content.pm.IPackageStatsObserver;
import android.os.Build;

import ch.dorlevan.util.concurrent.BlockingValue;

/**
 * Receives the package size reported by the package manager and hands it to the waiting caller.
 */
final class StatsObserver extends IPackageStatsObserver.Stub
{
    final BlockingValue callback;
    final PackageStatsProvider provider;

    StatsObserver(PackageStatsProvider provider, BlockingValue callback)
    {
        super();
        this.provider = provider;
        this.callback = callback;
    }

    /**
     * Retrieves statistics information that is returned after reading the disk space from a
     * particular package.
     * @param status        this instance of {@code PackageStats} has a reference to package installed in
     *                      the system.
     * @param succeeded     whether the size could be read.
     */
    @Override
    public final void onGetStatsCompleted(android.content.pm.PackageStats status,
                                          final boolean succeeded)
    {
        // Handing the entry to callback is what ends the wait in queryPackageSize. The succeeded
        // flag is not consulted.
        PackageStatsEntry stats = new PackageStatsEntry();
        long t = status.cacheSize;

        // External fields exist from API 11, and externalCodeSize only from API 14. Example:
        // cacheSize 4096 plus externalCacheSize 1024 gives 5120 when storage is emulated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && provider.externalStorageEmulated) {
            t += status.externalCacheSize;
        }
        stats.setCacheSize(t);

        t = status.codeSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && provider.externalStorageEmulated) {
            t += status.externalObbSize;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && provider.externalStorageEmulated) {
            t += status.externalCodeSize;
        }
        stats.setCodeSize(t);

        t = status.dataSize;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && provider.externalStorageEmulated) {
            t += status.externalDataSize + status.externalMediaSize;
        }
        stats.setDataSize(t);

        callback.setValue(stats);
    }
}
