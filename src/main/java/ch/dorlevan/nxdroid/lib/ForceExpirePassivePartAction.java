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
        Client client = outer.core.db.clients.getCurrent();
        if (client == null) {
            outer.core.config.notifier.show("No SIM detected");
            return;
        }
        if (Settings.getBackgroundMonitoring(outer.context)) {
            outer.core.config.notifier.show("Forcing passive part session expire...");
            // A new session is created and immediately ended with reason Scheduled before
            // expirePart() runs.
            Session session = outer.core.db.sessions.createSession();
            outer.core.db.sessions.end(session, NotificationReason.Scheduled);

            outer.core.db.sessions.expirePart();
        } else {
            outer.core.config.notifier.show("Enable passive module first");
        }
    }
}
