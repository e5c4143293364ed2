/*
 * Runs on the shared single-thread executor and calls, on each listener in turn, the Listener
 * method that matches the stored message. For the profile and license messages it also passes the
 * client and two counts. The list is the subscriber's own, not a copy, so it is read as it stands
 * when the task runs. Any exception, including a failed cast of a listener, ends the loop and is
 * dropped, so listeners after that one get no call.
 */
package ch.dorlevan.nxdroid.core.subscribers;

import ch.dorlevan.nxdroid.core.persistence.entities.Client;

import java.util.Iterator;
import java.util.LinkedList;

final class ServerCommTask implements Runnable {
    
    final ServerCommSubscriber subscriber;
    final ServerCommSubscriber.Message message;
    final LinkedList listeners;
    final Client client;
    final Integer firstValue;
    final Integer secondValue;

    ServerCommTask(ServerCommSubscriber subscriber, ServerCommSubscriber.Message message, LinkedList listeners, Client client, Integer firstValue, Integer secondValue) {
        this.subscriber = subscriber;
        this.message = message;
        this.listeners = listeners;
        this.client = client;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void run() {
try {
        final Iterator listenersIterator = listeners.iterator();

        while (listenersIterator.hasNext()) {
            final Object o = listenersIterator.next();
            final ServerCommSubscriber.Listener listener = (ServerCommSubscriber.Listener) o;

            if (message == ServerCommSubscriber.Message.MSG_SERVER_COMM_STARTED) {
                listener.onServerCommStarted();

            } else if (message == ServerCommSubscriber.Message.MSG_SERVER_COMM_ENDED) {
                listener.onServerCommEnded();
                
            } else if (message == ServerCommSubscriber.Message.MSG_USER_PROFILE_CHANGED) {
                // The client and both counts are null when the post came through postMessage
                // rather than postMessageWithDetails.
                listener.onUserProfileChanged(client, firstValue, secondValue);

            } else if (message == ServerCommSubscriber.Message.MSG_SERVER_AGENT_LICENSE_CHANGED) {
                listener.onLicenseChanged(client, firstValue, secondValue);
            }
        }
} catch (Exception error) { }
    }
}
