/*
 * Tells each heat-map listener, on the shared executor, that loading has begun.
 * ServerHeatMapsSubscriber creates it only with MSG_LOAD_START when no load was under way, so in
 * that use only onLoadStart runs, once per listener. Listeners come from a copy made when the post
 * was handled, so later add or remove calls do not change this run. A thrown exception ends the
 * loop silently.
 */
package ch.dorlevan.nxdroid.core.subscribers;

import java.util.Iterator;
import java.util.LinkedList;

final class ServerHeatMapsLoadStartTask implements Runnable {
    
    final ServerHeatMapsSubscriber subscriber;
    final ServerHeatMapsSubscriber.Message message;
    final LinkedList listeners;

    ServerHeatMapsLoadStartTask(ServerHeatMapsSubscriber subscriber, ServerHeatMapsSubscriber.Message message, LinkedList listeners) {
        this.subscriber = subscriber;
        this.message = message;
        this.listeners = listeners;
    }

    @Override
    public final void run() {
try {
        final Iterator listenersIterator = listeners.iterator();

        while (listenersIterator.hasNext()) {
            final Object o = listenersIterator.next();
            final ServerHeatMapsSubscriber.Listener listener = (ServerHeatMapsSubscriber.Listener) o;

            if (message == ServerHeatMapsSubscriber.Message.MSG_LOAD_START) {
                listener.onLoadStart();

            } else if (message == ServerHeatMapsSubscriber.Message.MSG_LOAD_END) {
                listener.onLoadEnd();
            }
        }
} catch (Exception error) { }
    }
}
