package ch.dorlevan.nxdroid.core.subscribers;

import android.os.Bundle;

import ch.dorlevan.nxdroid.core.connectivity.TestType;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds one post's arguments until a pool thread runs it. They are stored as given, so later
 * changes to the lists or the Bundle show up in deliver.
 */
final class ConnectivityTestTask implements Runnable {
    
    final ConnectivityTestSubscriber subscriber;
    final ConnectivityTestSubscriber.Message message;
    final LinkedList listeners;
    final List firstList;
    final List secondList;
    final TestType connectivityInfo;
    final ConnectivityType settings;
    final Bundle extras;

    ConnectivityTestTask(ConnectivityTestSubscriber subscriber, ConnectivityTestSubscriber.Message message, LinkedList listeners, List firstList, List secondList, TestType connectivityInfo, ConnectivityType settings, Bundle extras) {
        this.subscriber = subscriber;
        this.message = message;
        this.listeners = listeners;
        this.firstList = firstList;
        this.secondList = secondList;
        this.connectivityInfo = connectivityInfo;
        this.settings = settings;
        this.extras = extras;
    }

    @Override
    public final void run() {
        // Arguments reach deliver in constructor order.
        ConnectivityTestSubscriber.deliver(message, listeners, firstList, secondList,
                connectivityInfo, settings, extras);
    }
}
