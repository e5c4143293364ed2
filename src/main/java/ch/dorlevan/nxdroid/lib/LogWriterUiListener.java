/*
 * Passes log-writer start and end events to the panel's progress bar. Each callback posts a
 * Runnable to the bar, so the visibility change runs on the UI thread whichever thread raises the
 * event.
 */
package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.lib.events.listener.LogWriterAgentListener;

final class LogWriterUiListener extends LogWriterAgentListener {
    final DiagnosticsPanel outer;

    LogWriterUiListener(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
    }

    @Override
	public final void onLogWritingAgentEnded() {
		outer.progressBar.post(new HideProgressAction(this));
	}

    @Override
	public final void onLogWritingAgentStarted() {
		outer.progressBar.post(new ShowProgressAction(this));
	}
}
