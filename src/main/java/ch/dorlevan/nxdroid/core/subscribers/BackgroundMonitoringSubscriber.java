package ch.dorlevan.nxdroid.core.subscribers;

import java.util.LinkedList;

/**
 * Subscriber to the events regarding the state of background  monitoring
 */
public class BackgroundMonitoringSubscriber extends Subscriber {
	
	/**
	 * Message types
	 */
	public static enum Message {
		MSG_BACKGROUND_MONITORING_ENABLED,
		MSG_BACKGROUND_MONITORIN_DISABLED,
	};

	/**
	 * Listener for background monitoring events
	 */
	public static interface Listener {
		
		/**
		 * Background monitoring was enabled
		 */
		void onMonitoringEnabled();

		/**
		 * Background monitoring was disabled
		 */
		void onMonitoringDisabled();
	}

	/**
	 * Deliver a message to the given listeners
	 * @param message a Message object
	 * @param list the listeners to notify
	 */
	static void deliver(Message message, LinkedList list)
	{
		// Any exception from a listener, including a ClassCastException for an element that is not
		// a Listener, ends the loop silently, so later listeners are not notified.
		try {
			for (Listener listener : (LinkedList<Listener>) list)
			{
				// The message is tested per listener; each listener gets at most one callback for
				// it.
				if (message == Message.MSG_BACKGROUND_MONITORING_ENABLED)
				{
					listener.onMonitoringEnabled();
					continue;
				}
				if (message == Message.MSG_BACKGROUND_MONITORIN_DISABLED)
					listener.onMonitoringDisabled();
			}
		} catch (Exception e) {}
	}

	/**
	 * Post a message to the listeners of background monitoring
	 * @param msg a Message object
	 */
	public synchronized final void post(Message msg) 
	{	
		// A copy of the list is handed over, so listener changes after posting do not
		// affect this delivery.
		LinkedList<Object> listeners = new LinkedList<Object>(this.listeners);
		executor.execute(new BackgroundMonitoringTask(this, msg, listeners));
	}
	
	
}
