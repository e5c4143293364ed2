package ch.dorlevan.nxdroid.core.subscribers;

import android.os.Bundle;

import ch.dorlevan.nxdroid.core.connectivity.TestType;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;

import java.util.LinkedList;
import java.util.List;

/**
 * Subscriber to the events of the connectivity test
 */
public class ConnectivityTestSubscriber extends Subscriber {

	/**
	 * Message types
	 */
	public static enum Message {
		MSG_START,
		MSG_TASK_START,
		MSG_TASK_END,
		MSG_ON_NETWORK_CONDITION_STATUS_CHANGED,
		MSG_END
	};

	/**
	 * Listener for ConnectivityTest events
	 */
	public static interface Listener {
		/**
		 * A test is started
		 */
		void onStart(ConnectivityType initialStatus);


		/**
		 * A task started
		 */
		void onTaskStart(TestType type);

		/**
		 * A task ended
		 * @param type
		 * @param startDates
		 * @param endDates
		 * @param bundle parameters of the task
		 */
		void onTaskEnd(TestType type, List startDates, List endDates, Bundle bundle);

		/**
		 * The test was completed
		 */
		void onEnd();

		/**
		 * The net status changed (change in the IP connectivity)
		 */
		void onNetworkConditionChanged(ConnectivityType type);
	}

	/**
	 * Deliver a message to the given listeners
	 */
	static void deliver(Message message, LinkedList list, List startDates, List endDates, TestType type, ConnectivityType netStatus, Bundle bundle)
	{
		try {
			// Any exception from a listener ends delivery silently, so the remaining listeners
			// miss this message.
			for (Listener listener : (LinkedList<Listener>) list)
			{
				// onStart and onNetworkConditionChanged both take netStatus, so MSG_START needs
				// postStatus to carry an initial status.
				if (message == Message.MSG_START)
				{
					listener.onStart(netStatus);
					continue;
				}
				if (message == Message.MSG_TASK_START)
				{
					listener.onTaskStart(type);
					continue;
				}
				if (message == Message.MSG_TASK_END)
				{
					// The bundle is passed as given, so it is null here only if the postTaskEnd
					// caller passed null.
					listener.onTaskEnd(type, startDates, endDates, bundle);
					continue;
				}
				if (message == Message.MSG_ON_NETWORK_CONDITION_STATUS_CHANGED)
				{
					listener.onNetworkConditionChanged(netStatus);
					continue;
				}
				if (message == Message.MSG_END)
					listener.onEnd();
			}
		} catch (Exception e) {}
	}

	/**
	 * Convenience method to reduce the fixed-length arguments in dispatch
	 * @param msg
	 */
	public synchronized final void post(ConnectivityTestSubscriber.Message msg)
	{
		// Type and status are null here: MSG_START sent this way gives onStart a null status, and
		// task messages a null type. The bundle is never null.
		dispatch(msg, null, null, null, null, new Bundle());
	}
	
	/**
	 * Convenience method
	 * @param msg
	 * @param type
	 */
	public synchronized final void postTask(ConnectivityTestSubscriber.Message msg, TestType type)
	{
		// Only the type is set; sent with MSG_TASK_END, onTaskEnd gets null date lists.
		dispatch(msg, null, null, type, null, new Bundle());
	}
	
	/**
	 * Convenience method
	 * @param msg
	 * @param type
	 * @param startDates
	 * @param endDates
	 * @param bundle
	 */
	public synchronized final void postTaskEnd(ConnectivityTestSubscriber.Message msg, TestType type, List startDates, List endDates, Bundle bundle)
	{
		dispatch(msg, startDates, endDates, type, null, bundle);
	}
	
	/**
	 * Convenience method
	 * @param msg
	 * @param netStatus
	 */
	public synchronized final void postStatus(ConnectivityTestSubscriber.Message msg, ConnectivityType netStatus)
	{
		dispatch(msg, null, null, null, netStatus, new Bundle());
	}

	/**
	 * Post a message to the listeners
	 */
	private synchronized void dispatch(Message msg, List startDates, List endDates, TestType type, ConnectivityType netStatus, Bundle bundle) 
	{	
		// A copy of the list is handed over, so listener changes after posting do not
		// affect this delivery.
		LinkedList<Object> listeners = new LinkedList<Object>(this.listeners);
		executor.execute(new ConnectivityTestTask(this, msg, listeners, startDates, endDates, type, netStatus, bundle));
	}
}
