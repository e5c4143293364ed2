/*
 * Base for event notifiers. post queues a task on a single-thread executor, so events reach
 * listeners one at a time in posting order, and subclasses turn each event into listener calls in
 * dispatch.
 */
package ch.dorlevan.nxdroid.lib.events;

import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class EventDispatcher {

	/**
	 * One thread and an unbounded queue, so posting returns without waiting for delivery.
	 */
	protected ThreadPoolExecutor executor = 
		new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue());
	
	/**
	 * Changes go through the synchronized add and remove methods, which share the lock that
	 * dispatch tasks hold while iterating.
	 */
	public LinkedList listeners;
	
	public EventDispatcher() {
		listeners = new LinkedList();
	}
	
	public final synchronized void addListener(Listener l) {
		listeners.add(l);
	}
	
	public abstract void dispatch(Listener listener, Event event);
	
	public void post(Event event) {
		executor.execute(new EventDispatchTask(this, event));
	}
	
	public final synchronized void removeListener(Listener l) {
		listeners.remove(l);
	}
}
