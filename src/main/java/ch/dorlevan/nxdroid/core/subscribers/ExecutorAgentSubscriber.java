package ch.dorlevan.nxdroid.core.subscribers;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportTask;

import java.util.LinkedList;

/**
 * Subscriber to the events of the executor agents
 */
public class ExecutorAgentSubscriber extends Subscriber {

	/**
	 * Message types
	 */
	public static enum Message {
		MSG_CREATED,
		MSG_WILL_START,
		MSG_STARTED,
		MSG_ENDED,
		MSG_INITIALIZED,
		MSG_NEW_DATA,
		MSG_NEW_INFO,
		MSG_CANCELLED,
		MSG_REPORT,
		MSG_YOUTUBE_START,
		MSG_YOUTUBE_ENDED
	}

	/**
	 * Listener for ExecutorAgent events
	 */
	public static interface Listener {

		/**
		 * Callback to indicate that the agent was created
		 */
		void onCreated();

		/**
		 * Callback to indicate that a request will start
		 */
		void onWillStart();

		/**
		 * Callback to indicate that an event has been initialized
		 * @param event
		 */
		void onInitialized(AgentEvent event);

		/**
		 * Callback to indicate that a request has started
		 * @param event
		 * @param title
		 * @param cycle
		 * @param repetition
		 */
		void onStarted(AgentEvent event, String title, Integer cycle, Integer repetition);

		/**
		 * Callback to indicate that a request has STOPPED
		 * @param event
		 * @param cycle
		 * @param repetition
		 */
		void onEnded(AgentEvent event, Integer cycle, Integer repetition);

		/**
		 * Callback to indicate that a request has been cancelled
		 * @param event
		 * @param cycle
		 * @param repetition
		 */
		void onCancelled(AgentEvent event, Integer cycle, Integer repetition);

		/**
		 * Callback to indicate that the YouTube task started
		 */
		void onYoutubeStarted();

		/**
		 * Callback to indicate that the YouTube task ended
		 */
		void onYoutubeEnded();

		/**
		 * Callback to indicate that a request produced new data
		 * @param event
		 * @param var
		 * @param currentRepetition
		 * @param currentCycle
		 */
		void onNewData(AgentEvent event, Integer var, Integer currentRepetition, Integer currentCycle);

		/**
		 * Callback to indicate that a request produced new info
		 * @param event
		 * @param info
		 */
		void onNewInfo(AgentEvent event, String info);

		/**
		 * Callback to indicate that a report could be prepared for a request
		 * @param task
		 */
		void onReport(ReportTask task);
	}

	/**
	 * Deliver a message to the given listeners
	 */
	static void deliver(Message type, LinkedList list, AgentEvent task, Object object, Integer numeric1, Integer numeric2)
	{
		try {
			// An exception from any listener or a failed cast ends the loop silently; later
			// listeners miss the message.
			for (Listener listener : (LinkedList<Listener>) list)
			{
				if (type == Message.MSG_CREATED)
				{
					listener.onCreated();
					continue;
				}
				if (type == Message.MSG_WILL_START)
				{
					listener.onWillStart();
					continue;
				}
				if (type == Message.MSG_STARTED)
				{
					// object must be a String for MSG_STARTED and MSG_NEW_INFO, an Integer for
					// MSG_NEW_DATA and a ReportTask for MSG_REPORT; any other type aborts
					// delivery.
					listener.onStarted(task, (String) object, numeric1, numeric2);
					continue;
				}
				if (type == Message.MSG_ENDED)
				{
					listener.onEnded(task, numeric1, numeric2);
					continue;
				}
				if (type == Message.MSG_INITIALIZED)
				{
					listener.onInitialized(task);
					continue;
				}
				if (type == Message.MSG_NEW_DATA)
				{
					// numeric1 and numeric2 arrive as currentRepetition and currentCycle.
					listener.onNewData(task, (Integer) object, numeric1, numeric2);
					continue;
				}
				if (type == Message.MSG_NEW_INFO)
				{
					listener.onNewInfo(task, (String) object);
					continue;
				}
				if (type == Message.MSG_CANCELLED)
				{
					listener.onCancelled(task, numeric1, numeric2);
					continue;
				}
				if (type == Message.MSG_REPORT)
				{
					listener.onReport((ReportTask) object);
					continue;
				}
				if (type == Message.MSG_YOUTUBE_START)
				{
					listener.onYoutubeStarted();
					continue;
				}
				if (type == Message.MSG_YOUTUBE_ENDED)
					listener.onYoutubeEnded();
			}
		} catch (Exception e) {}
	}

	/**
	 * Create a new message and post it.
	 * @param type A Message type
	 * @param task the event the message is referred to
	 * @param object some meaningful data attached to this event
	 * @param numeric1
	 * @param numeric2
	 */
	synchronized public final void post(Message type, AgentEvent task, Object object, final Integer numeric1, final Integer numeric2)
	{
		// A shallow copy taken under the lock; listeners added or removed after post do not change
		// this delivery.
		LinkedList<Object> list = (LinkedList<Object>)this.listeners.clone();
		executor.execute(new ExecutorAgentTask(this, type, list, task, object, numeric1, numeric2));
	}
}
