package ch.dorlevan.nxdroid.core.logging3;

import android.telephony.TelephonyManager;
import android.util.Log;

import ch.dorlevan.logging.AttrHelper;
import ch.dorlevan.logging.LogSink;
import ch.dorlevan.logging.loggers.NamedLogger;
import ch.dorlevan.util.StringUtils;
import ch.dorlevan.util.TimestampFormat;
import ch.dorlevan.nxdroid.core.NxCore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rotates logs to log files
 */
public class RotatingFileLog implements LogSink{
        /**
         * The output stream.
         */
        protected OutputStream output = null;
        
        /**
         * Holds the size of the current log file
         */
        private long fileSize = 0;
        /**
         * holds the maximum allowed size of the file
         */
        private long maxSize;
        /**
         * holds the filename of the current output file
         */
        private String fileName;
        /**
         * holds a secondary log which will receive all entries
         */
        private NamedLogger secondaryLog = null;
        /**
         * holds the base tag name
         */
        private String tag;

        /**
         * A timestamp format, which prepends the log lines.
         */
        private TimestampFormat timestampFormat;
        
        /**
         * holds the directory where the log files are stored
         */
        private File logDir;
        
        private String name;
        private TelephonyManager telephony;
        
        /**
         * Instantiates a {@link RotatingFileLog}
         * 
         * @param name
         *                The name which is part of the log file name
         * @param maxSize
         *                The maximum size, which the file may have
         * @param tag
         *                The tag of the secondary log, or null for none.
         */
        public RotatingFileLog(String name, long maxSize, String tag){
                // set the maximum file size
                this.maxSize = maxSize;

                // store secondary log (debug tag)
                if (tag != null) {
                        // Every line is also sent to this tagged log, even while the file is not
                        // open.
                        this.secondaryLog = new NamedLogger(tag);
                }
                this.tag = tag;

                // create timestmp format
                this.timestampFormat = new TimestampFormat("yyyy-MM-dd HH:mm:ss.SSS, ",
                        Locale.US);
                // Timestamps are GMT with a fixed US-locale format, independent of device
                // settings.
                this.timestampFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
                
                // log dir
                NxCore core = NxCore.getInstance();
                // App-private "logs" directory, created by getDir if absent.
                this.logDir = core.appContext.getDir("logs", android.content.Context.MODE_PRIVATE);


                this.name = name;
                // The file is named "<IMEI>-<name>". If no device id is available yet, fileName
                // stays null and log retries.
                this.initFileName();
        }
        
