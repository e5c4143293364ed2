/*
 * Runs the connectivity tests one after another against a single connection type. For the length
 * of run() the runner listens to the cache: the first entry received while IDLE fixes the
 * connection type, and later entries are compared with it to detect a network change. Tests run in
 * the order they were added, and the loop stops after the first test that reports errors or after
 * a network change.
 */
package ch.dorlevan.nxdroid.core.connectivity;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.CacheSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.ConnectivityTestSubscriber;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.util.concurrent.BlockingValue;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Basic container class for connectivity test instances.
 * 
 * Executes all tests and delivers the resulting log.
 */
public final class ConnectivityTestRunner implements CacheSubscriber.Listener {

    NxCore core;
    /**
     * Tests in insertion order; addTest and run are synchronized on the runner, so no test can be
     * added while a run is in progress.
     */
    List tests;

    /**
     * Holds the ConnectivityType of the entry received while IDLE; run() waits on it before any
     * test starts, and onCacheResult reads it again as the expected type.
     */
    BlockingValue connectionSlot;
    volatile RunState state;

    /**
     * Set when an entry reports a type different from the stored one; run() checks it after each
     * test and ends the loop.
     */
    AtomicBoolean networkChanged;

    public ConnectivityTestRunner() {
        this.core = NxCore.getInstance();
        this.tests = new LinkedList();
        this.connectionSlot = new BlockingValue();

        this.state = RunState.IDLE;
        this.networkChanged = new AtomicBoolean(false);
    }

    @Override
    public final void onCacheResult(CacheEntry entry) {
        ConnectivityType type = entry.network.connectivityType;
        if (this.state == RunState.IDLE) {
            this.connectionSlot.setValue(type);
        } else if(state == RunState.RUNNING) {
            try {
                // During a run the stored type is compared with each new entry; e.g. Wifi stored
                // and a Mobile entry arriving posts a status change and sets networkChanged.
                ConnectivityType expected = (ConnectivityType) this.connectionSlot.awaitValue();
                if(expected != type) {
                    core.subscribers.connectivityTestSubscriber.postStatus(ConnectivityTestSubscriber.Message.MSG_ON_NETWORK_CONDITION_STATUS_CHANGED, type);
                    this.networkChanged.set(true);
                }
            }  catch (InterruptedException e) {
                this.core.config.logger.log("Exception in onCachePublished of Connectivity Test class: " + e);
            }
        }
    }

    final synchronized void addTest(ConnectivityTest test) {
        this.tests.add(test);
    }

    public final synchronized boolean run() {

        if (NxCore.testRunning.getAndSet(true)) return false;   // only one connectivity test may run at a time

        this.core.subscribers.cacheSubscriber.addListener(this);

        try {

            // Waits for the first cache entry; state becomes RUNNING only afterwards, so that
            // entry stores the type instead of being compared with it.
            ConnectivityType connectionType = (ConnectivityType) this.connectionSlot.awaitValue();
            this.core.subscribers.connectivityTestSubscriber.postStatus(ConnectivityTestSubscriber.Message.MSG_START, connectionType);
            this.state = RunState.RUNNING;

            Iterator it = tests.iterator();

            while (it.hasNext()) {
                ConnectivityTest test = (ConnectivityTest) it.next();
                test.setConnectionType(connectionType);
                test.start();
                try {
                    test.execute();
                } finally {
                    // stop() runs even if execute() throws, so the test's own cache listener is
                    // removed before the exception reaches the outer catch.
                    test.stop();
                }

                // getResults() holds errors only, so warnings never end the loop; e.g. if the
                // second of four tests reports an error, the last two do not run.
                if (test.getResults().size() > 0 || this.networkChanged.get()) {
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.core.config.logger.log("Exception in connectivity test: " + e);
        } finally {
            this.core.subscribers.cacheSubscriber.removeListener(this);
        }

        // MSG_END is posted and the shared flag cleared whether the loop finished, broke early or
        // ended in a caught exception.
        this.core.subscribers.connectivityTestSubscriber.post(ConnectivityTestSubscriber.Message.MSG_END);
        NxCore.testRunning.set(false);

        return true;
    }
}
