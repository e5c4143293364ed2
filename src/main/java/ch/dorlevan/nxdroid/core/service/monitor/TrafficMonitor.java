/*
 * Reports this app's sent and received bytes since the previous update to the monitor. The amounts
 * come from the cumulative per-UID counters of TrafficStats, which are kept in a TrafficSnapshot.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import android.net.TrafficStats;

import ch.dorlevan.nxdroid.core.NxCore;

public final class TrafficMonitor
{
   private NxCore core = NxCore.getInstance();
   private TrafficSnapshot snapshot = null;
   
   public TrafficMonitor()
   {
      try {
         // Without the TrafficStats class, no snapshot is made and every update reports zero
         // traffic.
         if (Class.forName("android.net.TrafficStats") == null) {
            return;
         }
      } catch (ClassNotFoundException e) {
         return;
      }
      snapshot = new TrafficSnapshot(this);
   }
      
   public final void update(long totalTime)
   {
      if (snapshot != null) {
         snapshot.txBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
         snapshot.rxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
         
         if (totalTime > 0) {
            long dTx = snapshot.txBytes - snapshot.lastTxBytes;
            // A counter that went backwards yields zero instead of a negative amount; for example,
            // last 1000 and now 1500 gives 500.
            if (dTx < 0) dTx = 0;
            long dRx = snapshot.rxBytes - snapshot.lastRxBytes;
            if (dRx < 0) dRx = 0;
            
            core.monitor.setTraffic(dTx, dRx);
         } else {
            core.monitor.setTraffic(0L, 0L);
         }
         
         snapshot.lastTxBytes = snapshot.txBytes;
         snapshot.lastRxBytes = snapshot.rxBytes;
      } else {
         core.monitor.setTraffic(0L, 0L);
      }
   }
}
