package ch.dorlevan.nxdroid.core.subscribers;

import ch.dorlevan.nxdroid.core.NxCore;

import java.util.LinkedList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A generic subscriber class which holds listeners and notifies them through a shared
 * thread pool. It is extended to match the needs of specific listeners.
 * 
 */
public abstract class Subscriber {
    
    /**
     * Shared by all subscribers. A single thread with an unbounded queue runs posts one at a time,
     * so listeners are notified in the order the posts were made.
     */
    protected static Executor executor = new ThreadPoolExecutor(1, 1, 600L, TimeUnit.SECONDS,
            new LinkedBlockingQueue <Runnable>());
    protected NxCore core = NxCore.getInstance();
    /**
     * Accepts any Object. The listener type is checked only by the cast in each task.
     */
    protected LinkedList listeners = new LinkedList();

    public final synchronized void addListener(Object listener) {
        this.listeners.add(listener);
    }

    /**
     * Removes one occurrence; a listener added twice stays registered once.
     */
    public final synchronized void removeListener(Object listener) {
        this.listeners.remove(listener);
    }
}
