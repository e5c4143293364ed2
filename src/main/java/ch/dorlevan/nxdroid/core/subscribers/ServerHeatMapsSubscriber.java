package ch.dorlevan.nxdroid.core.subscribers;

import java.util.LinkedList;

/**
 * Subscriber des évènements de chargement des heat maps depuis le serveur
 * 
 */
public class ServerHeatMapsSubscriber extends Subscriber {

    /**
     * Number of loads under way: each start raises it, each end lowers it, clamped at 0.
     */
    private int loadDepth = 0;

    /**
     * Les évènements auquels il est possible de s'abonner
     */
    public enum Message {

        /**
         * Evènement de début de chargement
         */
        MSG_LOAD_START,
        
        /**
         * Evènement de fin de chargement
         */
        MSG_LOAD_END,
    }

    
    /**
     * Interface à implémenter par les listeners de ce subscriber.
     * 
     * A noter: les méthodes ne doivent pas contenir d'exécution gourmande, bloquante ou longue.
     * 
     */
    public interface Listener {

        void onLoadStart();
        
        void onLoadEnd();

    }

    /**
     * Notifie les listeners de manière asynchrone
     * 
     * @param type Le type de message
     */
    public final synchronized void handleLoadMessage(final Message type) {
        final LinkedList listeners = new LinkedList(this.listeners);
        
        // A start while already loading sends nothing and only raises the depth.
        if (type == Message.MSG_LOAD_START) {
            // Seul un début de chargement à partir de l'état inactif est notifié
            if (loadDepth <= 0) {
                Subscriber.executor.execute(new ServerHeatMapsLoadStartTask(this, type, listeners));
            }
            
            loadDepth++;
        } else if (type == Message.MSG_LOAD_END) {
            // Only the end that brings the depth back to 0 is notified, even one with no start before it.
            loadDepth--;
            
            if (loadDepth <= 0) {
                loadDepth = 0;
            }
            
            if (loadDepth == 0) {
                Subscriber.executor.execute(new ServerHeatMapsLoadEndTask(this, type, listeners));
            }
        }
    }
}
