package ch.dorlevan.nxdroid.core.service.stats;

import android.annotation.SuppressLint;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.SparseArray;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.util.concurrent.BlockingValue;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides the disk space of the applications installed in the device.
 */
public final class PackageStatsProvider
{
    /**
     * Read once at construction. The observer adds external sizes to the totals only when this is
     * true.
     */
    boolean externalStorageEmulated = false;
    /**
     * Set and cleared by the refresh task without the provider lock. It keeps a second pass from
     * starting while one is still running.
     */
    boolean refreshing = false;
    /**
     * Both maps are read and written only under this provider's lock. statsByPackage is keyed by
     * package name, and packageByUid maps a uid to one package name.
     */
    HashMap statsByPackage = null;
    SparseArray packageByUid = null;
    private Method sizeInfoMethod = null;
    AtomicBoolean refreshRequested = new AtomicBoolean();
    NxCore core = null;

    @SuppressLint("NewApi")
    public PackageStatsProvider()
    {
        super();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) externalStorageEmulated = Environment.isExternalStorageEmulated();

        statsByPackage = new HashMap();
        packageByUid = new SparseArray<String>();

        core = NxCore.getInstance();

        try {
            // If the hidden method is not present the periodic refresh is not started.
            sizeInfoMethod = core.appContext.getPackageManager().getClass().getMethod(
                    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);

            // The first run is immediate, then one runs every 60000 ms on a thread of its own. The
            // expiry countdown in StatsRefreshTask subtracts exactly this period per pass.
            Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(
                new StatsRefreshTask(this), 0, 60 * 1000, TimeUnit.MILLISECONDS);

        } catch (Exception e) {
            NxCore.getInstance().config.logger.log(
                    "PackageStatsProvider class can't found the method to calculate the disk space of an application");
        }
    }

    /**
     * Using reflection, this method gets the disk space of an application
     * @param manager                          Interface class for retrieving various kinds of information
     *                                         related to the application packages that are currently installed
     *                                         on the device.
     * @param packageName                      The name of the package whose size information is being requested.
     * @return                                 The disk space of the package, or null if it could not be obtained.
     */
    PackageStatsEntry queryPackageSize(PackageManager manager, String packageName)
    {
        PackageStatsEntry statsEntry = null;

        try {
            // The size arrives through the StatsObserver callback rather than as the invoke
            // result, so the entry is taken from syncValue.
            BlockingValue syncValue = new BlockingValue();

            sizeInfoMethod.invoke(manager, packageName, new StatsObserver(this, syncValue));

            statsEntry = (PackageStatsEntry) syncValue.awaitValue();

        } catch (Exception e) {
            NxCore.getInstance().config.logger.log(
                    "Error obtaining the disk space (packageName " + packageName + ") of an app. " +
                            e.getMessage());
        }

        return statsEntry;
    }

    /**
     * Sums the disk space of all the known packages that share the given uid.
     * @param uid          user id of the application
     * @return             The summed disk space, or null if no package belongs to the uid.
     */
    public final synchronized PackageStatsEntry getStatsForUid(int uid) {
        PackageStatsEntry stats = null;

        // Packages without a cached entry add nothing. A known uid whose packages have not been
        // refreshed yet therefore yields an all-zero entry, not null.
        String[] packages = core.appContext.getPackageManager().getPackagesForUid(uid);

        if (packages == null) {
            return null;

        } else {
            stats = new PackageStatsEntry();

            for (String p : packages) {
                if (statsByPackage.containsKey(p)) {
                    PackageStatsEntry ps = (PackageStatsEntry) statsByPackage.get(p);
                    stats.setCacheSize(stats.getCacheSize() + ps.getCacheSize());
                    stats.setCodeSize(stats.getCodeSize() + ps.getCodeSize());
                    stats.setDataSize(stats.getDataSize() + ps.getDataSize());
                }
            }
        }
        return stats;
    }

    public final synchronized String getPackageLabel(String pkg, int uid)
    {
        if (pkg == null) {
            return null;
        }

        // A missing package gets a placeholder with expiry 0. The next refresh pass finds it
        // expired and queries its size.
        PackageStatsEntry stats = (PackageStatsEntry) statsByPackage.get(pkg);

        if (stats == null) {
            NxCore core = NxCore.getInstance();

            stats = new PackageStatsEntry();
            stats.setExpiry(0);
            stats.setPackageName(core.serviceComponents.packageHelper.getPackageNameForUid(uid));
            stats.setLabel(core.serviceComponents.packageHelper.getAppLabel(pkg));

            statsByPackage.put(pkg, stats);

            packageByUid.put(uid, pkg);
        }

        return stats.getLabel();
    }

    public final void requestRefresh()
    {
        // Makes the next refresh pass query every installed package regardless of expiry. That
        // pass clears the flag when it ends.
        refreshRequested.set(true);
    }

    public final synchronized String getPackageForUid(int uid)
    {
        String pkg = (String) packageByUid.get(uid);

        // Falls back to the uid resolver and caches a placeholder, so later lookups of the same
        // uid are served from memory. A null result is not cached and is resolved again on every
        // call.
        if (pkg == null) {
            NxCore core = NxCore.getInstance();
            pkg = core.serviceComponents.packageHelper.getPackageNameForUid(uid);

            if (pkg != null) {
                PackageStatsEntry stats = new PackageStatsEntry();
                stats.setExpiry(0);
                stats.setPackageName(core.serviceComponents.packageHelper.getPackageNameForUid(uid));
                stats.setLabel(core.serviceComponents.packageHelper.getAppLabel(pkg));

                statsByPackage.put(pkg, stats);

                packageByUid.put(uid, pkg);
            }
        }
        return pkg;
    }

}
