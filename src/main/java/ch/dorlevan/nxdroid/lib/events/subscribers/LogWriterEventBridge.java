/*
 * Turns log writer start and end callbacks into events, then back into LogWriterAgentListener
 * calls. Each callback wraps one LogWriterMessage constant in an Event and hands it to the
 * inherited post. When dispatch later receives that event with a listener, it compares the event's
 * type to choose the listener method.
 */
package ch.dorlevan.nxdroid.lib.events.subscribers;

import ch.dorlevan.nxdroid.core.subscribers.LogWriterAgentSubscriber;
import ch.dorlevan.nxdroid.lib.events.Event;
import ch.dorlevan.nxdroid.lib.events.EventDispatcher;
import ch.dorlevan.nxdroid.lib.events.Listener;
import ch.dorlevan.nxdroid.lib.events.listener.LogWriterAgentListener;

/**
 * An EventDispatcher that listens to NxCore events related to LogWriterMessage and
 * dispatches them to all registered LogWriterAgentListeners
 * 
 */
public final class LogWriterEventBridge extends EventDispatcher implements LogWriterAgentSubscriber.Listener {

	/**
	 * Creates a new LogWriterEventBridge
	 */
	public LogWriterEventBridge(){

	}

	@Override
	public void onLogWriterStarted() {
		Event event = new Event(LogWriterMessage.MSG_LOG_WRITER_STARTED);

		post(event);
	}

	@Override
	public void dispatch(Listener listener, Event event) {
		// The cast assumes the listener passed in implements LogWriterAgentListener; any other
		// listener type throws ClassCastException, and an event type with no branch is ignored.
		LogWriterAgentListener observer = (LogWriterAgentListener) listener;
		
		if(event.getType() == LogWriterMessage.MSG_LOG_WRITER_STARTED){
			observer.onLogWritingAgentStarted();

		} else if(event.getType() == LogWriterMessage.MSG_LOG_WRITER_ENDED){
			observer.onLogWritingAgentEnded();
		}
	}

	@Override
	public void onLogWriterEnded() {
		Event event = new Event(LogWriterMessage.MSG_LOG_WRITER_ENDED);

		post(event);
	}
}
