package ch.dorlevan.nxdroid.core.subscribers;

/**
 * Declares messages and an empty listener type but no post method, so this class notifies no
 * listener.
 */
public class ServiceLifeCycleSubscriber extends Subscriber {

    /**
     * The possible messages which can be posted in this subscriber
     */
    public enum Message {

        /**
         * This message represents a service which has been connected.
         */
        MSG_CONNECTED,

        /**
         * This message represents a service which has ended.
         */
        MSG_ENDED
    }

    /**
     * The listener interface which must be implemented by listeners.
     */
    public interface Listener {
    }
}
