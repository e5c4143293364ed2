package ch.dorlevan.nxdroid.core.subscribers;

import ch.dorlevan.nxdroid.core.persistence.entities.ReportEvent;

import java.util.LinkedList;

/**
 * Subscriber when the report contents change
 */
public class ReportSubscriber extends Subscriber {
	
	/**
	 * Types of messages
	 */
	public static enum Message {
		MSG_NEW_JOB_LIST,
		MSG_NEW_CALL_LIST,
		MSG_NEW_FEEDBACK_LIST,
		MSG_NEW_EVENT_NOTIFICATION,
		MSG_NEW_EVENT_REPORT
	};
	
	/**
	 * Listener interface
	 */
	public static interface Listener {
		void onNewJobList();
		void onNewCallList();
		void onNewFeedbackList();
		void onNewEventReport(ReportEvent event);
	}

	/**
	 * Deliver a message to the given listeners
	 */
	static void deliver(Message msg, LinkedList list, ReportEvent event)
	{
		try {
			// The message is tested per listener; an exception from one listener ends delivery to
			// the rest silently.
			for (Listener listener : (LinkedList<Listener>) list)
			{
				if (msg == Message.MSG_NEW_JOB_LIST)
				{
					listener.onNewJobList();
					continue;
				}
				if (msg == Message.MSG_NEW_CALL_LIST)
				{
					listener.onNewCallList();
					continue;
				}
				if (msg == Message.MSG_NEW_FEEDBACK_LIST)
				{
					listener.onNewFeedbackList();
					continue;
				}
				// event is null when the message came through post, so onNewEventReport may
				// receive null.
				if (msg == Message.MSG_NEW_EVENT_REPORT)
					listener.onNewEventReport(event);
			}
		} catch (Exception e) {}
	}

	/**
	 * Post a message without an event
	 */
	public synchronized final void post(ReportSubscriber.Message msg)
	{
		// Sending MSG_NEW_EVENT_REPORT this way gives listeners a null event.
		post(msg, null);
	}

	public synchronized  final void post(ReportSubscriber.Message msg, ReportEvent event)
	{
		// A copy of the list is handed over, so listener changes after posting do not
		// affect this delivery.
		LinkedList<Object> listeners = new LinkedList<Object>(this.listeners);
		executor.execute(new ReportDeliveryTask(this, msg, listeners, event));
		
	}
	
	
}
