/*
 * Hides the panel's progress bar. LogWriterUiListener posts it so the change runs on the UI
 * thread.
 */
package ch.dorlevan.nxdroid.lib;

import android.view.View;

final class HideProgressAction implements Runnable {
    final LogWriterUiListener owner;

    HideProgressAction(LogWriterUiListener logWriterUiListener) {
        owner = logWriterUiListener;
    }

    @Override
    public final void run() {
        owner.outer.progressBar.setVisibility(View.INVISIBLE);
	}
}
