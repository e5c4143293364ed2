package ch.dorlevan.nxdroid.lib.events.subscribers;

/**
* All messages related to received log writer.
 *
 */

 enum LogWriterMessage {

	 /**
	  * Sent to notify that a new Log writer was started.
	  */
	 MSG_LOG_WRITER_STARTED,

	 /**
	  * Sent to notify that a new Log writer ended.
	  */
	 MSG_LOG_WRITER_ENDED,

}
