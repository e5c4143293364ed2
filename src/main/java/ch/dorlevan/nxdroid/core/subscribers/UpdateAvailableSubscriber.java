package ch.dorlevan.nxdroid.core.subscribers;

import java.util.LinkedList;

/**
 * Arguments depend on the message: available takes String, String, Integer; ready takes String,
 * String; progress takes String, Integer, Integer; fail takes one String. Slots a message does not
 * use are ignored.
 */
public class UpdateAvailableSubscriber extends Subscriber {
    
    /**
     * The possible messages which can be posted in this subscriber
     */
    public static enum Message {

        /**
         * Fired if an update is available but is not downloaded for the moment. 
         * The Object should be a String representation of the new version number,
         * a String representation of the old version number and an Integer representation
         * of the estimate of new update size.
         */
        MSG_UPDATE_AVAILABLE,

        /**
         * Fired when the update has been fully downloaded.
         * The Object should be a String representation of the new version number
         * and a String representation of the updated APK file path
         */
        MSG_UPDATE_READY,

        /**
         * Fired when the new version is downloading, the Object should be a 
         * String representation of the new version number, an Integer representation
         * of number of downloaded bytes and an Integer representation of estimate of new 
         * update size. 
         */
        MSG_UPDATE_DOWNLOAD_PROGRESS,
        
        /**
         * Fired when an error occurs during update process
         * The Object should be a String representation of new version number
         */
        MSG_UPDATE_FAIL
    }


    /**
     * Callbacks run on a pool thread. Integer arguments are passed without unboxing, so null can
     * reach the listener.
     */
    public interface Listener {
        
        /**
         * Fired when an update has failed.
         * @param newVersion The String representation of the new version.
         */
        void onUpdateFail(String newVersion);
        
        /**
         * Fired when a new version is available.
         * @param newVersion The String representation of the new version.
         * @param oldVersion The String representation of the old version.
         * @param estimateSize The Integer representation of the estimate update new size.
         */
        void onUpdateAvailable(String newVersion, String oldVersion, Integer estimateSize);
        
        /**
         * Fired when an update has been fully downloaded
         * @param newVersion The String representation of the new version.
         * @param newApkPath The String representation of the new APK path
         */
        void onUpdateReady(String newVersion, String newApkPath);

        /**
         * Fired during the update process.
         * @param newVersion The String representation of the new version.
         * @param newSize An Integer representation of the number of downloaded bytes.
         * @param oldSize An Integer representation of the estimate update size.
         */
        void onDownloadProgress(String newVersion, Integer newSize, Integer oldSize);
    }

    /**
     * A wrong argument type throws a ClassCastException inside the task. The message is then
     * dropped for that listener and for every later one. For progress, arg2 arrives as newSize
     * (downloaded bytes) and arg3 as oldSize (estimated size).
     */
    public final synchronized void postMessage(final Message type, final Object arg1, 
            final Object arg2, final Object arg3) {
        final LinkedList listeners = new LinkedList(this.listeners);
        // Returns at once; listeners are called later on the shared pool.
        Subscriber.executor.execute(
                new UpdateAvailableTask(this, listeners, type, arg1, arg2, arg3));
    }

}
