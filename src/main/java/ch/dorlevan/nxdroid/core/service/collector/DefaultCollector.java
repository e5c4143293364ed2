package ch.dorlevan.nxdroid.core.service.collector;

import ch.dorlevan.nxdroid.core.events.EventListener;
import ch.dorlevan.nxdroid.core.pcap.OffsetProvider;

public final class DefaultCollector extends CollectorBase
{
   /**
    * Replaces the base tick without calling it. Unlike the base, mobileActive alone does not
    * trigger the mobile reporters, and traffic is never sampled here.
    */
   @Override
   public final void tick(long time)
   {
      // collect data independent of state
      core.agents.monitors.deviceMonitor.update();
      core.agents.monitors.locationMonitor.update();

      // collect data that depends on the mobile data connection
      if(jobRunning || busy2) {
         core.modules.reporters.mobileNetwork.report();
         core.modules.reporters.mobileSignal.report();
         core.agents.monitors.subscriberMonitor.update();
         
         EventListener listener = core.modules.reporters.eventListener;
      }

      // if a job is running, collect cell information
      if(jobRunning) {
         core.modules.reporters.cellInfo.report(time);
      }
      
      // collect data that depends on the wifi data connection
      if(jobRunning  || busy2 || wifiActive) {
         core.modules.reporters.wifiState.report();
         core.modules.reporters.wifiScan.report();
         core.modules.reporters.wifiSignal.report();
         core.modules.reporters.wifiConnection.report();
         OffsetProvider offsets = core.modules.reporters.offsetProvider;
      }      
   }
}
