package ch.dorlevan.nxdroid.core.subscribers;

/**
 * Subscriber to license expiration events
 */
public class LicenseExpiredSubscriber extends Subscriber {
	
	/**
	 * A listener must implement this interface in order to subscribe to the subscriber
	 */
	public static interface Listener {
		
	}
	
}
