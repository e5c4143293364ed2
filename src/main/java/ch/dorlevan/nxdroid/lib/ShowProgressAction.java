/*
 * Makes the panel's progress bar visible. LogWriterUiListener posts it so it runs on the UI
 * thread.
 */
package ch.dorlevan.nxdroid.lib;

import android.view.View;

final class ShowProgressAction implements Runnable {
    final LogWriterUiListener owner;

    ShowProgressAction(LogWriterUiListener logWriterUiListener) {
        owner = logWriterUiListener;
    }

    @Override
    public final void run() {
        owner.outer.progressBar.setVisibility(View.VISIBLE);
    }
}
