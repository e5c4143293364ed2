package ch.dorlevan.nxdroid.core.service;

/**
 * Runs startup and setup once. A failure is only logged, so the wake lock is still reset below.
 */
final class InitTask implements Runnable 
{
   final CommService core;
   
   @Override
   public final void run()
   {
      try {
         core.core.agents.startup.run();   
         core.core.modules.setup.task.execute();
      } catch (Exception ex) {
         try {
            core.core.log.debug.write(ex);
         } catch (Exception ignored) {}
      }
      
      // Wake lock and busy flag are updated under the agents lock even when startup threw.
      synchronized (core.core.agents.lock) {
         core.resetWakeLock();
         core.busy = core.isBusy();
      }
   }
   
   InitTask(CommService owner) {
      core = owner;
   }
}
