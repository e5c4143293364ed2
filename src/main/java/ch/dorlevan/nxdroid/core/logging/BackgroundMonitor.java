/*
 * Turns periodic cache samples into stored device statistics and raises data plan and storage
 * events. recordSample merges each sample into a per-second row. When a 120,000 ms bucket boundary
 * passes, it rolls the accumulated seconds into a DeviceStats row, and on each hour boundary
 * saveHourlyStats folds those rows into one HourlyDeviceStats row. The bucket markers, the last
 * billing and storage check times and the running flag are instance state shared across calls, and
 * nothing is recorded while running is false. At construction, fillPendingHourly first rebuilds
 * hourly rows missed since the last run, then stats are purged and the buckets are aligned to the
 * current time.
 */
package ch.dorlevan.nxdroid.core.logging;

import android.text.format.DateFormat;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent.SystemEventType;
import ch.dorlevan.nxdroid.core.persistence.entities.DeviceStats;
import ch.dorlevan.nxdroid.core.persistence.entities.HourlyDeviceStats;
import ch.dorlevan.nxdroid.core.persistence.entities.SecondsDeviceStats;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.BackgroundMonitoringSubscriber;
import ch.dorlevan.nxdroid.core.types.ServiceStatus;
import ch.dorlevan.nxdroid.core.types.SimState;
import ch.dorlevan.nxdroid.core.types.StateFilter;
import ch.dorlevan.nxdroid.core.types.TrafficCounters;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.WhereClause;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Monitors the device statistics and do the following:
 * -store statistics in the DB, aggregated per minute and per hour
 * -calculate the data plan threshold reached/data plan limit reached events
 * -raise the low available storage event
 */
public final class BackgroundMonitor implements BackgroundMonitoringSubscriber.Listener {
	private NxCore core = null;
	/**
	 * Gates all of recordSample: it starts from NxSettings.isPassiveModule() and is then set by
	 * the monitoring enable and disable callbacks.
	 */
	private AtomicBoolean running;
	
	/**
	 * Start of the current bucket in epoch ms, truncated to a multiple of minuteMillis; the bucket
	 * is flushed once a sample reaches this value plus minuteMillis.
	 */
	private long lastMinuteBucket = 0; //timestamp up to minutes
	/**
	 * Start of the current hour in epoch ms; the hourly aggregation runs once a sample reaches
	 * this value plus hourMillis.
	 */
	private long lastHourBucket = 0; //timestamp up to hours
	/**
	 * Both check times start at 0, so the first sample taken while connected runs the data plan
	 * and storage checks at once; after that each runs at most once per hourMillis.
	 */
	private long lastBillingCheck = 0;
	private long lastStorageCheck = 0;
	/**
	 * 2 × 60 × 1000 = 120,000 ms, so each "minute" bucket and every window derived from this value
	 * spans two minutes.
	 */
	private static int minuteMillis = 2 * 60 * 1000;
	private static int hourMillis = 60 * 60 * 1000;
	/**
	 * 300 × 1024 = 307,200 bytes; free space below this counts as low storage whatever the total
	 * size.
	 */
	private static final long LOW_AVAILABLE_SPACE_BYTES = 300 * 1024; 

	public BackgroundMonitor() {
		core = NxCore.getInstance();

		core.subscribers.backgroundMonitoringSubscriber.addListener(this);
		
		running = new AtomicBoolean(NxSettings.isPassiveModule());
		// Runs before the purges below, so minute rows not yet folded into an hourly row are still
		// there to read.
		fillPendingHourly();
		
		// remove old stats on init
		long now = System.currentTimeMillis();
		if (core.runtime.deviceStatsDatabase != null) {
			core.persistence.deviceStatsRepository.purgeOldDeviceStats(now);
			core.persistence.deviceStatsRepository.purgeDeviceStats(now);
			// clearAll is the same call recordSample uses to empty the per-second accumulator
			// after each flush, so sampling restarts without a half-filled bucket.
			core.persistence.deviceStatsRepository.clearAll();
		}
		
		// Example: now = 1,000,050,000 truncates to 999,960,000, so the first bucket flush happens
		// at a sample at or after 1,000,080,000.
		lastMinuteBucket = (now / minuteMillis) * minuteMillis;
		// Same truncation to whole hours of epoch time.
		lastHourBucket = (now / hourMillis) * hourMillis;
	}

