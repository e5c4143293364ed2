package ch.dorlevan.nxdroid.core.subscribers;

/**
 * Subscriber to the events related to device capabilities
 */
public class CapabilitiesSubscriber extends Subscriber {
	
	/**
	 * A listener must implement this interface in order to subscribe to the subscriber
	 */
	public static interface Listener {

	}
	
	/**
	 * Possible messages
	 */
	public static enum Message {
		MSG_PCAP_FILTER_NOT_AVAILABLE,
		MSG_DIAG_NOT_AVAILABLE,
	}
	
}
