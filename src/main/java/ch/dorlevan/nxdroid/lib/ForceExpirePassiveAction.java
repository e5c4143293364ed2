/*
 * Requests early expiry of the running passive session. It only shows a message when there is no
 * current client or background monitoring is off. Otherwise it updates the logging session's part
 * trigger and sets the log store's session-expire flag. Both store calls run on the UI thread,
 * because this action runs from a click.
 */
package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.types.NotificationReason;

final class ForceExpirePassiveAction implements Runnable {
    final DiagnosticsPanel outer;

    ForceExpirePassiveAction(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
    }

    @Override
    public final void run() {
        Client client = outer.core.persistence.persistenceDao.getCurrentClient();
        if (client == null) {
            outer.showMessage("No SIM detected");
            return;
        }
        if (Settings.getBackgroundMonitoring(outer.context)) {
            outer.showMessage("Forcing passive session expire...");
            // The running passive session's part is given the trigger Scheduled before
            // the forced session expiry is set.
            Session session = outer.core.persistence.logStore.findLoggingSession();
            outer.core.persistence.logStore.updatePartTrigger(session, NotificationReason.Scheduled);

            outer.core.persistence.logStore.setForceSessionExpire(true);
        } else {
            outer.showMessage("Enable passive module first");
        }
    }
}
