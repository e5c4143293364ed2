package ch.dorlevan.nxdroid.core.subscribers;

import java.util.LinkedList;

/**
 * Delivers one message to LogWriterAgentSubscriber.deliver on a pool thread, with the list as it
 * stands at run time.
 */
final class LogWriterAgentTask implements Runnable {
    
    final LogWriterAgentSubscriber subscriber;
    final LogWriterAgentSubscriber.Message message;
    final LinkedList listeners;

    LogWriterAgentTask(LogWriterAgentSubscriber subscriber, LogWriterAgentSubscriber.Message message, LinkedList listeners) {
        this.subscriber = subscriber;
        this.message = message;
        this.listeners = listeners;
    }

    @Override
    public final void run() {
        LogWriterAgentSubscriber.deliver(message, listeners);
    }
}
