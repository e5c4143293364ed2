/*
 * Link of the deque's list; prev points toward the head, next toward the tail, null at the ends.
 */
package ch.dorlevan.nxdroid.core.geo;

final class DequeNode
{
    Object item;
    DequeNode prev;
    DequeNode next;
    
    DequeNode(final Object item, final DequeNode prev, final DequeNode next) {
        super();
        this.item = item;
        this.prev = prev;
        this.next = next;
    }
}
