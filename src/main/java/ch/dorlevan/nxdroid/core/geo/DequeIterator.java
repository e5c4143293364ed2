/*
 * Base iterator over the deque. The constructor calls advance to load the first node, next returns
 * the item cached by the previous advance and then advances, and remove unlinks the last returned
 * node by identity through removeNode. Subclasses define advance.
 */
package ch.dorlevan.nxdroid.core.geo;

import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class DequeIterator implements Iterator
{
    DequeNode next;
    /**
     * Read under the lock in advance, so next can return it even if the node is removed meanwhile.
     */
    Object nextItem;
    private DequeNode lastReturned;
    final BoundedBlockingDeque queue;
    
    DequeIterator(final BoundedBlockingDeque queue) {
        super();
        this.queue = queue;
        this.advance();
    }
    
    abstract void advance();
    
    @Override
    public boolean hasNext() {
        return this.next != null;
    }
    
    @Override
    public Object next() {
        if (this.next == null) {
            throw new NoSuchElementException();
        }
        this.lastReturned = this.next;
        final Object nextItem = this.nextItem;
        this.advance();
        return nextItem;
    }
    
    @Override
    public void remove() {
        final DequeNode lastReturned = this.lastReturned;
        if (lastReturned == null) {
            throw new IllegalStateException();
        }
        // Cleared first, so a second remove without a next throws IllegalStateException.
        this.lastReturned = null;
        this.queue.removeNode(lastReturned);
    }
}