	/**
	 * Wraps the single event in a list because core.monitor.addSystemEvents takes a collection.
	 * The value, which is the traffic count in bytes for the data plan events, is stored through
	 * setStartTime, and the network id carries the configured data plan size, so consumers read
	 * them from those fields.
	 */
	private void queueDeviceEvent(SystemEventType type, long value) {
		LinkedList<ExtendedSystemEvent> tmp = new LinkedList<ExtendedSystemEvent>();
		ExtendedSystemEvent event = new ExtendedSystemEvent(System.currentTimeMillis(), type);
		event.setStartTime(value);
		event.setNetworkId(NxSettings.getDataPlan());
		tmp.add(event);
		core.monitor.addSystemEvents(tmp);		
	}
	
	//Save hourly stats in the DB
	private void saveHourlyStats(Date latest, Date oldest) {
		// Aggregates the DeviceStats rows between the two dates into the hourly row keyed by the
		// second date; latest is the window start and oldest its end. Each sum stays null until
		// some row supplies that field, so a field with no data keeps the stored hourly value
		// instead of becoming zero.
		String msg1 = "Saving (Hour) data since = " + latest.getTime() + " to = " +oldest.getTime();
		
		LinkedList<DeviceStats> aux = core.persistence.deviceStatsRepository.getStatsBetween(latest, oldest);		
		
		Integer rxLevSeconds = null;
		Integer noServiceTimeChange = null;
		Integer cpu = null;
		Integer cpuSamples = null;
		Integer batteryLevel = null;
		// Min and max start at the opposite extremes so the first battery level seen replaces
		// both; they keep these sentinels only if no row had a level.
		Integer maxBatteryLevel = Integer.MIN_VALUE;
		Integer minBatteryLevel = Integer.MAX_VALUE;
		Integer rscpSeconds = null;
		Integer rsrpSeconds = null;
		for (DeviceStats deviceStat : aux) {
			
			if (deviceStat.getRxLevSeconds() != null) {
				if (rxLevSeconds == null) {
					rxLevSeconds = 0;
				}
				
				rxLevSeconds += deviceStat.getRxLevSeconds();
			}
			if (deviceStat.getRscpSeconds() != null) {
				if (rscpSeconds == null) {
					rscpSeconds = 0;
				}
				
				rscpSeconds += deviceStat.getRscpSeconds();
			}
			if (deviceStat.getRsrpSeconds() != null) {
				if (rsrpSeconds == null) {
					rsrpSeconds = 0;
				}
				
				rsrpSeconds += deviceStat.getRsrpSeconds();
			}
			if (deviceStat.getNoServiceSeconds() != null) {
				if (noServiceTimeChange == null) {
					noServiceTimeChange = 0;
				}
				
				noServiceTimeChange += deviceStat.getNoServiceSeconds();
			}

			if (deviceStat.getCpu() != null) {
				if (cpu == null) {
					cpu = 0;
				}

				cpu += deviceStat.getCpu();
			}

			if (deviceStat.getCpuSamples() != null) {
				if (cpuSamples == null) {
					cpuSamples = 0;
				}

				cpuSamples += deviceStat.getCpuSamples();
			}
			
			// Battery level is not summed: it holds the last non-null level seen, while min and
			// max track the range of those levels.
			if (deviceStat.getBatteryLevel() != null)
				batteryLevel = deviceStat.getBatteryLevel();
			
			if (batteryLevel != null && batteryLevel < minBatteryLevel) {
				minBatteryLevel = batteryLevel;
			}
			
			if (batteryLevel != null && batteryLevel > maxBatteryLevel) { 
				maxBatteryLevel = batteryLevel;
			}
		}
		
		//Discard not representative of actual values for battery usage
		if (batteryLevel != null) {
			// Example: levels 80, 60, 55 end at 55, above 50, so 80 is stored; levels 40, 30, 45
			// end at 45, so 30 is stored; a final level of exactly 50 is stored as is.
			if (batteryLevel > 50 && maxBatteryLevel != Integer.MIN_VALUE ) {
				batteryLevel = maxBatteryLevel;	
			}
			
			if (batteryLevel < 50 && minBatteryLevel != Integer.MAX_VALUE ) {
				batteryLevel = minBatteryLevel;
			}			
		}
		
		String msg = "Saving deviceStat (Hour). CPU=" + cpu + " cpuSamples="+ cpuSamples +" batteryLevel=" + batteryLevel + " rxLevTimeElapsed=" 
		+ rxLevSeconds + " rscpTimeElapsed=" +	rscpSeconds + " rsrpTimeElapsed=" + rsrpSeconds + " noServiceTimeElapsed=" + noServiceTimeChange;
		
		Long timestamp = oldest.getTime();
		// Looking the row up first means a repeated aggregation for the same end timestamp updates
		// one row rather than adding another.
		HourlyDeviceStats stats = NxCore.getInstance().runtime.deviceStatsDatabase.hourlyStatsDao.findById(timestamp);
		if (stats == null) {
			stats = NxCore.getInstance().runtime.deviceStatsDatabase.hourlyStatsDao.createEntity();
		}
		
		//Signal values are replaced as a whole when any of them was measured
		if (rxLevSeconds != null || rscpSeconds != null || rsrpSeconds != null) {
			// Example: a stored rxLev of 300 and a new hour with only rscp 120 ends as rxLev null,
			// rscp 120, rsrp null.
			stats.setRxLevSeconds(null);
			stats.setRscpSeconds(null);
			stats.setRsrpSeconds(null);
		}
		stats.setTimestamp(timestamp);
		stats.setRxLevSeconds(rxLevSeconds == null ? stats.getRxLevSeconds() : rxLevSeconds);
		stats.setRscpSeconds(rscpSeconds == null ? stats.getRscpSeconds() : rscpSeconds);
		stats.setRsrpSeconds(rsrpSeconds == null ? stats.getRsrpSeconds() : rsrpSeconds);
		stats.setNoServiceSeconds(noServiceTimeChange == null ? stats.getNoServiceSeconds() : noServiceTimeChange);
		stats.setCpu(cpu == null ? stats.getCpu() : cpu);
		stats.setCpuSamples(cpuSamples == null ? stats.getCpuSamples() : cpuSamples);
		stats.setBatteryLevel(batteryLevel == null ? stats.getBatteryLevel() : batteryLevel);
		NxCore.getInstance().runtime.deviceStatsDatabase.hourlyStatsDao.cacheEntry(stats);
	}
	
