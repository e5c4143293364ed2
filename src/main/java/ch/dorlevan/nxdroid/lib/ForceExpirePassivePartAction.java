/*
 * Requests early expiry of only the current part of the passive session. The checks and the
 * trigger update are the same as in ForceExpirePassiveAction, but it ends with forcePartExpire
 * instead of the session-expire flag. With no current client, or with background monitoring off,
 * it only shows a message.
 */
package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.types.NotificationReason;

final class ForceExpirePassivePartAction implements Runnable {
    final DiagnosticsPanel outer;

    ForceExpirePassivePartAction(DiagnosticsPanel diagnosticsPanel) {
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
            outer.showMessage("Forcing passive part session expire...");
            // The running passive session's part is given the trigger Scheduled before
            // the forced part expiry is set.
            Session session = outer.core.persistence.logStore.findLoggingSession();
            outer.core.persistence.logStore.updatePartTrigger(session, NotificationReason.Scheduled);

            outer.core.persistence.logStore.forcePartExpire();
        } else {
            outer.showMessage("Enable passive module first");
        }
    }
}
