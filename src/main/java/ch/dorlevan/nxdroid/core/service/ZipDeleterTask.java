package ch.dorlevan.nxdroid.core.service;

/**
 * Runs the zip deleter once and then marks it as no longer running.
 */
final class ZipDeleterTask implements Runnable 
{
   final CommService core;
   
   @Override
   public final void run()
   {
      try {
         core.core.persistence.logPacketManager.deleteOldZips();
      } catch (Exception ex) {
         try {
            core.core.config.debugLog.log(ex);
         } catch (Exception ignored) {}
      }
      
      // Reached even if the deleter threw, so the running flag is always cleared under the service
      // monitor.
      synchronized (core) {
         core.zipDeleterRunning = false;
         core.core.config.debugLog.log("NxService: ZipDeleterAgent ended");   
      }
   }
   
   ZipDeleterTask(CommService owner) {
      core = owner;
   }
}
