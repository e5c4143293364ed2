/*
 * Copies the database off the UI thread. onPreExecute shows a start message, doInBackground runs
 * DataBackup on a source created by the current NxCore mode, and onPostExecute turns the Boolean
 * result into a success or error message.
 */
package ch.dorlevan.nxdroid.lib;

import android.os.AsyncTask;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.util.DataBackup;

final class DumpDatabaseTask extends AsyncTask<Void, Void, Boolean> {
    final DiagnosticsPanel outer;

    DumpDatabaseTask(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
    }

    @Override
    public final Boolean doInBackground(Void... params) {
        DataBackup backup = new DataBackup(NxCore.mode.createSource());
        return backup.backupData();
    }

    @Override
    public final void onPostExecute(Boolean result) {
        if (!result) {
            outer.showMessage("Error while copying database");
        } else {
            outer.showMessage("Database copied to sd card");
        }
    }

    @Override
    public final void onPreExecute() {
        outer.showMessage("Dumping database...");
    }
}
