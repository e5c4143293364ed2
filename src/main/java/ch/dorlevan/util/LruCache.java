package ch.dorlevan.util;

import java.util.ArrayDeque;

/**
 * A pool of spare objects for reuse. get hands out the most recently put object, or null when the
 * pool is empty; put keeps an object for reuse while fewer than capacity are held, and drops it
 * otherwise.
 */
public final class LruCache {

	private final int capacity;
	private final ArrayDeque spare = new ArrayDeque();

	public LruCache(final int capacity) {
		this.capacity = capacity;
	}

	public synchronized Object get() {
		return spare.pollFirst();
	}

	public synchronized void put(final Object object) {
		if (object != null && spare.size() < capacity)
			spare.addFirst(object);
	}
}
