/*
 * Turns the events carried by each cache result into report events and posts each one to the
 * report subscriber. System events go through processSystemEvents to processDeviceEvent, while
 * call failures and PDP failures or drops are handled inline in onCacheResult. Whether call and
 * PDP events are handled is fixed in the constructor from the API level, the precise phone state
 * permission and whether the logcat monitor exists. Between calls the agent keeps a short window
 * of recent memory-low events and the last storage sizes.
 */
package ch.dorlevan.nxdroid.core.logging;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.CallEvent;
import ch.dorlevan.nxdroid.core.event.PdpEvent;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportEvent;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.CacheSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.ReportSubscriber.Message;
import ch.dorlevan.nxdroid.core.types.Issue;
import ch.dorlevan.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

public final class EventProcessorAgent implements CacheSubscriber.Listener {
	private NxCore core = null;
	private boolean pdpNotifications = false;
	private boolean callNotifications = false;
	/**
	 * Elapsed-realtime stamp of the last memory-low report, used to allow at most one such report
	 * per hour.
	 */
	private long lastMemoryLowReportMs = -1;
	/**
	 * Raw list of at most five ExtendedSystemEvent objects, oldest first.
	 */
	private List recentMemoryLowEvents;
	/**
	 * Copied from the cache entry when a LowAvailableStorage event arrives, then passed to the
	 * storage report.
	 */
	private Long freeStorageBytes = 0L;
	private Long totalStorageBytes = 0L;
	private Integer sampleCount = 0;

	public EventProcessorAgent() {
        core = NxCore.getInstance();

		core.subscribers.cacheSubscriber.addListener(this);

		recentMemoryLowEvents = new LinkedList();

		// Both flags need API 21 or later and the permission granted to this app or its caller.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && core.appContext.checkCallingOrSelfPermission("android.permission.READ_PRECISE_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
        	pdpNotifications = true;
        	callNotifications = true;
		}

		// Call reporting also works without that permission while the system log is read for call
		// states.
		callNotifications = callNotifications || core.runtime.logcatMonitor != null;
        