	/**
	 * Rebuilds hourly rows for whole hours that have minute data but no hourly row yet. It starts
	 * from the last hourly row's timestamp, or, when there is none, from the hour of the newest
	 * minute row. It then walks forward one hour at a time while each hour's end is already in the
	 * past.
	 */
	private void fillPendingHourly() {
		//Check if we have pending hourly entries to have the Device Stats (Hour) up to date
		
		Long lastTimestampInHour  = null;
		Long lastTimestampInMinute = null;
		
		//Checks the last Hour of device stats saved
		LinkedList<HourlyDeviceStats> lastHour = (LinkedList<HourlyDeviceStats>) NxCore.getInstance().runtime.deviceStatsDatabase.hourlyStatsDao.loadAll();		
		// Reads the last element of loadAll as the newest hourly row.
		if (lastHour.size() > 0) {
			lastTimestampInHour = lastHour.get(lastHour.size() - 1).getTimestamp();
		}

		if (lastTimestampInHour != null) {
			//Lookup for the data between the Last Hourly and Now
			LinkedList<DeviceStats> between = core.persistence.deviceStatsRepository.getStatsBetween(new Date(lastTimestampInHour + minuteMillis), new Date(System.currentTimeMillis()));
			
			if (between.size() > 0) {
				lastTimestampInMinute = between.get(between.size() - 1).getTimestamp();
			}
		} else {
			LinkedList<DeviceStats> stats = (LinkedList<DeviceStats>) NxCore.getInstance().runtime.deviceStatsDatabase.deviceStatsDao.loadAll();
			if (stats.size() > 0) {
				lastTimestampInMinute = stats.get(stats.size() - 1).getTimestamp();	
			}
			
		}
		
		String msg = "LastTimestampLogged (Hour) = " + lastTimestampInHour + " LastTimestampLogged (Minute) = " + lastTimestampInMinute;		
	
		if ( lastTimestampInMinute != null ) {

			//There is pending data. Process now directly for the Hourly stats
			if (lastTimestampInHour == null && lastTimestampInMinute != null) {				
				// Example: a newest minute row at 10:37 truncates to 10:00 and then becomes 09:58,
				// so the first window below runs from 10:00 to 10:58.
				lastTimestampInHour = ( lastTimestampInMinute / hourMillis) * hourMillis;//Truncates to the hour
				lastTimestampInHour = lastTimestampInHour - minuteMillis; //Deducts to the previous to add one minute below
				msg = "The LastTimestampLogged (Hour) was recalculated = " + lastTimestampInHour;
			}

			Date now = new Date();
			
			// Continuing the example: ceil(39 min / 60 min) = 1 missing hour; after saving, the
			// start moves to 10:58, and ceil(−21/60) casts to 0, which ends the loop.
			long missingHours = (long) Math.ceil(((double)(lastTimestampInMinute - lastTimestampInHour)) / (double)hourMillis);
			while (missingHours >= 1) {
				Date latest = new Date(lastTimestampInHour + minuteMillis);
				Date oldest = new Date(lastTimestampInHour + hourMillis);
	
				
				// An hour whose end has not yet passed is left for recordSample's hourly step, so
				// this loop never writes a partial hour.
				if (oldest.before(now)) {
					//checks if we have 1 hour
					msg = "Filling pending data between " +latest + " and " + oldest;
					
					saveHourlyStats(latest, oldest);
					lastTimestampInHour += hourMillis;
					missingHours = (long) Math.ceil(((double)(lastTimestampInMinute - lastTimestampInHour)) / (double)hourMillis);
				} else  {
					break;
				}
				
			}
		}
	}
	
