package ch.dorlevan.nxdroid.core.geo;

/**
 * List cell. prev is null at the head and next is null at the tail.
 */
final class Node2
{
    Object item;
    Node2 prev;
    Node2 next;
    
    Node2(final Object item, final Node2 prev, final Node2 next) {
        super();
        this.item = item;
        this.prev = prev;
        this.next = next;
    }
}