		core.config.logger.log("Supports call notifications: " + callNotifications + " / Supports PDP notifications: " + pdpNotifications);
	}
	
	private void processDeviceEvent(ExtendedSystemEvent event) { 
		ReportEvent report = null;
		
		switch(event.eventType) {
			case MemoryLow:

                // Sliding window: the oldest event is dropped before the new one is added, so the
                // list never exceeds five.
                if (recentMemoryLowEvents.size() == 5) {
                    recentMemoryLowEvents.remove(0);
                }
                recentMemoryLowEvents.add(event);

                //Report when 5 events arrive within 15 minutes, at most once per hour
                if (recentMemoryLowEvents.size() == 5) {
                    // Example: events at 0, 3, 6, 9 and 12 minutes give 0 + 15 > 12, so a burst is
                    // detected; if the fifth arrived at 16 minutes, it would not be.
                    boolean detected = ((ExtendedSystemEvent)recentMemoryLowEvents.get(0)).timestamp + 900_000 > event.timestamp;

                    if (detected) {
                        long now = SystemClock.elapsedRealtime();

                        // Compares on the elapsed-realtime clock, separate from the event
                        // timestamps; clearing the window after a report means five fresh events
                        // are needed before the next one.
                        if (now - 3600_000 > lastMemoryLowReportMs) {
                            report = core.persistence.reportEventRecorder.recordMemoryLow(event);
                            lastMemoryLowReportMs = now;
                            recentMemoryLowEvents.clear();
                        }
                    }
                }
				break;
			case DataPlanLimitReached:
				report = core.persistence.reportEventRecorder.recordDataConsumption(event, Issue.DataPlanLimit);
				break;
			case DataPlanThresholdReached:
				report = core.persistence.reportEventRecorder.recordDataConsumption(event, Issue.DataPlanThreshold);
				break;
			case LowAvailableStorage:
				report = core.persistence.reportEventRecorder.recordLowStorage(event, freeStorageBytes, totalStorageBytes);
				break;
			case BatteryDrainage:
				report = core.persistence.reportEventRecorder.recordBatteryDrainage(event);
				break;
			case HighTemperatureStarted:
				report = core.persistence.reportEventRecorder.recordHighTemperature(event);
				break;
		}

		// Event types with no case, and memory-low events that do not meet the rule, leave report
		// null, so nothing is posted.
		if (report != null) {
			core.subscribers.reportSubscriber.post(Message.MSG_NEW_EVENT_REPORT, report);
		}
	}
	
	/**
	 * Processes the system events of a cache entry.
	 * @param entry
	 */
	private void processSystemEvents(CacheEntry entry) {
		LinkedList<ExtendedSystemEvent> rawEvents = (LinkedList<ExtendedSystemEvent>) entry.systemEvents;
		
		if (rawEvents != null) {
			
			//now process all of them 
			for (ExtendedSystemEvent event : rawEvents) {
				switch(event.eventType) {
					// Storage sizes are taken from this entry, then the case falls through to
					// processDeviceEvent, whose storage report reads them; event types not listed
					// here are ignored.
					case LowAvailableStorage:
						freeStorageBytes = entry.freeStorageSpace;
						totalStorageBytes = entry.totalStorageSpace;
					case DataPlanLimitReached:
					case DataPlanThresholdReached:
						processDeviceEvent(event);
						break;
					case MemoryLow:
					case BatteryDrainage:
					case HighTemperatureStarted:
						processDeviceEvent(event);
						break;
				}
			}
		}
	}
	
	@Override
	public void onCacheResult(CacheEntry entry) {
		// Any exception is logged and skips the remaining events of this entry, so it does not
		// propagate out of the cache listener.
		try {
			if (entry.systemEvents != null) {
            	processSystemEvents(entry);
       		}

	        if (callNotifications && entry.callEvents != null) {
	        	for(CallEvent event : (LinkedList<CallEvent>) entry.callEvents) {
					// Only the four failed-call types and DisconnectDrop are reported, as CallFail
					// and CallDrop; other call events are skipped.
					switch (event.event) {
						case FailedCall:
						case FailedCallCongestion:
						case FailedCallOutOfService:
						case FailedCallDestOutOfOrder:
						case DisconnectDrop:
							ReportEvent report = null;

							switch (event.event) {
								case FailedCall:
								case FailedCallCongestion:
								case FailedCallOutOfService:
								case FailedCallDestOutOfOrder:
									report = core.persistence.reportEventRecorder.recordPhoneStatus(event, Issue.CallFail);
									break;
								case DisconnectDrop:
									report = core.persistence.reportEventRecorder.recordPhoneStatus(event, Issue.CallDrop);
									break;
							}

		 					if (report != null) {
	        					core.subscribers.reportSubscriber.post(Message.MSG_NEW_EVENT_REPORT, report);
	        				}

							break;
					}
				}
	        }

         	if (pdpNotifications && entry.pdpEvents != null) {
            	for(PdpEvent event : (LinkedList<PdpEvent>) entry.pdpEvents) {
            		switch (event.type) {
            			case Fail:
            			case Drop:
            				// A PDP fail or drop is reported only when it carries a non-empty
            				// failCause.
            				if (event.failCause != null && event.failCause.length() > 0) {
			                	ReportEvent report = null;		                	
			                	
			                	switch (event.type) {
			                		case Fail:
			                			report = core.persistence.reportEventRecorder.recordNetworkEvent(event, Issue.PdpFail);
			                			break;
			                		case Drop:
			                			report = core.persistence.reportEventRecorder.recordNetworkEvent(event, Issue.PdpDrop);
			                			break;
			                	}
			                	
			                	if (report != null) {
			        				core.subscribers.reportSubscriber.post(Message.MSG_NEW_EVENT_REPORT, report);
			                	}
            				}
		                	
		                	break;
	                }
                }
	        } 
		} catch (Exception ex) {
			core.config.logger.log("Exception processing an event in EventProcessorAgent: " + StringUtils.stackTraceOf(ex));
		}
	}
}
