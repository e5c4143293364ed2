/*
 * Runnable started by killPreviousPing that looks up a PID through ProcessKiller and, if found,
 * kills processes named after this app's package whose parent differs from it.
 */
package ch.dorlevan.nxdroid.core.util;

final class PingKiller implements Runnable {
    final ProcessKiller owner;

    PingKiller(ProcessKiller owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        String PID = owner.findProcessColumn(ProcessKiller.PID_COLUMN, "");
        if (PID != null) {
            // kill other ping processes
            owner.killOthers(PID, owner.core.appContext.getApplicationContext().getPackageName());
        }
    }
}
