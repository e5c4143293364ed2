/*
 * Walks the deque from head to tail, taking the deque's lock for each step. A null next means
 * start, so the constructor's first advance loads the head.
 */
package ch.dorlevan.nxdroid.core.geo;

import java.util.concurrent.locks.ReentrantLock;

final class ForwardIterator extends DequeIterator
{
    ForwardIterator(final BoundedBlockingDeque queue) {
        super(queue);
    }
    
    @Override
    final void advance() {
        final ReentrantLock lock= this.queue.lock;
        lock.lock();
        try {
            this.next= ((this.next == null) ? this.queue.head : this.next.next);
            this.nextItem= ((this.next == null) ? null : this.next.item);
        }
        finally {
            lock.unlock();
        }
    }
}
