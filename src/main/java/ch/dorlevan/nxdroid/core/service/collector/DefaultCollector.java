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
      core.serviceComponents.subcomponents.deviceInfoReporter.update();
      core.serviceComponents.subcomponents.locationReporter.update();
      core.serviceComponents.subcomponents.systemKpisTask.obtain();
      core.runtime.components.cellReporter.report();
      collectRadioLog();

      // collect data that depends on the mobile data connection
      if(jobRunning || passiveMode) {
         core.serviceComponents.subcomponents.subscriberReporter.update();
         
         EventListener listener = core.serviceComponents.subcomponents.eventListener;
      }

      // if a job is running, collect cell information
      if(jobRunning) {
         core.runtime.components.cellInfoReporter.report(time);
      }
      
      // collect data that depends on the wifi data connection
      if(jobRunning  || passiveMode || wifiActive) {
         OffsetProvider offsets = core.serviceComponents.subcomponents.offsetProvider;
      }      

      // rate the tick's traffic, close the traffic bucket and publish the measurements to the
      // cache listeners
      core.trafficStats.updateDownloadRate(core.monitor.current.trafficDown, time);
      core.trafficStats.updateRates(core.monitor.current.trafficUp, time);
      core.trafficStats.finishBucket(time);
   }
}
