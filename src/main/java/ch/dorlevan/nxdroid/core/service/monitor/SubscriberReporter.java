/*
 * Reports the device ID once, at construction, and the subscriber ID on each update. While a
 * subscriber ID is known, each update also starts database setup and a timing reset.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import android.content.Context;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.util.StringUtils;

public final class SubscriberReporter
{
   private NxCore core = NxCore.getInstance();
   
   private String deviceId;

   
   public SubscriberReporter(){
      TelephonyManager telephonyManager = (TelephonyManager) core.appContext.getSystemService(Context.TELEPHONY_SERVICE);            
      
      deviceId = telephonyManager.getDeviceId();           
      core.monitor.setDeviceId(deviceId);
   }

   public final void update()
   {
      try {
         TelephonyManager telephonyManager = (TelephonyManager) core.appContext.getSystemService(Context.TELEPHONY_SERVICE);            

         String imsi = telephonyManager.getSubscriberId();
         
         // A subscriber ID shorter than 14 characters counts as missing; any other value goes
         // through StringUtils.padLeftZeros.
         if(imsi != null && imsi.length() < 14) imsi = null;
         else imsi = StringUtils.padLeftZeros(imsi);
         core.monitor.setSubscriberId(imsi);
         
         // We got the IMSI and are not in test mode
         if(imsi != null && !NxCore.testMode) {
            core.initDatabases();
            
            core.timing.reset(System.currentTimeMillis());
         }

      } catch (Exception ex) {
         try {
            core.config.debugLog.log(ex);
         } catch (Exception ignored) {}
      }
   }

}
