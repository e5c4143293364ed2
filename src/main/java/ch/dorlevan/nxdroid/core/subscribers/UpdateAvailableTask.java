/*
 * Delivers one update event to a snapshot of UpdateAvailableSubscriber's listeners on the shared
 * single-thread executor, so events reach each listener in the order they were posted. The three
 * untyped arguments are cast to the types that each listener method takes, and which of them are
 * read depends on the message.
 */
package ch.dorlevan.nxdroid.core.subscribers;

import java.util.Iterator;
import java.util.LinkedList;

final class UpdateAvailableTask implements Runnable{
    
    final UpdateAvailableSubscriber subscriber;
    final LinkedList listeners;
    final UpdateAvailableSubscriber.Message message;
    final Object firstArg;
    final Object secondArg;
    final Object thirdArg;

    UpdateAvailableTask(UpdateAvailableSubscriber subscriber, LinkedList listeners, UpdateAvailableSubscriber.Message message, Object arg1, 
            Object arg2, Object arg3) {
        this.subscriber = subscriber;
        this.listeners = listeners;
        this.message = message;
        this.firstArg = arg1;
        this.secondArg = arg2;
        this.thirdArg = arg3;
    }
    
    @Override
    public final void run() {
try {
        final Iterator listenersIterator = listeners.iterator();

        while (listenersIterator.hasNext()) {
            final Object o = listenersIterator.next();
            final UpdateAvailableSubscriber.Listener listener = (UpdateAvailableSubscriber.Listener) o;
            
            // A null message makes this switch throw NullPointerException, and a wrong argument
            // type throws ClassCastException. Either one is caught below, so the remaining
            // listeners get nothing.
            switch (message) {
                case MSG_UPDATE_AVAILABLE:
                    listener.onUpdateAvailable((String)firstArg, 
                            (String)secondArg, (Integer)thirdArg);
                    break;
                case MSG_UPDATE_READY:
                    // thirdArg is not read for this message, and neither secondArg nor thirdArg is
                    // read for MSG_UPDATE_FAIL.
                    listener.onUpdateReady((String)firstArg, (String)secondArg);
                    break;
                case MSG_UPDATE_DOWNLOAD_PROGRESS:
                    listener.onDownloadProgress((String)firstArg, (Integer)secondArg, (Integer)thirdArg);
                    break;
                case MSG_UPDATE_FAIL:
                    listener.onUpdateFail((String)firstArg);
                    break;
            }
        }
} catch (Exception error) { }
    }
}
