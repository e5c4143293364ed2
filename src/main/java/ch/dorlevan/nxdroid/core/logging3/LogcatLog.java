package ch.dorlevan.nxdroid.core.logging3;

/**
 * File log limited to 1024 * 500 = 512,000 bytes, with no secondary log. It is filled once from
 * logcat by a reader thread started in the constructor.
 */
public final class LogcatLog  extends RotatingFileLog {
        
        
        /**
         * holds a reference to the instance
         */
        LogcatLog self = this;
        
        /**
         * Creates a new instance of LogcatLog.
         *
         * @param name The name which is part of the log file name.
         */
        public LogcatLog(String name) {
                // fixed size limit, no secondary log
                super(name, 1024 * 500, null);
                //immediately start reading logcat
                this.startReader();
        }
        
        /**
         * The logcat reader thread.
         */
        private LogcatReader logcatReader = null;
        
        /**
         * Starts the logcat reader thread if it is not already running.
         */
        public final void startReader() {
                // logcatReader is never reset, so the reader starts at most once per instance,
                // even after it has finished.
                if (this.logcatReader == null) {
        	        // "-d" dumps the current buffer and exits. The filters keep ActivityManager at
        	        // warning and above and everything else at error and above.
        	        this.logcatReader = new LogcatReader(this,
        	                "-d",
        	                "-v",
        	                "time",
        	                "ActivityManager:W",
        	                "*:E");
        		this.logcatReader.start();
        	}
        }
        
}
