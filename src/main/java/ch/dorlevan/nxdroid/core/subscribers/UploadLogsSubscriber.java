package ch.dorlevan.nxdroid.core.subscribers;

import java.util.LinkedList;

/**
 * Listeners receive at most one value per message, the second argument. The first never reaches
 * them.
 */
public class UploadLogsSubscriber extends Subscriber {
    
    /**
     * The possible messages which can be posted in this subscriber
     */
    public enum Message {
        /**
         * Fired when upload procedure is started
         */
        MSG_UPLOAD_STARTED,

        /**
         * Fired when upload procedure is finished
         */
        MSG_UPLOAD_ENDED,

        /**
         * Fired when upload to the server is started
         */
        MSG_SERVER_UPLOAD_STARTED,

        /**
         * Fired when bytes are sent to the server
         */
        MSG_SERVER_BYTES_SENDED,

        /**
         * Fired when uploading to the server is terminated
         */
        MSG_SERVER_UPLOAD_ENDED,

        /**
         * Fired when upload to the ftp server is started
         */
        MSG_FTP_UPLOAD_STARTED,

        /**
         * Fired when bytes are sent to the ftp server
         */
        MSG_FTP_BYTES_SENDED,

        /**
         * Fired when uploading to the ftp server is terminated
         */
        MSG_FTP_UPLOAD_ENDED,
        
        /**
         * Fired when a log has ended its processing on server side
         */
        MSG_SERVER_PROCESS_LOG_ENDED
    }

    /**
     * The listener interface which must be implemented by listeners.
     */
    public interface Listener {

        /**
         * Fired when upload procedure is started
         */
        void onUploadStarted(final int filesToUpload);
        
        /**
         * Fired when upload procedure is done
         */
        void onUploadEnded();
        
        /**
         * Fired when upload to server is done
         */
        void onServerUploadEnded();
        
        /**
         * Fired when upload to server is started
         */
        void onServerUploadStarted(final int bytesToSend);
        
        /**
         * Fired when a log has ended its processing on server side
         */
        void onServerProcessLogEnded();
        
        /**
         * Fired when bytes are sent to server
         */
        void onServerBytesSent(final int byteSent);
        
        /**
         * Fired when upload to ftp is done
         */
        void onFtpUploadEnded();
        
        /**
         * Fired when upload to ftp is started
         */
        void onFtpUploadStarted(final int bytesToSend);
        
        /**
         * Fired when bytes are sent to ftp
         */
        void onFtpBytesSent(final int byteSent);
    }

    /**
     * Started, server-started, ftp-started and both bytes-sent messages need a non-null Integer as
     * the second argument, because the task unboxes it to int. Other messages ignore both
     * arguments. The started count is a divisor in UploadLogsListener, so it must be above 0.
     */
    public final synchronized void postMessage(final Message type, final Object arg1, final Object arg2) {
        final LinkedList listeners = this.listeners;
        // Returns at once; the task runs later on the shared pool.
        executor.execute(new UploadLogsTask(this, type, listeners, arg1, arg2));
    }
}
