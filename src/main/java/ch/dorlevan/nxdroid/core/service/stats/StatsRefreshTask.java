/*
 * Keeps the provider's package size cache current on each run of the provider's one-minute
 * schedule. Each pass lists the installed apps and re-queries every entry whose expiry has run
 * out, or every entry when a refresh was requested. The query blocks in queryPackageSize until the
 * observer answers. Entries not re-queried lose one minute of expiry. Entries for packages no
 * longer installed are then dropped from both maps. Map reads and writes take the provider's lock,
 * but the slow size queries run outside it.
 */
package ch.dorlevan.nxdroid.core.service.stats;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ch.dorlevan.nxdroid.core.NxCore;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

final class StatsRefreshTask implements Runnable
{
    final PackageStatsProvider provider;

    StatsRefreshTask(final PackageStatsProvider provider)
    {
        super();
        this.provider = provider;
    }

    @Override
    public final void run()
    {
        // refreshing is set for the whole pass and cleared at the end, so a run that finds it set
        // does nothing.
        if (!provider.refreshing) {
            provider.refreshing = true;

            // Taken at the start of the pass, so a request made during the pass stays set for the
            // next one.
            final boolean refreshAll = provider.refreshRequested.getAndSet(false);

            try {
                PackageManager pm = provider.core.appContext.getPackageManager();

                List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);

                for (ApplicationInfo app : installedApps) {
                    PackageStatsEntry stats;

                    synchronized (provider) {
                        stats = (PackageStatsEntry) provider.statsByPackage.get(app.packageName);
                    }

                    // A package not yet cached starts at expiry 0 so it is queried in this pass.
                    // The new entry is stored only if that query succeeds.
                    if (stats == null) {
                        stats = new PackageStatsEntry();
                        stats.setExpiry(0);

                    } else if (refreshAll)
                    {
                        stats.setExpiry(0);
                        provider.core.config.logger.log("Process " + app.packageName + " updated.");
                    }

                    if (stats.getExpiry() <= 0) {
                        PackageStatsEntry newStats = provider.queryPackageSize(pm, app.packageName);

                        if (newStats != null) {
                            // Ten hours in milliseconds. With 60,000 subtracted on each later
                            // pass, it reaches 0 after 600 passes, so the package is re-queried on
                            // the 601st pass, about ten hours and one minute later.
                            newStats.setExpiry(10 * 60 * 60 * 1000);
                            newStats.setPackageName(
                                    provider.core.serviceComponents.packageHelper.getPackageNameForUid(app.uid));
                            newStats.setLabel(
                                    provider.core.serviceComponents.packageHelper.getAppLabel(app.packageName));

                            synchronized (provider) {
                                provider.statsByPackage.put(app.packageName, newStats);
                                provider.packageByUid.put(app.uid, app.packageName);
                            }
                        } else {
                            // A failed query removes the package from both maps. getPackageLabel
                            // or getPackageForUid can later rebuild a label-only entry with expiry
                            // 0, which this task will query on its next pass.
                            synchronized (provider) {
                                provider.statsByPackage.remove(app.packageName);
                                provider.packageByUid.remove(app.uid);
                            }
                        }
                    } else {
                        // This changes the entry stored in the map in place, which is how the
                        // countdown carries from one pass to the next.
                        stats.setExpiry(stats.getExpiry() - 60 * 1000);
                    }
                }

                synchronized (provider) {
                    // drop the entries of packages that are no longer installed
                    LinkedList<String> deletedPackages = new LinkedList<String>();

                    // Names are compared against the app list fetched at the start of this pass.
                    // Removals are collected first because removing while iterating the key set
                    // would throw ConcurrentModificationException.
                    for (String name : ((Set<String>) provider.statsByPackage.keySet()))
                    {
                        boolean found = false;

                        for (ApplicationInfo info : installedApps) {
                            if (name.equals(info.packageName)) { found = true; break; }
                        }

                        if (!found) deletedPackages.add(name);
                    }

                    for (String name : deletedPackages) {
                        provider.statsByPackage.remove(name);

                        // indexOfValue finds one uid for the name, so only that uid's mapping is
                        // removed here.
                        int index = provider.packageByUid.indexOfValue(name);

                        if (index >= 0) {
                            int key = provider.packageByUid.keyAt(index);
                            provider.packageByUid.remove(key);
                        }
                    }
                }

            } catch (Exception e) {
                NxCore.getInstance().config.logger.log(e);
                // After a failure, a requested full refresh is set again so the next pass retries
                // it.
                if (refreshAll) provider.refreshRequested.set(true);
            }

            provider.refreshing = false;
        }
    }
}
