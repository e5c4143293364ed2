package ch.dorlevan.nxdroid.core.service.collector;

import ch.dorlevan.nxdroid.core.service.ServiceLogic;

public class CollectorBase extends ServiceLogic
{
   @Override
   public void tick(long time)
   {
      // collect data independent of state
      core.serviceComponents.subcomponents.deviceInfoReporter.update();
      core.serviceComponents.subcomponents.locationReporter.update();

      // collect data that depends on the mobile data connection
      if(jobRunning || busy2 || mobileActive) {
         core.modules.reporters.mobileNetwork.report();
         core.modules.reporters.mobileSignal.report();
         core.serviceComponents.subcomponents.subscriberReporter.update();
      }

      // if a job is running, collect cell information
      if(jobRunning) {
         // Cell info is the only reporter that takes the tick time.
         core.modules.reporters.cellInfo.report(time);
      }
      
      // collect data that depends on the wifi data connection
      if(jobRunning || busy2 || wifiActive) {
         core.modules.reporters.wifiState.report();
         core.modules.reporters.wifiScan.report();
         core.modules.reporters.wifiSignal.report();
         core.modules.reporters.wifiConnection.report();
         
         // Traffic is sampled only together with the wifi group. If none of the three flags is
         // set, no traffic is recorded.
         core.serviceComponents.subcomponents.trafficMonitor.update(time);
      }

      // close the tick's traffic bucket and publish the measurements to the cache listeners
      core.trafficStats.finishBucket(time);
   }
}
