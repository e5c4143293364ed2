/*
 * Refreshes four permission rows of the outer view from the stored registration state. It reads
 * the client record, derives one label per row, writes each label into the TextView with id 0x14
 * inside that row and then requests a redraw. Every row starts as Not registered and keeps that
 * label when no client exists or its status is neither Blacklisted nor Registered.
 */
package ch.dorlevan.nxdroid.lib;

import android.widget.TextView;

import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;

final class RegistrationStatusUpdater implements Runnable {
    final ServerCommUiListener listener;

    RegistrationStatusUpdater(ServerCommUiListener l){
        listener = l;
    }

    @Override
    public final void run() {
        String mode = "Not registered";
        String active = "Not registered";
        String passive = "Not registered";
        String port = "Not registered";

        // A null client skips the switch, so all four rows show Not registered.
        Client client = listener.outer.core.persistence.persistenceDao.getClient();

        if (client != null) {
            switch (client.getStatus()){
            case Blacklisted: 
                mode = "Blacklisted";
                passive = "Blacklisted";
                active = "Blacklisted";
                port = "Blacklisted";
                break;
            case Registered: 
              // The per-client Config is looked up, or created, by the client's install id, so a
              // registered client always yields Allowed or Not allowed labels.
              Config cfg = listener.outer.core.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
              // Variable names do not match rows: active feeds selfRow, port feeds
              // oneButtonRow, and mode feeds qosRow.
              passive = cfg.getPassiveSessionsAllowed() ? "Allowed" : "Not allowed";
              active = cfg.getFeedbackSessionsAllowed() ? "Allowed" : "Not allowed";
              port = cfg.getOneButtonTestAllowed() ? "Allowed" : "Not allowed";
              mode = cfg.getActiveTestAllowed() ? "Allowed" : "Not allowed";
              break;
            default:
              break;
            }
        }
        ((TextView) listener.outer.picoRow.findViewById(0x14)).setText(passive);
        ((TextView) listener.outer.selfRow.findViewById(0x14)).setText(active);
        ((TextView) listener.outer.oneButtonRow.findViewById(0x14)).setText(port);
        ((TextView) listener.outer.qosRow.findViewById(0x14)).setText(mode);
        // postInvalidate queues the redraw on the UI thread, so it may be called from any thread.
        listener.outer.postInvalidate();
    }
}
