package ch.dorlevan.nxdroid.core.service.collector;

import ch.dorlevan.nxdroid.core.service.ServiceLogic;
import ch.dorlevan.nxdroid.core.service.radiolog.PdpLogParser;

import java.util.LinkedList;

public class CollectorBase extends ServiceLogic
{
   // Made with the runtime, after its logcat monitor, which it listens to.
   private final PdpLogParser pdpParser = new PdpLogParser();

   /**
    * Moves the PDP events and the preferred network type changes parsed from the radio log into
    * the current measurements.
    */
   protected final void collectRadioLog()
   {
      LinkedList pdpEvents = pdpParser.getEntries();
      if (pdpEvents != null) {
         synchronized (core.monitor) {
            if (core.monitor.current.pdpEvents == null) {
               core.monitor.current.pdpEvents = pdpEvents;
            } else {
               core.monitor.current.pdpEvents.addAll(pdpEvents);
            }
         }
      }
      core.monitor.addSystemEvents(pdpParser.getNetworkTypeChanges());
   }

   @Override
   public void tick(long time)
   {
      // collect data independent of state
      core.serviceComponents.subcomponents.deviceInfoReporter.update();
      core.serviceComponents.subcomponents.locationReporter.update();
      core.serviceComponents.subcomponents.systemKpisTask.obtain();
      core.runtime.components.cellReporter.report();
      collectRadioLog();

      // collect data that depends on the mobile data connection
      if(jobRunning || passiveMode || mobileActive) {
         core.serviceComponents.subcomponents.subscriberReporter.update();
      }

      // if a job is running, collect cell information
      if(jobRunning) {
         // Cell info is the only reporter that takes the tick time.
         core.runtime.components.cellInfoReporter.report(time);
      }
      
      // collect data that depends on the wifi data connection
      if(jobRunning || passiveMode || wifiActive) {
         
         // Traffic is sampled only together with the wifi group. If none of the three flags is
         // set, no traffic is recorded.
         core.serviceComponents.subcomponents.trafficMonitor.update(time);
         // Per-app traffic exists in the passive runtime only.
         if (core.runtime.components.appTrafficMonitor != null) {
            core.runtime.components.appTrafficMonitor.update(time);
         }
      }

      // rate the tick's traffic, close the traffic bucket and publish the measurements to the
      // cache listeners
      core.trafficStats.updateDownloadRate(core.monitor.current.trafficDown, time);
      core.trafficStats.updateRates(core.monitor.current.trafficUp, time);
      core.trafficStats.finishBucket(time);
   }
}
