/*
 * Runnable started by ProcessKiller.killPreviousLogcat that finds the user column for this app's
 * package and kills that user's logcat processes.
 */
package ch.dorlevan.nxdroid.core.util;

final class LogcatKiller implements Runnable {
    final ProcessKiller owner;

    LogcatKiller(ProcessKiller owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        String username = owner.findProcessColumn(ProcessKiller.USER_COLUMN, owner.core.appContext.getApplicationContext()
                .getPackageName());
        // A null result means no row matched or the command failed, so nothing is killed.
        if (username != null) {
            // kill logcat processes of this app
            owner.killLogcat(username);
        }
    }
}
