/*
 * Runnable that killBackgroundApp hands to a new thread, so the reflective ActivityManager kill of
 * the package runs off the caller's thread.
 */
package ch.dorlevan.nxdroid.core.util;

final class PackageKiller implements Runnable {
    final ProcessKiller owner;
    final String packageName;

    PackageKiller(ProcessKiller owner, String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        ProcessKiller.doKillBackgroundApp(packageName);
    }
}
