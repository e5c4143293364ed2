package ch.dorlevan.nxdroid.lib;

import android.os.SystemClock;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.types.StateFilter;
import ch.dorlevan.nxdroid.core.types.TrafficCounters;

import java.util.Date;

/**
 * The UsageCounters class offers an easy way to get usage statistics. All methods are static. 
 * Use it when you need to know how much data has been consumed or how many connections have been taken 
 * from your client in a given time period.
 * 
 */
public class UsageCounters {

	/**
	 * The constructor is package-private and every method is static, so callers use the class
	 * directly.
	 */
	UsageCounters() {}

	// Flushes the collected traffic counters at most once every 30 seconds
	private static void flushCounters(){
		// The class lock serialises concurrent callers, so at most one flush runs per 30-second
		// window.
		synchronized (UsageCounters.class) {
			// lastFlushTime starts at 0, so the first flush happens once uptime passes 30 s.
			// Example: after a flush at 100000 ms, the next one waits until after 130000 ms.
			if (SystemClock.elapsedRealtime()-30000> lastFlushTime){
				NxCore.getInstance().runtime.sessionTracker.logProcessTraffic(false);
				// The time is taken after the flush, so a slow flush pushes the next window out.
				lastFlushTime = SystemClock.elapsedRealtime();
			}
		}
	}
	
	/**
	 * Read and written only inside the class lock in flushCounters.
	 */
	private static long lastFlushTime = 0;
	
	
	/**
     * Gets the number of connections taken from your client (App) in a given period of time.
     * 
     * @param  isOverLte  selects which call counters are read
     * @param  startTime  the beginning date of the period
     * @param  endTime the end date of the period
     * @return           the number of phone calls by your client, or 0 if the library is not initialized
     */
	public static long getCallCounter(boolean isOverLte, Date startTime, Date endTime){
		// Returns 0 instead of throwing when the library is not initialised.
		NxCore core = NxCore.getInstance();
		if (core != null){
			return core.persistence.callDataManager.countCallsBetween(startTime, endTime, isOverLte);
		}
		else return 0;
	}

	/**
     * Gets the volume of traffic data transferred by your client (App) in a given period of time.
     *  
     * @param  isLte  for mobile traffic, selects whether the ON (true) or OFF (false) counters are read
     * @param  startTime  the beginning date of the period
     * @param  endTime the end date of the period
     * @param  connectivityType  use Wifi for traffic done using Wi-Fi, Mobile for traffic done using a mobile connection and Unknown for both
     * @param  direction use Upload to get the volume of data sent from the device, use Download to get the volume of data received by the device, use Unknown to get both directions  
     * @return           the number of bytes transferred
     */		
	public static long getTrafficCounter(boolean isLte, Date startTime,
			Date endTime, Types.ConnectivityType connectivityType, Types.NetDirection direction) {

		// Stays 0 when the library is not initialised, and also for a null connectivityType or
		// direction.
		long bytes = 0;
		NxCore core = NxCore.getInstance();
		if (core != null) {
			// Flushing first lets the query include traffic that is still held by the collector.
			flushCounters();
			TrafficCounters counters;
			TrafficCounters wifiCounters = null;
			// Wi-Fi totals need both the ON and OFF rows, so both are queried here.
			if (connectivityType == Types.ConnectivityType.Wifi || connectivityType == Types.ConnectivityType.Unknown){
				counters = core.persistence.trafficRepository.getTrafficBetween(startTime, endTime, StateFilter.ON);
				wifiCounters = core.persistence.trafficRepository.getTrafficBetween(startTime, endTime, StateFilter.OFF);
			}
			else {
				// isLte only matters for Mobile. For Unknown, the mobile sums come from the ON
				// rows alone.
				counters = core.persistence.trafficRepository.getTrafficBetween(startTime, endTime, isLte ? StateFilter.ON : StateFilter.OFF);
			}
			// A null direction matches neither block and adds nothing.
			if (direction == Types.NetDirection.Download || direction == Types.NetDirection.Unknown){
				
				if (connectivityType == Types.ConnectivityType.Mobile || connectivityType == Types.ConnectivityType.Unknown){
					// Add data received on 2G and 3G
					bytes += counters.down2gBytes + counters.down3gBytes;
					// Add data received on LTE
					bytes += counters.down4gBytes;
				}
				if (connectivityType == Types.ConnectivityType.Wifi || connectivityType == Types.ConnectivityType.Unknown){
					// Add data received on Wifi
					bytes += counters.wifiDownBytes + wifiCounters.wifiDownBytes;
				}
		
			}
			if (direction == Types.NetDirection.Upload || direction == Types.NetDirection.Unknown){
				
				if (connectivityType == Types.ConnectivityType.Mobile || connectivityType == Types.ConnectivityType.Unknown){
					// Add data sent on 2G and 3G
					bytes += counters.up2gBytes + counters.up3gBytes;
					// Add data sent on LTE
					bytes += counters.up4gBytes;
				}
				if (connectivityType == Types.ConnectivityType.Wifi || connectivityType == Types.ConnectivityType.Unknown){
					// Add data sent on Wifi
					bytes += counters.wifiUpBytes + wifiCounters.wifiUpBytes;
				}
			}
		}
		return bytes;
	}	
	
