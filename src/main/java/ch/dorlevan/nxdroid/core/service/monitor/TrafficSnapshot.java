/*
 * Holds the current and previous cumulative byte counters that TrafficMonitor subtracts to get
 * per-update traffic; all of them start at zero.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

final class TrafficSnapshot
{
   final TrafficMonitor owner;
   long txBytes;
   long rxBytes;
   long lastTxBytes;
   long lastRxBytes;
   
   TrafficSnapshot(TrafficMonitor owner) {
      this.owner = owner;
      txBytes = 0;
      rxBytes = 0;
      lastTxBytes = 0;
      lastRxBytes = 0;
   }
}
