package ch.dorlevan.util.concurrent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simple class which wraps a value along with a "lock flag".
 * It is used for thread-sync purposes as a placeholder of a value which is set by one thread and awaited by another.
 * Awaiters will block until the value is set.
 *
 */
public final class BlockingValue {

	Object value;
	Object lock;

	AtomicBoolean isSet = new AtomicBoolean();

	/**
	 * Creates a new blocking value.
	 */
	public BlockingValue() {
		this.reset();
	}

	/**
	 * Resets this blocking value, the internal value will be set to {@code null}.
	 */
	public final void reset() {
		// After a reset, awaitValue blocks again until the next setValue.
		if (lock == null)
			lock = new Object();
		synchronized(lock) {
			value = null;
			isSet.set(false);
		}
	}

	/**
	 * Sets the value of this blocking value and notifies all awaiters.
	 * @param value
	 * the value which will be set.
	 */
	public final void setValue(Object value) {
		synchronized(lock) {
			this.value = value;
			isSet.set(true);
			// notifyAll wakes every waiting thread. Later awaiters see isSet already true and
			// return without waiting.
			lock.notifyAll();
		}
	}
	
	/**
	 * Awaits the value, blocks until the value is set, after that the value is returned.
	 * @return
	 * the value of this blocking value.
	 * @throws InterruptedException
	 */
	public final Object awaitValue() throws InterruptedException {
		synchronized(lock) {
			// The loop covers a value that was set before waiting began, as well as spurious
			// wakeups.
			while(isSet.get() == false)
				lock.wait();
			return value;
		}
	}
	
}
