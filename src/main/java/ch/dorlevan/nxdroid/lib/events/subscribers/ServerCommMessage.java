package ch.dorlevan.nxdroid.lib.events.subscribers;

/**
 * All messages related to received server comm events received
 * 
 *
 */
enum ServerCommMessage {

	/**
	 * Sent when the server communication has started
	 */
	MSG_SERVER_COMM_REFRESHING_CONFIGURATION_STARTED, 
	
	/**
	 * Sent when the server communication has ended
	 */
	MSG_SERVER_COMM_REFRESHING_CONFIGURATION_ENDED,
	
	/**
	 * Sent when a log upload has started
	 */
	MSG_SERVER_COMM_PACKET_UPLOAD_STARTED,
	
	/**
	 * Sent when a log upload has ended
	 */
	MSG_SERVER_COMM_PACKET_UPLOAD_ENDED,
	
	/**
	 * Sent when the Job list has changed
	 */
	MSG_SERVER_COMM_JOB_LIST_CHANGED,
	
}
