/*
 * Bounded deque of at most 50 non-null items, kept as a doubly linked list of DequeNode and
 * guarded by one ReentrantLock. The BlockingQueue methods insert through linkFirst, which appends
 * at the tail, and remove through unlinkFirst from the head, so used as a queue it is FIFO.
 * linkLast inserts at the head and backs addLast, putLast and offerLastTimeout, which BoundedStack
 * uses for LIFO order. Insertions signal notEmpty and removals signal notFull, waking threads
 * blocked in put, take and the timed variants. Every insert rejects null, so a null result from
 * unlinkFirst always means empty.
 */
package ch.dorlevan.nxdroid.core.geo;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BoundedBlockingDeque extends AbstractQueue implements Serializable, BlockingQueue 
{
    /**
     * First node, where unlinkFirst and drainTo remove from. It is package-visible so
     * ForwardIterator can start from it.
     */
    transient DequeNode head;
    private transient DequeNode tail;
    /**
     * Number of linked nodes, kept in step with the links under the lock and compared against
     * capacity.
     */
    private transient int count;
    private final int capacity;
    /**
     * Package-visible so ForwardIterator can take the same lock while stepping.
     */
    final ReentrantLock lock;
    /**
     * Signaled on each insertion; awaited by take and timed poll.
     */
    private final Condition notEmpty;
    /**
     * Signaled on each removal; awaited by put, putLast and the timed offers.
     */
    private final Condition notFull;
    
    @Override
    public void clear() {
        this.lock.lock();
        try {
            this.tail = null;
            this.head = null;
            this.count = 0;
            // signalAll, because every slot is freed at once and any number of blocked producers
            // may now fit.
            this.notFull.signalAll();
        }
        finally {
            this.lock.unlock();
        }
    }
    
    @Override
    public boolean contains(final Object o) {
        // Nulls are never stored, so a null argument can match nothing.
        if (o == null) {
            return false;
        }
        this.lock.lock();
        try {
            for (DequeNode node = this.head; node != null; node = node.next) {
                if (o.equals(node.item)) {
                    return true;
                }
            }
            return false;
        }
        finally {
            this.lock.unlock();
        }
    }
    
    @Override
    public int drainTo(final Collection collection) {
        if (collection == null) {
            throw new NullPointerException();
        }
        if (collection == this) {
            throw new IllegalArgumentException();
        }
        this.lock.lock();
        int drained;
        try {
            // Items are copied before the list is dropped, so if collection.add throws, the deque
            // keeps all its items.
            for (DequeNode node = this.head; node != null; node = node.next) {
                collection.add(node.item);
            }
            // The count from before the drain is the number of items moved.
            drained = this.count;
            this.count = 0;
            this.tail = null;
            this.head = null;
            this.notFull.signalAll();
        }
        finally {
            this.lock.unlock();
        }
        return drained;
    }
    
    @Override
    public int drainTo(final Collection collection, final int n) {
        if (collection == null) {
            throw new NullPointerException();
        }
        if (collection == this) {
            throw new IllegalArgumentException();
        }
        this.lock.lock();
        int i= 0;
        try {
            // Removes up to n items from the head; n of zero or less moves nothing and returns 0.
            for (; i < n && this.head != null; ++i) {
                collection.add(this.head.item);
                this.head.prev = null;
                this.head = this.head.next;
                --this.count;
            }
            // The deque is empty once the head runs out, so tail must be cleared too.
            if (this.head == null) {
                this.tail = null;
            }
            else {
                // the new head must not keep a link to a drained node
                this.head.prev = null;
            }
            this.notFull.signalAll();
        }
        finally {
            this.lock.unlock();
        }
        return i;
    }
    
    @Override
    public Object element() {
        final Object item = this.peekFirst();
        // Null here can only mean empty, since no insert accepts null.
        if (item == null) {
            throw new NoSuchElementException();
        }
        return item;
    }
    
    @Override
    public Iterator iterator() {
        return new ForwardIterator(this);
    }
    
    @Override
    public boolean offer(final Object o) {
        // Does not block: returns false at once when 50 items are held.
        return this.offerFirst(o);
    }
    
    @Override
    public boolean offer(final Object o, final long n, final TimeUnit timeUnit) throws InterruptedException {
        // Waits up to the given time for room, then gives up with false.
        return this.offerFirstTimeout(o, n, timeUnit);
    }
    
    @Override
    public Object peek() {
        return this.peekFirst();
    }
    
    @Override
    public Object poll() {
        // Returns null when empty instead of throwing.
        return this.pollFirstNow();
    }
    
    @Override
    public Object poll(final long n, final TimeUnit timeUnit) throws InterruptedException {
        return this.pollFirstTimeout(n, timeUnit);
    }
    
    @Override
    public void put(final Object o) throws InterruptedException {
        if (o == null) {
            throw new NullPointerException();
        }
        this.lock.lock();
        try {
            // Capacity is re-checked after each wakeup because another producer may have taken the
            // freed slot. await can throw InterruptedException, but lock() itself waits
            // uninterruptibly.
            while (!this.linkFirst(o)) {
                this.notFull.await();
            }
        }
        finally {
            this.lock.unlock();
        }
    }
    
    @Override
    public int remainingCapacity() {
        this.lock.lock();
        try {
            // Capacity is fixed at 50, so this is 50 minus the current size.
            return this.capacity - this.count;
        }
        finally {
            this.lock.unlock();
        }
    }
    
    @Override
    public Object remove() {
        final Object item = this.pollFirstNow();
        if (item == null) {
            throw new NoSuchElementException();
        }
        return item;
    }
    
    @Override
    public boolean remove(final Object o) {
        return this.removeFirstOccurrence(o);
    }
    
    @Override
    public int size() {
        this.lock.lock();
        try {
            return this.count;
        }
        finally {
            this.lock.unlock();
        }
    }
    
    @Override
    public Object take() throws InterruptedException {
        return this.takeFirst();
    }
    
    @Override
    public Object[] toArray() {
        this.lock.lock();
        try {
            // Items come out from head to tail, the order poll would return them.
            final Object[] array = new Object[this.count];
            int n= 0;
            for (DequeNode node= this.head; node != null; node= node.next) {
                array[n++] = node.item;
            }
            return array;
        }
        finally {
            this.lock.unlock();
        }
    }
    
    @Override
    public Object[] toArray(Object[] array) {
        this.lock.lock();
        try {
            if (array.length < this.count) {
                // A too-small array is replaced by a new one of the same component type, exactly
                // count long.
                array= (Object[])Array.newInstance(array.getClass().getComponentType(), this.count);
            }
            int n= 0;
            for (DequeNode node= this.head; node != null; node= node.next) {
                array[n++] = node.item;
            }
            if (array.length > n) {
                // When the array has room, the slot after the last item is set to null to mark the
                // end.
                array[n]= null;
            }
            return array;
        }
        finally {
            this.lock.unlock();
        }
    }
    
    @Override
    public String toString() {
        this.lock.lock();
        try {
            // AbstractCollection's toString walks the iterator, whose advance takes the same
            // ReentrantLock again. Holding it here makes the whole text one consistent view.
            return super.toString();
        }
        finally {
            this.lock.unlock();
        }
    }
    
    // appends at the tail
    private boolean linkFirst(final Object o) {
        // Returns false without waiting when full; the blocking callers loop on this result.
        if (this.count >= this.capacity) {
            return false;
        }
        // The new node's prev is the old tail, so the old tail's next is linked to it below.
        final DequeNode node= new DequeNode(o, this.tail, null);
        this.tail= node;
        if (this.head == null) {
            this.head= node;
        }
        else {
            node.prev.next= node;
        }
        ++this.count;
        // signal wakes one consumer, since only one item was added.
        this.notEmpty.signal();
        return true;
    }
    
    // inserts at the head
    private boolean linkLast(final Object o) {
        if (this.count >= this.capacity) {
            return false;
        }
        // The new node's next is the old head, whose prev is linked back to it below.
        final DequeNode node= new DequeNode(o, null, this.head);
        this.head= node;
        if (this.tail == null) {
            this.tail= node;
        }
        else {
            node.next.prev= node;
        }
        ++this.count;
        this.notEmpty.signal();
        return true;
    }
    
    /**
     * Removes and returns the head item, or null when empty. The removed node's own next link is
     * left as is, so an iterator sitting on it can still move on.
     */
    private Object unlinkFirst() {
        Object item= null;
        final DequeNode head= this.head;
        if (head != null) {
            final DequeNode next= head.next;
            this.head= next;
            if (next == null) {
                this.tail= null;
            }
            else {
                // The new head drops its back link to the removed node.
                next.prev= null;
            }
            --this.count;
            this.notFull.signal();
            item= head.item;
        }
        return item;
    }
    
    /**
     * Caller must hold the lock, and node must still be linked. The branches cover sole, head,
     * tail and interior nodes.
     */
    private void unlink(final DequeNode node) {
        // The removed node's own links are left untouched, so a ForwardIterator positioned on it
        // can still follow next to its old successor.
        final DequeNode prev= node.prev;
        final DequeNode next= node.next;
        if (prev == null) {
            if (next == null) {
                this.tail= null;
                this.head= null;
            }
            else {
                next.prev= null;
                this.head= next;
            }
        }
        else if (next == null) {
            prev.next= null;
            this.tail= prev;
        }
        else {
            prev.next= next;
            next.prev= prev;
        }
        --this.count;
        this.notFull.signalAll();
    }
    
    /**
     * Inserts at the head without waiting; returns false when full.
     */
    public final boolean addLast(final Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
        this.lock.lock();
        try {
            return this.linkLast(o);
        }
        finally {
            this.lock.unlock();
        }
    }
    
    public final boolean offerLastTimeout(final Object o, final long n, final TimeUnit timeUnit) throws InterruptedException {
        if (o == null) {
            throw new NullPointerException();
        }
        // awaitNanos returns the time left, so repeated wakeups share one budget. A timeout of
        // zero or less tries once and returns false if full.
        long nanos= timeUnit.toNanos(n);
        // lockInterruptibly lets an interrupt end the wait for the lock as well as the wait for
        // room.
        this.lock.lockInterruptibly();
        try {
            while (!this.linkLast(o)) {
                if (nanos <= 0L) {
                    return false;
                }
                nanos= this.notFull.awaitNanos(nanos);
            }
            return true;
        }
        finally {
            this.lock.unlock();
        }
    }
    
    public BoundedBlockingDeque() {
        super();
        this.lock= new ReentrantLock();
        this.notEmpty= this.lock.newCondition();
        this.notFull = this.lock.newCondition();
        // Capacity is fixed at 50; no constructor takes another value.
        this.capacity = 50;
    }
    
    @Override
    public boolean add(final Object o) {
        // Unlike offer, a full deque is reported by throwing IllegalStateException.
        if (this.offerFirst(o)) {
            return true;
        }
        throw new IllegalStateException("Deque full");
    }
    
    /**
     * Searches by identity, not equals. It returns false if the node was already removed, so an
     * iterator removal after a concurrent removal changes nothing.
     */
    final boolean removeNode(final DequeNode target) {
        this.lock.lock();
        try {
            for (DequeNode node= this.head; node != null; node = node.next) {
                if (node == target) {
                    this.unlink(node);
                    return true;
                }
            }
            return false;
        }
        finally {
            this.lock.unlock();
        }
    }
    
    public final void putLast(final Object o) throws InterruptedException {
        if (o == null) {
            throw new NullPointerException();
        }
        this.lock.lock();
        try {
            while (!this.linkLast(o)) {
                this.notFull.await();
            }
        }
        finally {
            this.lock.unlock();
        }
    }
    
    /**
     * Removes only the first equal item, scanning from the head; null matches nothing.
     */
    private boolean removeFirstOccurrence(final Object o) {
        if (o == null) {
            return false;
        }
        this.lock.lock();
        try {
            for (DequeNode node= this.head; node != null; node= node.next) {
                if (o.equals(node.item)) {
                    this.unlink(node);
                    return true;
                }
            }
            return false;
        }
        finally {
            this.lock.unlock();
        }
    }
    
    private Object peekFirst() {
        this.lock.lock();
        try {
            return (this.head == null) ? null : this.head.item;
        }
        finally {
            this.lock.unlock();
        }
    }
    
    private Object pollFirstNow() {
        this.lock.lock();
        try {
            return this.unlinkFirst();
        }
        finally {
            this.lock.unlock();
        }
    }
    
    private boolean offerFirst(final Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
        this.lock.lock();
        try {
            return this.linkFirst(o);
        }
        finally {
            this.lock.unlock();
        }
    }
    
    private boolean offerFirstTimeout(final Object o, final long n, final TimeUnit timeUnit) throws InterruptedException {
        if (o == null) {
            throw new NullPointerException();
        }
        long nanos= timeUnit.toNanos(n);
        this.lock.lockInterruptibly();
        try {
            while (!this.linkFirst(o)) {
                if (nanos <= 0L) {
                    return false;
                }
                nanos= this.notFull.awaitNanos(nanos);
            }
            return true;
        }
        finally {
            this.lock.unlock();
        }
    }
    
    /**
     * Tries to remove first and waits only when empty. Each wakeup tries again because another
     * consumer may have taken the item, and null is returned once the time is used up.
     */
    private Object pollFirstTimeout(final long n, final TimeUnit timeUnit) throws InterruptedException {
        long nanos= timeUnit.toNanos(n);
        this.lock.lockInterruptibly();
        try {
            while (true) {
                final Object unlinkFirst = this.unlinkFirst();
                if (unlinkFirst != null) {
                    return unlinkFirst;
                }
                if (nanos <= 0L) {
                    return null;
                }
                nanos= this.notEmpty.awaitNanos(nanos);
            }
        }
        finally {
            this.lock.unlock();
        }
    }
    
    /**
     * Blocks until an item is available; only the wait is interruptible.
     */
    private Object takeFirst() throws InterruptedException {
        this.lock.lock();
        try {
            while (true) {
                final Object unlinkFirst = this.unlinkFirst();
                if (unlinkFirst != null) {
                    return unlinkFirst;
                }
                this.notEmpty.await();
            }
        }
        finally {
            this.lock.unlock();
        }
    }
    
}
