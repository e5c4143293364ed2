/*
 * Lets the shared single-thread executor run one BackgroundMonitoringSubscriber delivery later.
 * The constructor only stores the three references, and run makes a single static call with the
 * stored message and list.
 */
package ch.dorlevan.nxdroid.core.subscribers;

import java.util.LinkedList;

/**
 * Hands one message and the listener list to BackgroundMonitoringSubscriber.deliver on a pool
 * thread.
 */
final class BackgroundMonitoringTask implements Runnable {
    
    final BackgroundMonitoringSubscriber subscriber;
    final BackgroundMonitoringSubscriber.Message message;
    final LinkedList listeners;

    BackgroundMonitoringTask(BackgroundMonitoringSubscriber subscriber, BackgroundMonitoringSubscriber.Message message, LinkedList listeners) {
        this.subscriber = subscriber;
        this.message = message;
        this.listeners = listeners;
    }

    @Override
    public final void run() {
        BackgroundMonitoringSubscriber.deliver(message, listeners);
    }
}
