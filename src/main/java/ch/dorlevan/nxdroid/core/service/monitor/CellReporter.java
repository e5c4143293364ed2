/*
 * Hands the monitor two call lists on each report: the raw list from a call-state source, and the
 * list that CallOutcomeTracker builds from it. If reading or processing fails, the failure is
 * logged and the monitor keeps its earlier lists, because both lists are built before either is
 * set.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import android.content.pm.PackageManager;
import android.os.Build;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.service.call.CallSource;
import ch.dorlevan.nxdroid.core.service.call.CallOutcomeTracker;
import ch.dorlevan.nxdroid.core.service.callstate.PreciseCallStateTracker;
import ch.dorlevan.nxdroid.core.service.callstate.CallStateTracker;

import java.util.List;

public final class CellReporter
{
   private CallSource source;
   private CallOutcomeTracker mapper;
   private NxCore core = NxCore.getInstance();
         
   public CellReporter()
   {
      mapper = new CallOutcomeTracker();
      
      // The precise tracker is used only on API 21 or later with READ_PRECISE_PHONE_STATE granted;
      // every other case falls back to the plain tracker.
      if((Build.VERSION.SDK_INT >= /*Build.VERSION_CODES.LOLLIPOP*/ 21) &&
          (core.appContext.checkCallingOrSelfPermission("android.permission.READ_PRECISE_PHONE_STATE") == PackageManager.PERMISSION_GRANTED))
      {         
         source = new PreciseCallStateTracker();         
      }
      else
      {
         source = new CallStateTracker();
      }
   }
   
   public final void report()
   {
      try {
         final List raw = source.getCalls();
         final List processed = mapper.processEvents(raw);

         core.monitor.setCalls(raw);
         core.monitor.setProcessedCalls(processed);
      } catch (Exception ex) {
         try {
            core.config.debugLog.log(ex);
         } catch (Exception ignored) {}
      }
   }
}
