package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.types.NotificationReason;

/**
 * Same as ForceExpirePassiveAction, but ends with expirePart() instead of a full expire. It has
 * the same client and monitoring preconditions.
 */
final class ForceExpirePassivePartAction implements Runnable {
    final DiagnosticsPanel outer;

    ForceExpirePassivePartAction(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
    }

    @Override
    public final void run() {
        Client client = outer.core.persistence.persistenceDao.getCurrentClient();
        if (client == null) {
            outer.core.config.notifier.show("No SIM detected");
            return;
        }
        if (Settings.getBackgroundMonitoring(outer.context)) {
            outer.core.config.notifier.show("Forcing passive part session expire...");
            // A new session is created and immediately ended with reason Scheduled before
            // expirePart() runs.
            Session session = outer.core.persistence.logStore.createSession();
            outer.core.persistence.logStore.end(session, NotificationReason.Scheduled);

            outer.core.persistence.logStore.expirePart();
        } else {
            outer.core.config.notifier.show("Enable passive module first");
        }
    }
}