	/**
	 * Resumes recording; recordSample does nothing while running is false.
	 */
	@Override
	public void onMonitoringEnabled() {
		running.set(true);
	}
	
	/**
	 * For each sample, merges the data into the per-second row, flushes the bucket and hourly
	 * aggregates when their boundaries are crossed, and, while connected, runs the hourly data
	 * plan and storage checks. A null entry is ignored.
	 */
	public void recordSample(final CacheEntry entry, final long cacheInterval, final boolean signalStrengthAllowed) {
				
		if (entry == null) {
			return;
		}
		
		//Stores the sample in the record of the current second 
		long now = System.currentTimeMillis() / 1000L * 1000L;
		
		// now is truncated to whole seconds, so every sample within the same second updates one
		// SecondsDeviceStats row.
		if (running.get()) {
		
			boolean limitedService = false;
			
			// Counts as no service when out of service, or when emergency-only while the SIM is
			// ready; emergency-only with any other SIM state is not counted.
			if ((entry.network.serviceState == ServiceStatus.EmergencyOnly && entry.network.simState == SimState.Ready)
						|| entry.network.serviceState == ServiceStatus.OutOfService) {
				
				limitedService = true;
			}
			
			boolean connected = NxCore.connected; 
			
			Integer cpu = entry.cpuLoad;
			Integer batteryLevel = core.utilities.batteryMonitor.getBatteryLevel();
			// When signal strength is not allowed, all three levels are null, so the stored signal
			// sample counts stay unchanged below.
			Integer rxLevel = (signalStrengthAllowed) ? entry.rxLevel : null;
			Integer rscp = (signalStrengthAllowed) ? entry.rscp : null;
			Integer rsrp = (signalStrengthAllowed) ? entry.rsrp : null;
			Integer noService = (limitedService) ? 1 : 0;
		
			//save current device stats in the DB. 
			SecondsDeviceStats stats = NxCore.getInstance().runtime.deviceStatsDatabase.secondsStatsDao.findById(Long.valueOf(now));
			if (stats == null) {
				stats = NxCore.getInstance().runtime.deviceStatsDatabase.secondsStatsDao.createEntity();
			}
			stats.setTimestamp(now);
			// Each sample count is set to cacheInterval when this sample has the value and
			// otherwise kept from the stored row, so two samples in one second do not add up.
			stats.setRxLevSamples(rxLevel != null ? cacheInterval : stats.getRxLevSamples().longValue());
			stats.setRscpSamples(rscp != null ? cacheInterval : stats.getRscpSamples().longValue());
			stats.setRsrpSamples(rsrp != null ? cacheInterval : stats.getRsrpSamples().longValue());
			stats.setCpu(cpu != null ? cpu : stats.getCpu());
			stats.setCpuSamples(cpu != null ? cacheInterval : stats.getCpuSamples().longValue());
			stats.setBatteryLevel(batteryLevel != null ? batteryLevel : stats.getBatteryLevel());
			// noService is never null here, so the row's count becomes cacheInterval only for a
			// limited-service sample.
			stats.setNoServiceSamples(noService == null || noService.intValue() == 0
					? stats.getNoServiceSamples().longValue() : cacheInterval);
			NxCore.getInstance().runtime.deviceStatsDatabase.secondsStatsDao.cacheEntry(stats);
	
		//Process now directly for the Minute stats
		if (now >= (lastMinuteBucket + minuteMillis)) {
			long minuteMarker = (now / minuteMillis) * minuteMillis;
			String msg = "Saving deviceStat (Minute) for timestamp: " + DateFormat.format("yy-MM-dd hh:mm:ss",  new Date(minuteMarker));
			
			// Both bounds are inclusive, so the range covers [marker − 120,000, now], including
			// the sample just stored.
			Date oldest = new Date(minuteMarker - minuteMillis);
			Date latest = new Date(now);			
			
			//Read the accumulated per-second entries of the last interval
			//and save them to the history stats (minute precision).
			WhereClause cb = new WhereClause();
			Criterion restrictions = NxCore.getInstance().runtime.deviceStatsDatabase.secondsStatsDao.createCriterion();
			cb.addAnd(restrictions.greaterOrEqual(SecondsDeviceStats.TIMESTAMP, Long.valueOf(oldest.getTime())));
			cb.addAnd(restrictions.lessOrEqual(SecondsDeviceStats.TIMESTAMP, Long.valueOf(latest.getTime())));
			LinkedList<SecondsDeviceStats> seconds = (LinkedList<SecondsDeviceStats>) NxCore.getInstance().runtime.deviceStatsDatabase.secondsStatsDao.findAll(cb);
			// Saving comes before the purge and clear so the collected seconds are stored under
			// minuteMarker before the accumulator is emptied.
			core.persistence.deviceStatsRepository.saveDeviceStats(minuteMarker, seconds);
			core.persistence.deviceStatsRepository.purgeDeviceStats(minuteMarker);
			
			//clear the per-second accumulator for next iteration
			core.persistence.deviceStatsRepository.clearAll();
			
			lastMinuteBucket = (now / minuteMillis) * minuteMillis;			
		}

		//Process now directly for the Hourly stats
		if (now >= (lastHourBucket + hourMillis)) {

			// Example: now 11:00:05 gives hourMarker 11:00:00 and an hourly window from 10:00:00
			// to 10:58:00, and the row is keyed by 10:58:00.
			long hourMarker = (now / hourMillis) * hourMillis;
			
			String msg = "Saving deviceStat (Hour) for timestamp: " + DateFormat.format("yy-MM-dd hh:mm:ss",  new Date(hourMarker));
			
			lastHourBucket = hourMarker;
			
			saveHourlyStats(new Date(hourMarker - hourMillis), new Date(hourMarker - minuteMillis));
			
			core.persistence.deviceStatsRepository.purgeOldDeviceStats(now);
		}
		
		// Data plan and storage checks only run while connected
		if (connected) {

			if (now >= (lastBillingCheck + hourMillis)) {
				
				// Finds the start of the current billing period. With start day 15, today 3 March
				// gives 15 February and today 20 March gives 15 March; the time of day stays the
				// current one.
				Calendar cal = Calendar.getInstance();
				Date dataPlanStartDate = new Date(System.currentTimeMillis());
				Date now1 = new Date(System.currentTimeMillis());
				
				int dataPlanStartDay = NxSettings.getDataPlanStartDay();
				cal.setTime(dataPlanStartDate);
				int dateDay = cal.get(Calendar.DAY_OF_MONTH);
				if (dateDay < dataPlanStartDay) {
					cal.add(Calendar.MONTH, -1);
				}
				cal.set(Calendar.DATE, dataPlanStartDay);
				dataPlanStartDate = cal.getTime();

				long trafficCount = 0;
				TrafficCounters bytes = core.persistence.trafficRepository.getTrafficBetween(dataPlanStartDate, now1, StateFilter.OFF);
				// Only downloads on 2G, 3G and 4G count, unless
				// NxConfig.operatorDataPlanCountsUpload adds the uploads too.
				trafficCount = bytes.down2gBytes + bytes.down3gBytes + bytes.down4gBytes;
				
				if (NxConfig.operatorDataPlanCountsUpload) {
					trafficCount = trafficCount + bytes.up2gBytes + bytes.up3gBytes + bytes.up4gBytes;
				}
				
				long dataPlan = NxSettings.getDataPlan();
				// The warning threshold is a percentage of the plan: a plan of 1,000,000,000 bytes
				// at 80 gives 800,000,000.
				long dataInterval = NxSettings.getDataPlanWarningThreshold();
				core.config.logger.log("--------- Traffic count: " + trafficCount);
				core.config.logger.log("--------- Mobile Data plan: " + dataPlan);
				core.config.logger.log("--------- Mobile Data Threshold %: " + dataInterval);
				core.config.logger.log("--------- Mobile Data Warning Threshold: " + ( dataPlan * dataInterval* 0.01 )); 
						
				// The settings flags make each event fire once. It is queued only on entering the
				// state, and the flag is cleared when traffic falls back below that level, for
				// example in a new billing period.
				if (trafficCount > dataPlan) {
				
					if (!NxSettings.isDataPlanLimitReached()) {
						core.config.logger.log("--------- Data plan limit reached event");
						queueDeviceEvent(SystemEventType.DataPlanLimitReached, trafficCount);
						NxSettings.setDataPlanLimitReached(true);
					}
					
				} else {
					
					// Above the limit the threshold branch is skipped, so the threshold flag keeps
					// its last value.
					NxSettings.setDataPlanLimitReached(false);
					if (trafficCount > (dataPlan * dataInterval * 0.01)) {
					
						if (!NxSettings.isDataPlanThresholdReached()) {
							core.config.logger.log("--------- Data plan threshold reached event");
							queueDeviceEvent(SystemEventType.DataPlanThresholdReached, trafficCount);
							NxSettings.setDataPlanThresholdReached(true);
						}
						
					} else { //trafficCount <= (dataPlan * dataInterval * 0.01)
						
						NxSettings.setDataPlanThresholdReached(false);				
					}
				} 
	
				lastBillingCheck = System.currentTimeMillis();	
			}
			
			//every hour check the free space
			if ( now >= (lastStorageCheck + hourMillis) ) {
				lastStorageCheck = System.currentTimeMillis();
				long freeStorage = core.utilities.storageInfo.getFreeSpace();
				long totalStorage = core.utilities.storageInfo.getTotalSpace();
				// core.monitor receives the sizes on every check, not only when storage is low.
				core.monitor.setStorageSpace(freeStorage, totalStorage);
				
				core.config.logger.log("-------------- Free Storage == " + freeStorage);
				core.config.logger.log("------------- Total Storage == " + totalStorage);
				
				// Example: with a total of 10,000,000 bytes, free space of 900,000 is below the
				// 10% mark of 1,000,000, so storage counts as low even though it is above 307,200.
				if ( freeStorage < LOW_AVAILABLE_SPACE_BYTES || freeStorage < totalStorage * 0.1  ) {
					
					// Same once-per-transition rule as the data plan flags; the flag clears once
					// free space recovers.
					if ( !NxSettings.isLowStorageModeOn() ) {
						LinkedList<ExtendedSystemEvent> tmp = new LinkedList<ExtendedSystemEvent>();
						tmp.add(new ExtendedSystemEvent(System.currentTimeMillis(), SystemEventType.LowAvailableStorage));
						
						core.monitor.addSystemEvents(tmp);
						NxSettings.setLowStorageModeOn(true);
					}
					
				} else{
					NxSettings.setLowStorageModeOn(false);
				}
			}
		}		
		}
	}
	
	/**
	 * Stops all recording in recordSample until monitoring is enabled again.
	 */
	@Override
	public void onMonitoringDisabled() {
		running.set(false);
	}
	
}
