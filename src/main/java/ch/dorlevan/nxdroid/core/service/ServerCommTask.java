/*
 * Started only by startServerComm, which has already set busy and serverCommActive and cleared
 * reloadConfig. The sync runs outside the monitor so ticks keep running. Only the final flag
 * updates take the lock, and the callback runs after the lock is released.
 */
package ch.dorlevan.nxdroid.core.service;

import ch.dorlevan.nxdroid.core.persistence.entities.Client;

/**
 * Contacts the server (ServerCommunicator.syncWithServer) on its own thread, then stores the expired flags and clears
 * serverCommActive. On any exception it logs, clears serverCommActive and recomputes busy; the callback
 * is not called.
 */
final class ServerCommTask implements Runnable {
    final CommService service;
    final CompletionCallback callback;

    ServerCommTask(CommService service, CompletionCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            // The timing is marked around the sync with wall-clock stamps.
            service.core.timing.markStart(System.currentTimeMillis());
            service.core.serviceComponents.measurementComponents.serverCommunicator.syncWithServer();
            service.core.timing.markEnd(System.currentTimeMillis());

            Client client = service.core.persistence.persistenceDao.getCurrentClient();
            if (client != null) {
                // Both reload flags take pendingReload: false clears them after a successful sync,
                // and true keeps them when requestReloadConfig arrived during the sync.
                service.core.persistence.settingsStore.setReloadDynamicConfig(client.getInstallId(), service.pendingReload);
                service.core.persistence.settingsStore.setReloadStaticConfig(client.getInstallId(), service.pendingReload);
            }
            service.core.persistence.settingsStore.flushConfigs();

            synchronized (service) {
                service.serverCommActive = false;

                // A parked request becomes reloadConfig, so the next idle onTick starts another
                // sync.
                if (service.pendingReload) {
                    service.pendingReload = false;
                    service.reloadConfig = true;
                } else {
                    service.reloadConfig = false;
                }

                service.busy = service.isBusy();
            }

            // The callback runs without the monitor; SendLogOnComplete takes the monitor itself
            // through startSendingLog.
            if (callback != null) {
                callback.onComplete();
            }
        } catch (Exception e) {
            synchronized (service) {
                service.serverCommActive = false;
                service.busy = service.isBusy();
            }
            try {
                service.core.config.logger.log(e);
            } catch (Exception e2) {
            }
        }
    }
}
