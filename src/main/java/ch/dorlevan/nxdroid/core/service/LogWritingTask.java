/*
 * Runs on the thread that startLogWritingAgent starts after setting logAgentRunning and posting
 * the started message, and its end mirrors that with the ended message. The flush runs outside the
 * monitor, so a long write does not block ticks or the starters.
 */
package ch.dorlevan.nxdroid.core.service;

import ch.dorlevan.nxdroid.core.logging.LogWriter;
import ch.dorlevan.nxdroid.core.subscribers.LogWriterAgentSubscriber;

/**
 * Writes the log, then under the service monitor clears logAgentRunning and either contacts the
 * server, sends the log, or recomputes busy.
 */
final class LogWritingTask implements Runnable {
    final CommService service;
    final LogWriter logWriter;
    final boolean postLog;

    LogWritingTask(CommService service, LogWriter logWriter, boolean postLog) {
        this.service = service;
        this.logWriter = logWriter;
        this.postLog = postLog;
    }

    @Override
    public final void run() {
        try {
            // A failed flush is only logged, so the flag is still cleared and the ended message
            // still posted.
            logWriter.flush();
        } catch (Exception e) {
            try {
                service.core.config.logger.log(e);
            } catch (Exception ex) {
            }
        }

        synchronized (service) {
            // Cleared before the follow-up starts, because startSendingLog refuses while
            // logAgentRunning is true.
            service.logAgentRunning = false;

            boolean available = service.core.utilities.connectivityMonitor.isNetworkAvailable();
            boolean allowed = service.core.utilities.connectivityMonitor.isDataTransferAllowed();
            // Example: postLog true, network available and transfer not allowed give false, so
            // nothing is sent and only busy is recomputed.
            boolean connected = postLog && available && allowed;

            if (connected) {
                if (service.needsReload()) {
                    // Passing true forces the sync even while busy; onDone then starts log sending
                    // when data transfer is allowed.
                    service.startServerComm(service.onDone, true);
                } else {
                    service.startSendingLog();
                }

            } else {
                service.core.config.logger.log("NxService: not reloading / sending logs" + " (sendAutomatically: " + postLog + " / network available: "
                        + available + " data transfer allowed: " + allowed + ")");

                service.busy = service.isBusy();
            }

            /*
             * Notify that log Generator has ended
             */
            service.core.subscribers.logWriterAgentSubscriber.post(LogWriterAgentSubscriber.Message.MSG_LOG_WRITER_ENDED);
        }

    }
}
