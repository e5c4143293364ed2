/*
 * Turns the deque into a LIFO stack: add, offer and put insert at the head through the Last
 * methods. The inherited poll, take and peek read from the head, so the newest item comes out
 * first.
 */
package ch.dorlevan.nxdroid.core.geo;

import java.util.concurrent.TimeUnit;

public final class BoundedStack extends BoundedBlockingDeque
{
    @Override
    public final boolean add(final Object o) {
        return super.addLast(o);
    }
    
    @Override
    public final boolean offer(final Object o) {
        return super.addLast(o);
    }
    
    @Override
    public final boolean offer(final Object o, final long n, final TimeUnit timeUnit) throws InterruptedException {
        return super.offerLastTimeout(o, n, timeUnit);
    }
    
    @Override
    public final void put(final Object o) throws InterruptedException {
        super.putLast(o);
    }
}
