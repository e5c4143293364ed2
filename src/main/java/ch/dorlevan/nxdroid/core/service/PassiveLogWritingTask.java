/*
 * Passive counterpart of LogWritingTask, started by startPassiveLogWritingAgent. It writes a
 * session with writeSession, and its follow-up checks only network availability, not whether data
 * transfer is allowed.
 */
package ch.dorlevan.nxdroid.core.service;

import ch.dorlevan.nxdroid.core.logging.LogWriter;
import ch.dorlevan.nxdroid.core.subscribers.LogWriterAgentSubscriber;

final class PassiveLogWritingTask implements Runnable {
    final CommService service;
    final LogWriter logWriter;
    final boolean postLog;

    PassiveLogWritingTask(CommService service, LogWriter logWriter) {
        this.service = service;
        this.logWriter = logWriter;
        // postLog is fixed to true, so the follow-up depends only on the network.
        this.postLog = true;
    }

    @Override
    public final void run() {
        try {
            logWriter.writeSession();
        } catch (Exception e) {
            try {
                service.core.config.logger.log(e);
            } catch (Exception ex) {
            }
        }

        synchronized (service) {
            // Cleared first so that startSendingLog below is not refused by its own flag.
            service.logAgentRunning = false;

            boolean available = service.core.utilities.connectivityMonitor.isNetworkAvailable();
            boolean connected = postLog && available;

            if (connected) {
                if (service.needsReload()) {
                    // Forced past the busy check; a successful sync reaches onDone, which checks
                    // transfer permission before sending.
                    service.startServerComm(service.onDone, true);
                } else {
                    service.startSendingLog();
                }
            } else {
                service.core.config.logger.log("NxService: not reloading / sending logs" + " (sendAutomatically: " + postLog + " / network available: "
                        + available + ")");

                service.busy = service.isBusy();
            }

            /*
             * Notify that log Generator has ended
             */
            service.core.subscribers.logWriterAgentSubscriber.post(LogWriterAgentSubscriber.Message.MSG_LOG_WRITER_ENDED);
        }

    }
}
