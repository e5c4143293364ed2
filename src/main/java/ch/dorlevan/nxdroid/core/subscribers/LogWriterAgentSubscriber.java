/*
 * Notifies listeners that the log writer agent started or ended: post schedules a
 * LogWriterAgentTask on the shared executor with the listener list, and deliver maps the message
 * to one callback per listener.
 */
package ch.dorlevan.nxdroid.core.subscribers;

import java.util.LinkedList;

/**
 * Subscriber to the events of the log writer agent
 */
public class LogWriterAgentSubscriber extends Subscriber {
	
	
	public static enum Message {
			MSG_LOG_WRITER_STARTED,
			MSG_LOG_WRITER_ENDED,
	};

	
	public static interface Listener {
			void onLogWriterStarted();
			void onLogWriterEnded();
	}

	/**
	 * Deliver a message to the given listeners
	 */
	static void deliver(Message msg, LinkedList list)
	{
		// An exception from any listener ends the loop silently, so later listeners get no
		// callback.
		try {
			for (Listener listener : (LinkedList<Listener>) list)
			{
				if (msg == Message.MSG_LOG_WRITER_STARTED)
				{
					listener.onLogWriterStarted();
					continue;
				}
				if (msg == Message.MSG_LOG_WRITER_ENDED)
					listener.onLogWriterEnded();
			}
		} catch (Exception e) {}
	}

	
	public synchronized final void post(Message msg) 
	{	
		LinkedList<Object> listeners = this.listeners;
		executor.execute(new LogWriterAgentTask(this, msg, listeners));
	}
	
	
}
