/*
 * Runs the service's start-up work: uploads logs, then cleans old session data, with any failure
 * logged and the rest skipped. Afterwards it releases the log-sending wake lock, clears logSending
 * and recomputes busy, all under the service's monitor.
 */
package ch.dorlevan.nxdroid.core.service;

import ch.dorlevan.nxdroid.core.util.WakeLockManager;

final class InitTask implements Runnable 
{
   final CommService core;
   
   @Override
   public final void run()
   {
      try {
         core.core.serviceComponents.measurementComponents.serverCommunicator.uploadLogs();
         core.core.serviceComponents.sessionCleaner.cleanOldData();
      } catch (Exception ex) {
         try {
            core.core.config.debugLog.log(ex);
         } catch (Exception ignored) {}
      }
      
      // Wake lock and busy flag are updated under the service monitor even when startup threw.
      synchronized (core) {
         WakeLockManager.releaseCpuWakeLock("Log sending");
         core.logSending = false;
         core.busy = core.isBusy();
      }
   }
   
   InitTask(CommService owner) {
      core = owner;
   }
}
