package ch.dorlevan.nxdroid.core.subscribers;

import ch.dorlevan.nxdroid.core.persistence.entities.Client;

import java.util.LinkedList;

/**
 * Subscriber des évènements de communication avec le serveur
 * 
 */
public class ServerCommSubscriber extends Subscriber {

    /**
     * Les évènements auquels il est possible de s'abonner
     */
    public enum Message {

        /**
         * Evènement de début de communication avec le serveur
         */
        MSG_SERVER_COMM_STARTED,
        
        /**
         * Evènement de fin de communication avec le serveur
         */
        MSG_SERVER_COMM_ENDED,
        
        /**
         * Evènement de changement de profil utilisateur sur le serveur
         */
        MSG_USER_PROFILE_CHANGED,

        /**
         * Evènement de changement de licence utilisateur sur le serveur
         */
        MSG_SERVER_AGENT_LICENSE_CHANGED
    }

    
    /**
     * Interface à implémenter par les listeners de ce subscriber.
     * 
     * A noter: les méthodes ne doivent pas contenir d'exécution gourmande, bloquante ou longue.
     * 
     */
    public interface Listener {

        /**
         * The two counts are the sent and received agent counts. Values pass through unchecked, so
         * any of them may be null.
         */
        void onUserProfileChanged(Client user, Integer sentAgentCount, Integer receivedAgentCount);
        
        /**
         * Uses the same two Integer slots as the profile change, here as used and valid agent
         * counts.
         */
        void onLicenseChanged(Client user, Integer numUsedAgents, Integer numValidAgents);
        
        void onServerCommStarted();
        
        void onServerCommEnded();

    }

    /**
     * Notifie les listeners de manière asynchrone
     * 
     * @param type Le type de message
     */
    public final synchronized void postMessage(final Message type) {
        // Details are null, so only the started and ended callbacks get meaningful data from this
        // call.
        postMessageWithDetails(type, null, null, null);
    }

    /**
     * Notifie les listeners de manière asynchrone en ajoutant des détails
     * 
     * @param type Le type de message
     * @param user Le client transmis aux listeners
     * @param sentAgentCount Première valeur transmise aux listeners
     * @param receivedAgentCount Seconde valeur transmise aux listeners
     */
    public final synchronized void postMessageWithDetails(final Message type, final Client user,
            final Integer sentAgentCount, final Integer receivedAgentCount) {
        // The task receives this list itself, so it sees listeners added or removed before it
        // runs.
        final LinkedList listeners = this.listeners;
        // Returns at once; listeners are called later on a pool thread.
        Subscriber.executor.execute(
                new ServerCommTask(this, type, listeners, user, sentAgentCount, receivedAgentCount));
    }
}
