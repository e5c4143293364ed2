/*
 * Dispatches one upload-log message to each UploadLogsSubscriber.Listener on the shared
 * single-thread executor, choosing the callback by comparing the message with each constant in
 * turn. The list is the subscriber's own, read when the task runs, so listeners added or removed
 * between post and run are seen. Messages that carry a number pass it as the second argument.
 */
package ch.dorlevan.nxdroid.core.subscribers;

import java.util.Iterator;
import java.util.LinkedList;

final class UploadLogsTask implements Runnable {
    
    final UploadLogsSubscriber subscriber;
    final UploadLogsSubscriber.Message message;
    final LinkedList listeners;
    final Object firstArg;
    final Object secondArg;

    UploadLogsTask(UploadLogsSubscriber subscriber, UploadLogsSubscriber.Message message, LinkedList listeners, Object firstArg, Object secondArg) {
        this.subscriber = subscriber;
        this.message = message;
        this.listeners = listeners;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
try {
        final UploadLogsSubscriber.Message m = message;
        final LinkedList l = listeners;
        final Object fArg = firstArg;
        
        final Iterator listenersIterator = l.iterator();

        // Only the second argument is passed on to the listeners
        while (listenersIterator.hasNext()) {
            final Object o = listenersIterator.next();
            // A listener that does not implement the interface throws ClassCastException here,
            // which ends delivery for all later listeners.
            final UploadLogsSubscriber.Listener listener = (UploadLogsSubscriber.Listener) o;
            
            if (m == UploadLogsSubscriber.Message.MSG_UPLOAD_STARTED) {
                // secondArg is cast to Integer and unboxed to int, so null throws
                // NullPointerException and a non-Integer throws ClassCastException. Both are
                // swallowed by the catch below and stop the loop.
                listener.onUploadStarted((Integer) secondArg);
            } else if (m == UploadLogsSubscriber.Message.MSG_UPLOAD_ENDED) {
                listener.onUploadEnded();
            } else if (m == UploadLogsSubscriber.Message.MSG_SERVER_UPLOAD_STARTED) {
                listener.onServerUploadStarted((Integer) secondArg);
            } else if (m == UploadLogsSubscriber.Message.MSG_SERVER_BYTES_SENDED) {
                listener.onServerBytesSent((Integer) secondArg);
            } else if (m == UploadLogsSubscriber.Message.MSG_SERVER_UPLOAD_ENDED) {
                listener.onServerUploadEnded();
            } else if (m == UploadLogsSubscriber.Message.MSG_FTP_UPLOAD_STARTED) {
                listener.onFtpUploadStarted((Integer) secondArg);
            } else if (m == UploadLogsSubscriber.Message.MSG_FTP_BYTES_SENDED) {
                listener.onFtpBytesSent((Integer) secondArg);
            } else if (m == UploadLogsSubscriber.Message.MSG_FTP_UPLOAD_ENDED) {
                listener.onFtpUploadEnded();
            } else if (m == UploadLogsSubscriber.Message.MSG_SERVER_PROCESS_LOG_ENDED) {
                listener.onServerProcessLogEnded();
            }
        }
} catch (Exception error) { }
    }
}
