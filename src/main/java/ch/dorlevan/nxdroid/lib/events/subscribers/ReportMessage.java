package ch.dorlevan.nxdroid.lib.events.subscribers;

/**
 * All messages related to received reports of NxCore
 *
 */

 enum ReportMessage {

	 /**
	  * Sent to notify that a new job report is available
	  */
	 MSG_LOG_AGENT_NEW_REPORT,

	 /**
	  * Sent to notify that a new feedback report is available
	  */
	 MSG_LOG_AGENT_NEW_FEEDBACK,

	 /**
	  * Sent to notify that a new call report is available
	  */
	 MSG_LOG_AGENT_NEW_CALL,
	 /**
	  * Sent to notify that a new EventReport is available
	  */
	 MSG_NEW_EVENT_REPORT,	 

}
