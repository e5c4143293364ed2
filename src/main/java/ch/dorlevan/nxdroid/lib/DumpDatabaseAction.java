/*
 * Starts a new DumpDatabaseTask on every click, because a single AsyncTask instance can execute
 * only once.
 */
package ch.dorlevan.nxdroid.lib;

final class DumpDatabaseAction implements Runnable {
    final DiagnosticsPanel outer;

    DumpDatabaseAction(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
    }

    @Override
    public final void run() {
        new DumpDatabaseTask(outer).execute();
    }
}
