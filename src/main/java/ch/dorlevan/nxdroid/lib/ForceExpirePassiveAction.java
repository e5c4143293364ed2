package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.types.NotificationReason;

/**
 * Forces a full passive session expiry. This needs a current client and background monitoring
 * enabled in Settings.
 */
final class ForceExpirePassiveAction implements Runnable {
    final DiagnosticsPanel outer;

    ForceExpirePassiveAction(DiagnosticsPanel diagnosticsPanel) {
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
            outer.core.config.notifier.show("Forcing passive session expire...");
            // A new session is created and immediately ended with reason Scheduled before
            // expire(true) runs.
            Session session = outer.core.persistence.logStore.createSession();
            outer.core.persistence.logStore.end(session, NotificationReason.Scheduled);

            outer.core.persistence.logStore.expire(true);
        } else {
            outer.core.config.notifier.show("Enable passive module first");
        }
    }
}
