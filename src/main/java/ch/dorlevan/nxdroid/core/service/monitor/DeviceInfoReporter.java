/*
 * Reports device identity, total memory and radio version to the monitor on each update, and does
 * a root check once. Newlines are stripped from every string before it is set, and any failure is
 * logged.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import android.os.Build;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.util.MemInfo;
import ch.dorlevan.nxdroid.core.util.RootChecker;

import java.lang.reflect.Method;

public final class DeviceInfoReporter
{  
   private NxCore core = NxCore.getInstance();
   private boolean firstRun = true;
   
   private static String stripNewlines(String input) { return input.replace("\n", ""); }

   public final void update()
   {
      try {
         // If the root check throws, firstRun stays true and the check is retried on the next
         // update; when superuser use is not allowed, no check is made and firstRun is simply
         // cleared.
         if(firstRun) {
            boolean isSuAllowed = NxCore.mode == Edition.NxDroidPlus || NxConfig.UseSuperUserWhenNeeded;
            if(isSuAllowed) {
               boolean isRooted = RootChecker.isRooted();
               core.monitor.setRooted(isRooted);
            }
            firstRun = false;
         }
         
         core.monitor.setManufacturer(stripNewlines(Build.MANUFACTURER));
         core.monitor.setModel(stripNewlines(Build.MODEL));
         core.monitor.setDevice(stripNewlines(Build.DEVICE + "(" + Build.BRAND + ")"));
         
         // total memory as read from /proc/meminfo
         MemInfo mi = new MemInfo();
         mi.readMemInfo();
         core.monitor.setTotalMemory(mi.memTotal);        

         try {
            // getRadioVersion is looked up by reflection: when the platform lacks it, the radio
            // version is just not set, while a failing call is logged and a non-String result is
            // ignored.
            Method radioVersion = Build.class.getMethod("getRadioVersion");
            try {
               Object result = radioVersion.invoke(null);
               if(result instanceof String)
                  core.monitor.setRadioVersion(stripNewlines((String)result));
            } catch(Exception ex) {
               core.config.debugLog.log(ex);
            }
         } catch(NoSuchMethodException ignored) {}
      } catch (Exception ex) {
         try {
            core.config.debugLog.log(ex);
         } catch (Exception ignored) {}
   }
   }
}
