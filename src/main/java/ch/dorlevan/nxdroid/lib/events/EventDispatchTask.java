/*
 * Delivers one event to each listener of a dispatcher while holding the dispatcher's lock. Add and
 * remove therefore wait for the loop, and a throwing listener is printed and skipped.
 */
package ch.dorlevan.nxdroid.lib.events;

import java.util.LinkedList;

final class EventDispatchTask implements Runnable {
	
	final EventDispatcher dispatcher;
	final Event event;
	
	EventDispatchTask(EventDispatcher dispatcher, Event event) {
		this.dispatcher = dispatcher;
		this.event = event;
	}

	@Override
	public final void run() {
		synchronized(dispatcher) {
			for (Listener listener : ((LinkedList<Listener>)dispatcher.listeners)) {
				try {
					dispatcher.dispatch(listener, event);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
