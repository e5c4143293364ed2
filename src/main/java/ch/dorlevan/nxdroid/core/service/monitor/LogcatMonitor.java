/*
 * Keeps one logcat reader thread running with a fixed set of arguments, and passes its lines to an
 * optional sink and to the registered parsers. The listeners list also serves as the lock for the
 * sink and the parsers, and the reader thread shares it; the monitor's own lock guards the thread
 * reference. The reader starts from the constructor, and start() replaces any reader already
 * running.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import ch.dorlevan.logging.LogSink;
import ch.dorlevan.nxdroid.core.NxCore;

import java.util.LinkedList;

public final class LogcatMonitor
{  
   NxCore core = NxCore.getInstance();
   
   private StringBuilder filters = new StringBuilder();
   LinkedList listeners = new LinkedList();
   LogSink sink = null;
   private LogcatReader logcatThread;
   
   public LogcatMonitor(){
      // These arguments go through the private varargs constructor with no sink: -v time gives the
      // timestamp format LogLineParser reads, the -b options pick the radio and main buffers, and
      // *:S silences every tag not listed.
      this("-v time",
            "-b radio",
            "-b main",
            "GSM:D",
            "RILJ:D",
            "PHONE:D",
            "CallNotifier:I",
            "GsmConnection:D",
            "DCT:D",
            "DC-1:D",
            "Dcc:D",
            "GsmDCT:D",
            "GsmDC-1:D",
            "*:S"
        );
   }
   public LogcatMonitor(LogSink sink, String... filters)
   {            
      core.config.debugLog.log("Logcat radio started");
      
      for (int i = 0; i < filters.length; i++) {
         this.filters.append(" ").append(filters[i]);
      }
      
      setSink(sink);
      start();
   }
      
   private LogcatMonitor(String... filters)
   {
      this(null, filters);
   }
   
   private synchronized void stopThread() {
      Thread thread = logcatThread;
      logcatThread = null;
      
      if(thread != null){
         // Interrupting only sets the flag that the reader checks after each line.
         try { thread.interrupt(); }
         catch(Exception ignored) {}
      }
   }
   
   private synchronized void clearListeners()
   {
      synchronized(listeners) {listeners.clear();}
   }
   
   public final synchronized void start()
   {
      stopThread();
      
      logcatThread = new LogcatReader(this, filters);
      logcatThread.start();
   }
      
   public final void setSink(LogSink sink)
   {
      synchronized(listeners){
         // insert a separator between old and new content
         if(sink != this.sink && this.sink != null)
            this.sink.log("------------------================== ==================------------------");
         this.sink = sink;
      }
   }
   
   public final void addListener(LogLineParser parser)
   {
      synchronized(listeners) {listeners.add(parser);}
   }
   
   public final synchronized void stop()
   {
      // Stopping happens in this order:
      // 1. The listeners are removed.
      // 2. The sink is removed.
      // 3. The thread is stopped.
      clearListeners();
      setSink(null);
      stopThread();
   }
}
