package ch.dorlevan.nxdroid.core.connectivity;

/**
* Identifies the specific connectivity test to be performed by a
* <code>ConnectivityTest</code> instance.
*/
public enum TestType {
	/**
	 * Sent with MSG_TASK_START and MSG_TASK_END so subscribers can tell which test a message
	 * belongs to.
	 */
	NetworkAvailability, MobileSettings, SignalLevel, DataTransfer
};
