/*
 * Defers one ReportSubscriber delivery to a pool thread. The constructor stores the message, the
 * listener list and the ReportEvent by reference, and run passes them to the static deliver in
 * that order.
 */
package ch.dorlevan.nxdroid.core.subscribers;

import ch.dorlevan.nxdroid.core.persistence.entities.ReportEvent;

import java.util.LinkedList;

/**
 * Delivers one message and its report event to ReportSubscriber.deliver on a pool thread.
 */
final class ReportDeliveryTask implements Runnable {
    
    final ReportSubscriber subscriber;
    final ReportSubscriber.Message message;
    final LinkedList listeners;
    final ReportEvent event;

    ReportDeliveryTask(ReportSubscriber subscriber, ReportSubscriber.Message message, LinkedList listeners, ReportEvent event) {
        this.subscriber = subscriber;
        this.message = message;
        this.listeners = listeners;
        this.event = event;
    }

    @Override
    public final void run() {
        // No catch surrounds this call, so an exception from deliver leaves run and reaches the
        // executor's worker thread.
        ReportSubscriber.deliver(message, listeners, event);
    }
}