        /**
         * Keeps only the newest maxSize/2 bytes. With maxSize 512,000 and a 520,000-byte file,
         * startAt is 264,000, and the last 256,000 bytes are copied to "<fileName>_tmp" and
         * renamed over the file. The cut can fall inside a line.
         */
        public synchronized void rotate() {
                if (this.fileSize >= this.maxSize) {
                        // get a handle of the current output
                        File oldF = this.getLogFile();
                        // try to truncate the log file
                        try {
                                //close the stream
                                this.output.close();
                                //reopen the file as random access file
                                RandomAccessFile raf = new RandomAccessFile(oldF, "r");
                                try {
                                //set the position
                                final long startAt = oldF.length()-(this.maxSize/2);
                                // If the file is at most maxSize/2 bytes long, nothing is copied
                                // and the file is reopened as is.
                                if(startAt > 0){
                                        //skip to the start position
                                        raf.seek(startAt);
                                        
                                        //create the temporary output stream
                                        File tmp = new File(this.logDir,
                                                StringUtils.format("%s_tmp", this.fileName));
                                        this.output = new BufferedOutputStream(
                                                new FileOutputStream(tmp, true));
                                        int read = 0;
                                        byte[] tmpBuff = new byte[8192];
                                        while ((read = raf.read(tmpBuff)) > 0) {
                                                this.output.write(tmpBuff, 0, read);
                                        }
                                        this.output.close();
                                        tmp.renameTo(oldF);
                                }
                                } finally {
                                        raf.close();
                                }
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                        //open the file with the new properties
                        try {
                                this.openFile(oldF);
                        } catch (FileNotFoundException e) {
                                e.printStackTrace();
                        }
                }
        }
        
        /**
         * Opens the named file for append.
         * @param f the file to open.
         * @throws FileNotFoundException if the file could not been opened.
         */
        private void openFile(final File f) throws FileNotFoundException{
                // initially count the existing size
                this.fileSize = f.length();
                // Append mode keeps content from earlier runs. A file already above the limit is
                // rotated at once, and rotate() reopens it through this method after truncating.
                this.output = new BufferedOutputStream(new FileOutputStream(f, true));
                // rotate this file if it has already exceeded its limits
                if (this.fileSize > this.maxSize) {
                        this.rotate();
                }
        }
        
        /**
         * Initializes the local file name
         */
        private synchronized void initFileName(){
                // Does nothing once a name is set.
                if(this.fileName == null){
                
                        if(this.telephony == null){
                                NxCore core = NxCore.getInstance();
                                this.telephony = (TelephonyManager)core.appContext.getSystemService(android.content.Context.TELEPHONY_SERVICE);
                        }   
                        // get device IMEI
                        final String imei = this.telephony.getDeviceId();
                        // Without a device id no file is opened. The failure is reported, and the
                        // attempt is repeated on the next log.
                        if (imei != null) {
                                // generate log file name
                                this.fileName = StringUtils.format("%s-%s", imei, this.name);
                                //open the file and schedule a rotation
                                try {
                                        this.openFile(this.getLogFile());
                                } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                        AttrHelper.getInstance().report("Could not create debug log file");
                                }
                                // The telephony handle is used only to build the name and is
                                // dropped once the name is set.
                                this.telephony = null;
                        }else{
                                Log.d(this.tag, "Could not create debug log file (" + this.name + ")");
                                AttrHelper.getInstance().report("Could not create debug log file");
                        }
                }
        }

        @Override
        public final synchronized void log(final String s) {

                if (this.secondaryLog != null) {
                        this.secondaryLog.log(s);
                }
                
                // While no name is set, the line goes only to the secondary log and merely
                // triggers another attempt to open the file.
                if (this.fileName == null) {
                        this.initFileName();
                } else {
                        if (this.output != null) {
                                try {
                                        // insert a time stamp in gmt time, as default
                                        // format
                                        StringBuilder lineSB = new StringBuilder();
                                        lineSB.append(timestampFormat.format(new Date()));
                                        
                                        // insert a thread name into each log line
                                        lineSB.append("(" + Thread.currentThread().getName() + "), ");
                        
                                        // finally append the real line
                                        lineSB.append(s + "\n");
                        
                                        // write the line to the file
                                        if (this.fileSize > this.maxSize) {
                                                // Rotation happens before the write, so a line is
                                                // never split between the old file and the truncated
                                                // one.
                                                this.rotate();
                                        }
                                        this.output.write(lineSB.toString().getBytes());
                                        // Flushed per line, so each line reaches the file even if
                                        // the process dies later.
                                        this.output.flush();
                                        // Grows by characters, not encoded bytes, so the size
                                        // limit is approximate for non-ASCII text.
                                        this.fileSize += lineSB.length();
                        
                                } catch (final IOException e) {
                                       e.printStackTrace();
                                }
                        }
                }
        }

        @Override
        public final void log(final Throwable e){
                // A whole stack trace is written as one timestamped entry spanning several lines.
                this.log(StringUtils.stackTraceOf(e));
        }
        
        /**
         * gets the log file for this log
         * @return the logfile or null
         */
        public final File getLogFile(){
                // With no fileName, the File constructor throws. The exception is written to this
                // log and null is returned.
                File retval = null;
                try{
                        retval = new File(this.logDir, this.fileName);
                } catch(final Exception e){
                        //should not catch the exception but there is nothing to
                        //do about it
                        this.log(e);
                }
                
                return retval;
        }
        
        /**
         * Closes the underlying output stream
         */
        public final synchronized void close(){
                try{
                        if (this.output != null) {
                                this.output.close();
                        }
                } catch (IOException e) {
                }
                // Cleared even if close fails. fileName stays set, so log never reopens the
                // file afterwards.
                this.output = null;
        }
}
