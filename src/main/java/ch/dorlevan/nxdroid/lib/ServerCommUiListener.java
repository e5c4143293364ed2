/*
 * Reacts to server-communication events for the panel. After a packet upload ends it posts a
 * TimeDisplayUpdater, and after a configuration refresh ends it posts a RegistrationStatusUpdater,
 * both to the panel's UI queue. The start and job-list events are ignored.
 */
package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.lib.events.listener.ServerCommListener;

final class ServerCommUiListener extends ServerCommListener {
    final DiagnosticsPanel outer;

    ServerCommUiListener(DiagnosticsPanel diagnosticsPanel) {
        outer = diagnosticsPanel;
    }

        @Override
        public final void onJobListChange() {

        }

        @Override
        public final void onPacketUploadEnd() {
            outer.post(new TimeDisplayUpdater(this));
        }

        @Override
        public final void onPacketUploadStart() {

        }

        @Override
        public final void onRefreshingConfigurationEnd() {
            outer.post(new RegistrationStatusUpdater(this));
        }

        @Override
        public final void onRefreshingConfigurationStart() {

        }
    }
