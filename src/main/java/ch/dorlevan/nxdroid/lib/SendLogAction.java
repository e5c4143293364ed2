/*
 * Starts a fresh SendLogTask on a click only when FtpLogUploader reports a non-empty
 * configuration. Otherwise it shows a message asking for a server to be configured.
 */
package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.FtpLogUploader;

final class SendLogAction implements Runnable {
    final DiagnosticsPanel outer;

	SendLogAction(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
	}

	@Override
	public final void run() {
		if (! FtpLogUploader.isConfigEmpty(outer.core.appContext)) {
	        new SendLogTask(outer).execute();
		} else {
			outer.showMessage("Configure a FTP Log server to upload diagnostic log file");
		}
	}
}
