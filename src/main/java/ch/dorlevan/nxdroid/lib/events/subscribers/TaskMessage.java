package ch.dorlevan.nxdroid.lib.events.subscribers;

/**
 * All messages related to received task received
 *
 */
public enum TaskMessage {

	/**
	 * Sent when the web view needs to be refreshed
	 */
	MSG_WEB_VIEW_NEED_REFRESH,
	/**
	 * Sent when a task is started
	 */
	MSG_TASK_STARTED,
	/**
	 * Sent when a task has ended
	 */
	MSG_TASK_ENDED,
	/**
	 * Sent when a task has transferred new data
	 */
	MSG_TRANSFERRED_DATA,
	/**
	 * Sent when a task has transferred new round trip time data
	 */
	MSG_RTT_DATA,
	/**
	 * Sent when a Job gets cancelled
	 */
	MSG_JOB_CANCELLED,
	/**
	 * Sent when a new cycle has started
	 */
	MSG_CYCLE_STARTED,
	/**
	 * Sent when a cycle has ended
	 */
	MSG_CYCLE_END,
	/**
	 * Sent when a Job started
	 */
	MSG_JOB_STARTED,
	/**
	 * Sent when a Job ended
	 */
	MSG_JOB_END,
	/**
	 * Sent to notify new task report
	 */
	MSG_NEW_TASK_REPORT,
	/**
	 * Sent when a new throughput information is available
	 */
	MSG_NEW_THROUGHPUT,
	/**
	 * Sent when the progress is available
	 */
	MSG_JOB_TASK_PROGRESS_UPDATED
}
