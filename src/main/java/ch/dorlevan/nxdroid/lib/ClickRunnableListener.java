/*
 * Adapts a Runnable to a view click: each click runs the stored action, and a null action turns
 * clicks into no-ops.
 */
package ch.dorlevan.nxdroid.lib;

import android.view.View;

final class ClickRunnableListener implements View.OnClickListener {
    final DiagnosticsPanel outer;
    final Runnable action;

    ClickRunnableListener(DiagnosticsPanel diagnosticsPanel, Runnable action) {
        outer = diagnosticsPanel;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        if (action != null) {
            action.run();
        }
    }
}
