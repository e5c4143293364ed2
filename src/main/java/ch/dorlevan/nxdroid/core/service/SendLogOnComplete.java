/*
 * Default completion hook of CommService: after a successful server sync it starts log sending,
 * but only when data transfer is allowed.
 */
package ch.dorlevan.nxdroid.core.service;

final class SendLogOnComplete implements CompletionCallback {
    final CommService service;

    SendLogOnComplete(CommService service) {
        this.service = service;
    }

    @Override
    public final void onComplete() {
        if (service.core.utilities.connectivityMonitor.isDataTransferAllowed()) {
            service.startSendingLog();
        }
    }
}