	/**
     * Gets the volume of background and/or foreground traffic data of your client transferred in the given period of time.
     * 
     * @param  isOverLte  for mobile traffic, selects whether the ON (true) or OFF (false) counters are read
     * @param  startTime  the beginning date of the period
     * @param  endTime the end date of the period
     * @param  connectivityType  use Wifi for traffic done using Wi-Fi, Mobile for traffic done using a mobile connection and Unknown for both
     * @param  direction use Upload to get the volume of data sent from the device, use Download to get the volume of data received by the device, use Unknown to get both directions  
     * @param  includeFgTraffic  use true to include the foreground traffic
     * @param  includeBgTraffic  use true to include the background traffic
     * @return           the number of bytes transferred
     */		
	public static long getTrafficCounter(boolean isOverLte,
			Date startTime, Date endTime, Types.ConnectivityType connectivityType, Types.NetDirection direction, boolean includeFgTraffic, boolean includeBgTraffic) {
		long bytes = 0;
		// If neither flag is set, the core is never touched and 0 is returned.
		if (includeBgTraffic || includeFgTraffic){
			NxCore core = NxCore.getInstance();
			if (core != null) {
				flushCounters();
				TrafficCounters counters;
				TrafficCounters wifiCounters = null;
				// As above, isOverLte is ignored for Wifi and Unknown, where the ON rows feed the
				// mobile sums.
				if (connectivityType == Types.ConnectivityType.Wifi || connectivityType == Types.ConnectivityType.Unknown){
					counters = core.persistence.trafficRepository.getTrafficBetween(startTime, endTime, StateFilter.ON);
					wifiCounters = core.persistence.trafficRepository.getTrafficBetween(startTime, endTime, StateFilter.OFF);
				}
				else {
					counters = core.persistence.trafficRepository.getTrafficBetween(startTime, endTime, isOverLte ? StateFilter.ON : StateFilter.OFF);
				}
				if (connectivityType == Types.ConnectivityType.Mobile || connectivityType == Types.ConnectivityType.Unknown){
					// Add data received on mobile
					if (direction == Types.NetDirection.Download || direction == Types.NetDirection.Unknown){
						if (includeBgTraffic) bytes += counters.backgroundCellDownBytes;
						if (includeFgTraffic) bytes += counters.foregroundCellDownBytes;
					}
					// Add data sent on mobile
					if (direction == Types.NetDirection.Upload || direction == Types.NetDirection.Unknown){
						if (includeBgTraffic) bytes += counters.backgroundCellUpBytes;
						if (includeFgTraffic) bytes += counters.foregroundCellUpBytes;
					}
				}
				if (connectivityType == Types.ConnectivityType.Wifi || connectivityType == Types.ConnectivityType.Unknown){
					// Add data received on Wifi
					if (direction == Types.NetDirection.Download || direction == Types.NetDirection.Unknown){
						// Wi-Fi figures sum the ON and OFF rows, while the mobile figures above
						// read one query only.
						if (includeBgTraffic) bytes += counters.backgroundWifiDownBytes + wifiCounters.backgroundWifiDownBytes;
						if (includeFgTraffic) bytes += counters.foregroundWifiDownBytes + wifiCounters.foregroundWifiDownBytes;
					}
					// Add data sent on Wifi
					if (direction == Types.NetDirection.Upload || direction == Types.NetDirection.Unknown){
						if (includeBgTraffic) bytes += counters.backgroundWifiUpBytes + wifiCounters.backgroundWifiUpBytes;
						if (includeFgTraffic) bytes += counters.foregroundWifiUpBytes + wifiCounters.foregroundWifiUpBytes;
					}
				}
			}
		}	
		return bytes;
	}		
	
    /**
    * Resets the traffic and call usage counters.
    * The library must be initialized before this is called.
    */		
	public static void reset(){
		// There is no null check, so calling this before initialisation throws a
		// NullPointerException.
		NxCore core = NxCore.getInstance();
		// Both counter stores are cleared, traffic first and then calls.
		core.persistence.trafficRepository.clearTraffic();
		core.persistence.callDataManager.resetCallCounts();		
	} 
}
