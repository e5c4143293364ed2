/*
 * Turns the monitored device, radio, traffic, location and event state held in the shared NxCore
 * instance into rows for a family of session log tables. Each writer asks a DataAccess table for a
 * new entity, fills it from nxCore.monitor.state or nxCore.monitor.device, and hands it to
 * cacheEntry, usually followed by prepare. Event writers turn raw timestamps into milliseconds
 * since the session's daily timestamp and move a clashing timestamp up one millisecond at a time
 * until it is free. Located events and traffic samples are bucketed into map-grid tiles keyed by
 * date, mcc, mnc, grid size, snapped coordinates and session part. flushLocationSummaries merges
 * the in-memory event counters into LogLocationSummary rows and empties them. The last logged
 * location, operator, PDP event, service event and network generation are kept in fields, so
 * repeated calls write only changes.
 */
package ch.dorlevan.nxdroid.core.logging;

import android.location.Location;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.CallEvent;
import ch.dorlevan.nxdroid.core.event.CallEventType;
import ch.dorlevan.nxdroid.core.event.NetworkEvent;
import ch.dorlevan.nxdroid.core.event.PdpEvent;
import ch.dorlevan.nxdroid.core.event.PdpEventType;
import ch.dorlevan.nxdroid.core.event.PdpState;
import ch.dorlevan.nxdroid.core.event.SystemEvent;
import ch.dorlevan.nxdroid.core.event.SystemEventType;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.event.UserFeedbackEvent;
import ch.dorlevan.nxdroid.core.pcap.Counters;
import ch.dorlevan.nxdroid.core.pcap.Marker;
import ch.dorlevan.nxdroid.core.pcap.SessionReport;
import ch.dorlevan.nxdroid.core.persistence.PassiveLogDatabase;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActivity;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActivityPlus;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogCall;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogDevice;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogEvents;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogIp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogL3Info;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocatedEvents;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocation;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocationSummary;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogMobile;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogNxRay;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogOperator;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogOs;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRadio;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRadioExtended;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRwinZero;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSystem;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogTcpReport;
import ch.dorlevan.nxdroid.core.events.data.model.EventData;
import ch.dorlevan.nxdroid.core.service.call.CallSnapshots;
import ch.dorlevan.nxdroid.core.service.call.CallSnapshot;
import ch.dorlevan.nxdroid.core.service.call.CallState;
import ch.dorlevan.nxdroid.core.stats.Measurements.LocationFix;
import ch.dorlevan.nxdroid.core.stats.Measurements.OperatorInfo;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.LocationTypes.LocationProvider;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.types.NetworkType.NetworkGeneration;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.util.GeoTile;
import ch.dorlevan.util.StringUtils;
import ch.dorlevan.util.TimeUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/** The SessionLogger exists to provide logging functionality for the session.
 * 
 */
public class SessionLogger {

	/**
	 * Scaled linear power, indexed from 0 to 120 by the negated signal level in dB.
	 * updateTrafficSummaries clamps every level to the range -120 to -37 dB before negating it, so
	 * it only ever reads indices 37 through 120.
	 */
	private static long[] signalDbToLinearTable;
	/**
	 * Scaled linear ratio, indexed by the negated ratio in dB. Index 0 holds 1e6, index 10 holds
	 * 1e5 and index 30 holds 1000. From index 61 onward the scaled value falls below 1, and the
	 * cast to long truncates it to 0.
	 */
	private static long[] ratioToLinearTable;

	static {
		// Lowest index that gets its own value. Entries 0 to 36 all repeat the value for 37, which
		// is 10^-3.7 × 1e18 ≈ 1.995e14.
		final int startAbsRxlev = 37;
		
		// Linear power (scaled by 1e18) indexed by the negated signal level in dB; levels above -37 dB use the -37 dB value
		signalDbToLinearTable = new long[121];

		// Entry i holds 10^(-i/10) scaled by 1e18. For example, i = 50 gives 1e13 and i = 120
		// gives 10^-12 × 1e18 = 1e6, so even the weakest level stays a nonzero integer after the
		// cast to long.
		for(int i = 0;i < signalDbToLinearTable.length;i++) {
			if (i < startAbsRxlev)
				signalDbToLinearTable[i] = (long) (Math.pow(10.0, - startAbsRxlev / 10.0) * 1e18);
			else
				signalDbToLinearTable[i] = (long) (Math.pow(10.0, - i / 10.0) * 1e18);
		}
		
		// Linear ratio (scaled by 1e6) indexed by the negated ratio in dB
		ratioToLinearTable = new long[121];
		for (int i = 0;i < ratioToLinearTable.length;i++) {				
			ratioToLinearTable[i] = (long) (Math.pow(10.0, - i / 10.0) * 1e6);
		}			
	}
	/**
	 * Sets the nine counter names used inside each per-tile map of callCounts and
	 * preciseCallCounts, then creates the six counter maps empty. flushLocationSummaries reads
	 * those counters by these names and clears the maps again after each flush.
	 */
	public SessionLogger() {
		callsStartedMocKey = "callsStartedMOC";
		callsStartedOkMocKey = "callsStartedOkMOC";
		callsStartedMtcKey = "callsStartedMTC";
		callsStartedOkMtcKey = "callsStartedOkMTC";
		callsEndedMocKey = "callsEndedMOC";
		callsEndedMtcKey = "callsEndedMTC";
		callsEndedOkMocKey = "callsEndedOkMOC";
		callsEndedOkMtcKey = "callsEndedOkMTC";
		callsSetupTimeKey = "callsSetupTime";

		locatedEventCounts = new HashMap();
		preciseLocatedEventCounts = new HashMap();
		userEventCounts = new HashMap();
		preciseUserEventCounts = new HashMap();
		callCounts = new HashMap();
		preciseCallCounts = new HashMap();
	}
		
	/**
	 * Counter names for the inner call-summary maps. flushLocationSummaries tests each one with
	 * containsKey and adds its value to the matching LogLocationSummary column, so a name used to
	 * fill a map must be identical to the one read here.
	 */
	protected final String callsStartedMocKey;
	protected final String callsStartedOkMocKey;
	protected final String callsStartedMtcKey;
	protected final String callsStartedOkMtcKey;
	protected final String callsEndedMocKey;
	protected final String callsEndedMtcKey;
	protected final String callsEndedOkMocKey;
	protected final String callsEndedOkMtcKey;
	protected final String callsSetupTimeKey;
		
	/**
	 * Singleton that every writer reads state from: monitor.state and monitor.device for
	 * measurements, config.logger for text logging, database.sessions, persistence and utilities.
	 */
	public NxCore nxCore = NxCore.getInstance();
	/**
	 * Session whose id and daily timestamp stamp every row. The event writers and logCalls skip
	 * work when it is null. The periodic writers, such as logActivity, logSystem, logIp and
	 * logRadio, call session.getSessionId() directly, so it must be set before they run.
	 */
	protected Session session = null;
	
	/**
	 * Fix last written by logLocation. It stays null until a fix with both coordinates has been
	 * logged, and is then overwritten in place by copyFrom on every later logged fix.
	 */
	protected LocationFix lastLocation;
	/**
	 * Last PDP event whose type differed from the one before it. logPdpEvents ignores events whose
	 * type equals this one, so a run of identical types is logged once.
	 */
	protected PdpEvent lastPdpEvent = null;
	/**
	 * Last service event that logServiceEvents wrote. An event of the same type is skipped, and it
	 * is null until the first non-RetrievedService event has been logged.
	 */
	protected SystemEvent lastServiceEvent = null;
	/**
	 * Generation seen on the previous logHandover call. It is null until a generation is first
	 * known, and no handover can be reported before then.
	 */
	protected MobileGeneration lastNetworkGeneration = null;
	/**
	 * Snapshot of operator info shared by logOperator and logOperatorDetailed. Whichever runs
	 * first creates it with copy(), and later mismatches overwrite it with copyTo, so each method
	 * also sees changes recorded by the other.
	 */
	protected OperatorInfo lastOperator;
	protected Integer unsupportedOperatorCode = null;
	/**
	 * Last non-null ratTmp seen by logOperatorDetailed on debug builds. It is used only to log a
	 * message when the value changes.
	 */
	private MobileGeneration lastRatSystem = null;
	/**
	 * Raw maps from a tile key of the form "date/mcc/mnc/grid/lat/lon/part" to an Integer count.
	 * The precise variants count only events whose horizontal accuracy is at most 200. The user
	 * maps are filled only for precise-flagged events. callCounts and preciseCallCounts map a tile
	 * key to an inner HashMap of counter name to Integer.
	 */
	protected HashMap locatedEventCounts;
	protected HashMap preciseLocatedEventCounts;
	protected HashMap userEventCounts;
	protected HashMap preciseUserEventCounts;
	protected HashMap callCounts;
	protected HashMap preciseCallCounts;
	
	/**
	 * Treats an unset nullable summary column as 0 so it can be added to. For example, getSec2g()
	 * returning null and adding 1 stores 1.
	 */
	private static Integer valueOrZero (Integer val) {
		return val == null ? 0 : val;
	}
	
	private static Long valueOrZero (Long val) {
		return val == null ? 0 : val;
	}		
	
	/**
	 * Adds one located event to the in-memory tile counters. It does nothing when either
	 * coordinate is null. Otherwise it builds three tile keys, one per grid size, and increments
	 * locatedEventCounts for each. preciseLocatedEventCounts is also incremented when accuracy is
	 * at most 200. When precise is true the user maps get the same treatment, so every precise-map
	 * key also exists in its plain counterpart.
	 */
	private void countLocatedEvent(LogLocatedEvents logLocatedEvent, boolean precise) {
		if (logLocatedEvent.getLatitude() != null && logLocatedEvent.getLongitude() != null) {
			// Stores the session into the database's sessions map before its part count is read;
			// the part becomes the last segment of each key.
			nxCore.database.sessions.put(session, session);
			String nowDate = nxCore.utilities.dateFormat.format( new Date(System.currentTimeMillis()) );
			final int part = session.getPartCount();
						
			// Grid sizes are in units of 1e-6 degree, roughly 1000, 8000 and 64000 millionths. One
			// event therefore touches three keys in each map it counts into.
			final int[] grids = new int[] { 1000, 8000, 64000 };
			for (int grid : grids) {
				// Coordinates are converted to millionths of a degree and then floored to a
				// multiple of the grid. Latitude 47.3769 becomes 47376900, which snaps to 47376000
				// at grid 1000 and to 47360000 at grid 64000. For negatives, -500 becomes (-500 -
				// 1000 + 1) / 1000 × 1000 = -1000 rather than 0, because integer division
				// truncates toward zero.
				int latusFine = (int)(logLocatedEvent.getLatitude() * 1e6);
				int longusFine = (int)(logLocatedEvent.getLongitude() * 1e6);	
				int latus = (latusFine < 0 ? latusFine - grid + 1 : latusFine) / grid * grid;
				int longus = (longusFine < 0 ? longusFine - grid + 1 : longusFine) / grid * grid;
				
				Object mcc = logLocatedEvent.getMcc();
				Integer mnc = logLocatedEvent.getMnc();
				
				// A null mcc or mnc becomes an empty segment, so the key looks like
				// "<date>//<mnc>/8000/47376000/8536000/2". Counts therefore stay apart per day,
				// operator, grid size, tile and session part.
				String key = 
					nowDate + "/" + 
					(mcc != null ? mcc : "") + "/" + 
					(mnc != null ? mnc : "") + "/" + 
					grid + "/" + 
					latus + "/" + 
					longus + "/" + 
					part;
				
				// Only calls from logCellEvents pass precise as true, so only user feedback events
				// reach the user counters.
				if (precise) {					
					// An accuracy of 200 or less counts as precise, the same threshold
					// updateTrafficSummaries uses when it accepts a fix.
					if (logLocatedEvent.getHorizontalAccuracy() <= 200) {
						Integer numDays = (Integer)preciseUserEventCounts.get( key );
						if (numDays != null) {
							numDays += 1;
							preciseUserEventCounts.put(key, numDays);
						} else {
							preciseUserEventCounts.put(key, 1);
						}						
					}
					
					Integer numDays = (Integer)userEventCounts.get( key );
					if (numDays != null) {
						numDays += 1;
						userEventCounts.put(key, numDays);
					} else {
						userEventCounts.put(key, 1);
					}
				}
				
				// Every located event with coordinates reaches the general counters, whatever the
				// precise flag says.
				if (logLocatedEvent.getHorizontalAccuracy() <= 200) {
					Integer numDays = (Integer)preciseLocatedEventCounts.get( key );
					if (numDays != null) {
						numDays += 1;
						preciseLocatedEventCounts.put(key, numDays);
					} else {
						preciseLocatedEventCounts.put(key, 1);
					}						
				}
				
				Integer numDays = (Integer)locatedEventCounts.get( key );
				if (numDays != null) {
					numDays += 1;
					locatedEventCounts.put(key, numDays);
				} else {
					locatedEventCounts.put(key, 1);
				}
			}			
		}
	}

	/**
	 * Logs OS entity on request to database
	 * @param db
	 */
	protected final void logOsEntry(PassiveLogDatabase db, Session session) {
		// Writes the OS row for the given session into the database's logOs table through logOs.
		logOs(db.logOs, session);
	}

	/**
	 * Logs handovers of networkGeneration
	 * @param logEventsTable
	 */
	protected final void logHandover(DataAccess logEventsTable) {
		// Reports a change of mobile generation as a HANDOVER event, but only while a call is
		// active or cellular traffic was seen. It does nothing when there is no session or the
		// current generation is unknown.
		String msg = null;
		
		if (session != null && nxCore.monitor.state.network.generation != null) {			
			final MobileGeneration currentNetworkGeneration = nxCore.monitor.state.network.generation;
			final NetworkType currentDataTechnology = nxCore.monitor.state.network.dataTechnologyDownlink;
			
			// The six ordered pairs cover every change between two different generations among 2g,
			// 3g and 4g. Any other value on either side, or no change, writes nothing.
			if (
					lastNetworkGeneration != null && 
					(
							(lastNetworkGeneration == MobileGeneration._2g && currentNetworkGeneration == MobileGeneration._3g) ||
							(lastNetworkGeneration == MobileGeneration._2g && currentNetworkGeneration == MobileGeneration._4g) ||
							(lastNetworkGeneration == MobileGeneration._3g && currentNetworkGeneration == MobileGeneration._2g) ||
							(lastNetworkGeneration == MobileGeneration._3g && currentNetworkGeneration == MobileGeneration._4g) ||
							(lastNetworkGeneration == MobileGeneration._4g && currentNetworkGeneration == MobileGeneration._2g) ||
							(lastNetworkGeneration == MobileGeneration._4g && currentNetworkGeneration == MobileGeneration._3g)
					)
			) {
				
				// Traffic counts only when some bytes moved up or down and the downlink data
				// technology is a cellular one. Traffic while on Wifi, None or Unknown does not
				// qualify.
				boolean hasTraffic = (
						nxCore.monitor.state.trafficUp > 0 || 
						nxCore.monitor.state.trafficDown > 0 )
						&& 
					(
						currentDataTechnology != NetworkType.Wifi && 
						currentDataTechnology != NetworkType.None &&
						currentDataTechnology != NetworkType.Unknown
					);
				
				// A handover is logged only while a call is active or cellular traffic is
				// flowing.
				if (nxCore.serviceComponents.callDetector.isCallActive() || hasTraffic) {
					// The event is stamped with the current wall time, not with the time the
					// generation changed.
					NetworkEvent networkEvent = new NetworkEvent(System.currentTimeMillis(), null);
	
					LogEvents logEvent = (LogEvents)logEventsTable.createEntity();
																										
					// Stores the event time as milliseconds elapsed since the session's daily
					// timestamp, as TimeUtils.elapsedMillis computes it.
					logEvent.setMilisecsElapsed( TimeUtils.elapsedMillis( System.currentTimeMillis(), session.getDailyTimestamp()) );
					logEvent.setSessionId( session.getSessionId() );
					
					// The name joins the upper-cased string forms of the old and new generation,
					// so each direction of change gets a distinct event name.
					String eventSpecialization = lastNetworkGeneration.toString().toUpperCase() + "-" + currentNetworkGeneration.toString().toUpperCase();					
					logEvent.setName("HANDOVER " + eventSpecialization);
					
					logEvent.fillParameters( networkEvent );
			
					// Writes the event's name and parameters to the text logger as well as to the
					// table.
					msg = StringUtils.format("%s <%s>", logEvent.getName(), logEvent.getParams());	
					nxCore.config.logger.log(msg);
						
					logEventsTable.cacheEntry(logEvent);
					logEventsTable.prepare(logEvent);										
				}				
			}
			
			// Updated on every call that knows a generation, even when nothing was logged, so the
			// next call compares against this one. If the generation is null the previous value is
			// kept.
			lastNetworkGeneration = currentNetworkGeneration;
		}
	}

	/**
	 * Logs current activity state of session and persists it if a persist object was given.
	 * @param logActivityTable
	 * @param secsElapsed - relative timestamp associated with the log entry
	 */
	protected final void logActivity(DataAccess logActivityTable, long secsElapsed) {		
		// Writes one activity row from the monitor's IP and radio activity flags. The
		// user-activity flag is set to true in every row.
		LogActivity logActivity = (LogActivity)logActivityTable.createEntity();
		
		logActivity.setSecsElapsed( (int)secsElapsed );
		logActivity.setSessionId( session.getSessionId() );
		logActivity.setActivityIpUp( nxCore.monitor.state.activityIpUp );
		logActivity.setActivityIpDown( nxCore.monitor.state.activityIpDown );
		logActivity.setActivityRadioUp( nxCore.monitor.state.activityRadioUp );
		logActivity.setActivityRadioDown( nxCore.monitor.state.activityRadioDown );
		logActivity.setUserActivity( true );
					
		logActivityTable.cacheEntry(logActivity);
		logActivityTable.prepare(logActivity);
	}

	/**
	 * Logs current system state of session and persists it if a persist object was given.
	 * @param logSystemTable
	 */
	protected final void logSystem(DataAccess logSystemTable, long secsElapsed, long secs) {
		// Writes one system row with CPU load, RAM usage and foreground process. secs becomes the
		// row's delta, and logPassiveSystem passes its own secsDelta here.
		LogSystem logSystem = (LogSystem)logSystemTable.createEntity();
		
		logSystem.setSecsElapsed( (int)secsElapsed );
		logSystem.setSecsDelta( (int)secs );
		logSystem.setSessionId( session.getSessionId() );
		logSystem.setCpuLoad( nxCore.monitor.state.cpuLoad );
		logSystem.setRamUsage( nxCore.monitor.state.ramUsage );
		logSystem.setForegroundProcess( nxCore.monitor.state.foregroundProcess );
		
		logSystemTable.cacheEntry(logSystem);
		logSystemTable.prepare(logSystem);
	}

	/** Logs IP state of GPRS packet switched interface and persists it if a persist object was given.
	 * @param logIpTable
	 * @param secsElapsed - relative timestamp associated with the log entry
	 */
	protected final void logIp(DataAccess logIpTable, long secsElapsed, long secs, long secsDelta) {		
		// A positive secsDelta marks a gap, so two zero-traffic rows are written. For secsElapsed
		// = 100, secs = 5 and secsDelta = 30, the first row sits at 95 with delta 30 and the
		// second at 100 with delta 5. Current monitor traffic is not read in this branch.
		if (secsDelta > 0) {
			LogIp logIp = (LogIp)logIpTable.createEntity();
			
			logIp.setSecsElapsed( (int)(secsElapsed - secs) );
			logIp.setSecsDelta( (int)secsDelta );
			logIp.setSessionId( session.getSessionId() );
			logIp.setTotalTrafficUp( 0 );
			logIp.setTotalTrafficDown( 0 );
			// Maximum traffic in the gap row is set to zero only for a one-second gap. For longer
			// gaps those fields are left unset.
			if (secsDelta == 1) {
				logIp.setMaxTrafficUp( 0 );
				logIp.setMaxTrafficDown( 0 );
			}
						
			logIpTable.cacheEntry(logIp);
			logIpTable.prepare(logIp);
			
			// The second row covers the current interval, with all four traffic figures zero.
			logIp = (LogIp)logIpTable.createEntity();
			logIp.setSecsElapsed( (int)secsElapsed );
			logIp.setSecsDelta( (int)secs );
			logIp.setSessionId( session.getSessionId() );
			logIp.setTotalTrafficUp( 0 );
			logIp.setTotalTrafficDown( 0 );
			logIp.setMaxTrafficUp( 0 );
			logIp.setMaxTrafficDown( 0 );			
			
			logIpTable.cacheEntry(logIp);
			logIpTable.prepare(logIp);
		}
		else {
			// Without a gap, one row records the monitor's accumulated traffic, cast to int, and
			// its maximum rates.
			LogIp logIp = (LogIp)logIpTable.createEntity();
			
			logIp.setSecsElapsed( (int)secsElapsed );
			logIp.setSecsDelta( (int)secs );
			logIp.setSessionId( session.getSessionId() );		
			logIp.setTotalTrafficUp( (int)nxCore.monitor.state.trafficUp );
			logIp.setTotalTrafficDown( (int)nxCore.monitor.state.trafficDown );		
			logIp.setMaxTrafficUp( nxCore.monitor.state.maxTrafficUp );
			logIp.setMaxTrafficDown( nxCore.monitor.state.maxTrafficDown );
						
			logIpTable.cacheEntry(logIp);
			logIpTable.prepare(logIp);
		}
	}

	/**
	 * Logs info from the mobile device (mobile related) and persists it if a persist object was given
	 * @param logMobileTable
	 * @param client
	 * @param session
	 */
	protected final void logMobile(DataAccess logMobileTable, Client client, Session session) {
		// Writes one mobile identity row: the client's user id, and the device IMEI when the
		// configuration allows it.
		LogMobile logMobile = (LogMobile)logMobileTable.createEntity();
	
		logMobile.setSessionId( session.getSessionId() );
		logMobile.setImsi( client.getUserId() );
		// The IMEI is stored only when NxConfig.UserIdMethod is 0; for any other method the field
		// stays unset.
		if (NxConfig.UserIdMethod == 0) logMobile.setImei( nxCore.monitor.device.imei );
		
		logMobileTable.cacheEntry(logMobile);
		logMobileTable.prepare(logMobile);
	}

	/**
	 * Logs info from the available device related information
	 * @param logDeviceTable
	 * @param session
	 */
	protected final void logDevice(DataAccess logDeviceTable, Session session) {
		// Copies the static device description from nxCore.monitor.device into one row for the
		// session.
		LogDevice logDevice = (LogDevice)logDeviceTable.createEntity();
		
		logDevice.setSessionId( session.getSessionId() );
		logDevice.setManufacturer( nxCore.monitor.device.manufacturer );
		logDevice.setModel( nxCore.monitor.device.model );
		logDevice.setHardwareVersion( nxCore.monitor.device.hardwareVersion );
		logDevice.setFirmwareVersion( nxCore.monitor.device.firmwareVersion );
		logDevice.setDriverVersion( nxCore.monitor.device.driverVersion );
		logDevice.setRooted( nxCore.monitor.device.rooted );
		logDevice.setTotalRam( nxCore.monitor.device.totalRam );
		
		logDeviceTable.cacheEntry(logDevice);
		logDeviceTable.prepare(logDevice);
	}

	/**
	 * Walks the monitor's pending call events. Failure-type events go to the located-events table
	 * as well, and almost every event gets a plain LogEvents row. Nothing happens without a
	 * session or a callEvents list.
	 */
	protected final void logCallEvents(DataAccess logEventsTable, DataAccess logLocatedEventsTable) {
		if (session != null && nxCore.monitor.state.callEvents != null) {
			for (CallEvent event : (List<CallEvent>)nxCore.monitor.state.callEvents) {
				
				// Only events not flagged unexpected, and of one of the nine drop, fail, cancel,
				// out-of-service, congestion or destination-out-of-order types, get a located row
				// and a tile count.
				if (!event.unexpected &&
					(
						event.event == CallEventType.DisconnectDrop ||
						event.event == CallEventType.FailedCall ||
						event.event == CallEventType.CancelAfterNoAlerting ||
						event.event == CallEventType.DisconnectOutOfService ||
						event.event == CallEventType.DisconnectCongestion ||
						event.event == CallEventType.FailedCallOutOfService ||
						event.event == CallEventType.FailedCallCongestion ||
						event.event == CallEventType.DisconnectDestOutOfOrder ||
						event.event == CallEventType.FailedCallDestOutOfOrder
					)
				) {
					LogLocatedEvents logLocatedEvent = (LogLocatedEvents)logLocatedEventsTable.createEntity();

					logLocatedEvent.setMilisecsElapsed( TimeUtils.elapsedMillis( event.timestamp, session.getDailyTimestamp()) );
					logLocatedEvent.setSessionId( session.getSessionId() );
					logLocatedEvent.fillParameters( event );

					// The located row's id is built from the elapsed time and the session. An
					// existing row with the same id means the event was already stored, so it is
					// neither cached again nor counted twice.
					LogLocatedEvents oldEvent = (LogLocatedEvents)logLocatedEventsTable.findById(logLocatedEvent);
					
					if (oldEvent == null) {
						logLocatedEvent.setLatitude( event.meanRxLevel );
						logLocatedEvent.setLongitude( event.meanRscp );
						logLocatedEvent.setHorizontalAccuracy( event.meanRsrp );
						logLocatedEvent.setProvider( event.provider );
						logLocatedEvent.setEnabledProviders( event.enabledProviders );
						logLocatedEvent.setUserId( event.userId );
						logLocatedEvent.setMnc( event.mnc );
						logLocatedEvent.setMcc( event.mcc );
						logLocatedEvent.setCellId( event.cellId );
						logLocatedEvent.setLac( event.lac );
						logLocatedEvent.setName( event.toString() );						
						logLocatedEvent.fillParameters(event);

						try {
							logLocatedEventsTable.cacheEntry(logLocatedEvent);
						} catch (Exception e) { nxCore.config.logger.log(e); };
						
						// Counted with precise false, so the general located counters change but
						// not the user counters.
						countLocatedEvent(logLocatedEvent, false);					
					} else {
						nxCore.config.logger.log("Call event already logged");
						logLocatedEventsTable.prepare(oldEvent);
					}
					
					logLocatedEventsTable.prepare(logLocatedEvent);
				}
				
				// Every event gets a plain row except a DisconnectIdle that is flagged unexpected.
				if (event.event != CallEventType.DisconnectIdle || !event.unexpected) {
					LogEvents logEvent = (LogEvents)logEventsTable.createEntity();
					
					logEvent.setSessionId( session.getSessionId() );
					
					int eventTimestamp = TimeUtils.elapsedMillis( event.timestamp, session.getDailyTimestamp());
					LogEvents oldLogEvent;
					// Moves the timestamp up until findById finds no row. For example, an event at
					// 1500 ms with 1500 and 1501 taken is stored at 1502, so events that happen in
					// the same millisecond are all kept.
					do {
						logEvent.setMilisecsElapsed(eventTimestamp);
						
						// move on until the timestamp is not taken yet
						oldLogEvent = (LogEvents)logEventsTable.findById(logEvent);
						
						eventTimestamp++;
					} while (oldLogEvent != null);
					
					if (oldLogEvent == null) {
						logEvent.setName( event.toString() );
						logEvent.fillParameters(event);
						
						try {
							logEventsTable.cacheEntry(logEvent);
						} catch (Exception e) { nxCore.config.logger.log(e); };
					}
					
					logEventsTable.prepare(logEvent);
				}
			}
		}
	}		
			
	/** Logs the TCP report from the PCAP analysis.
	 * @param logRwinZeroTable
	 * @param logTcpReportTable
	 */
	protected final void logTcpReport(DataAccess logRwinZeroTable, DataAccess logTcpReportTable, long secsElapsed) {
		// Copies the TCP analysis report into two tables: one row per timeline marker, and a
		// per-session summary row that grows with every call. It does nothing unless the report,
		// its timeline and its counters are all present.
		SessionReport report = nxCore.monitor.state.tcpReport;
		if (report != null && report.timeline != null && report.counters != null) {
			int sessionId = session.getSessionId();
			
			int l = 0;
			for (Marker marker : (List<Marker>)report.timeline.markers) {
				LogRwinZero rwin = (LogRwinZero)logRwinZeroTable.createEntity();
				// Key is secsElapsed × 1,000,000 plus the marker's position. For example, the
				// third marker at second 42 gets key 42000002. The keys stay distinct within a
				// call as long as there are fewer than a million markers.
				rwin.setKey( secsElapsed * 1000000 + l );				
				rwin.setSecsElapsed( (int)secsElapsed );
				rwin.setSessionId( sessionId );
				rwin.setMessageTimestamp( marker.value );
				rwin.setInfoKey( marker.label );
				
				logRwinZeroTable.cacheEntry(rwin);
				
				l++;
			}										
					
			// The summary row is looked up by session id and created only once. The add calls
			// below therefore add to the totals of earlier calls instead of replacing them.
			LogTcpReport logTcpReport = (LogTcpReport)logTcpReportTable.findById(sessionId);
						
			if (logTcpReport == null) {
				logTcpReport = (LogTcpReport)logTcpReportTable.createEntity();
				
				logTcpReport.setSessionId( sessionId );
			}
						
			logTcpReport.addTotalPackets( report.timeline.totalPackets );
			if (report.counters != null) {
				final Counters c = report.counters;
																						
				logTcpReport.addTotalConnections( c.packetsIn );
				logTcpReport.addPlAccUpValue( c.bytesIn );
				logTcpReport.addPlAccUpTotalPackets( c.bytesOut );
				logTcpReport.addPlAccDownValue( c.plAccDownValue );
				logTcpReport.addPlAccDownTotalPackets( c.plAccDownTotalPackets );
				// A minimum is replaced when none is stored yet, or when the new value is non-null
				// and smaller. A null new value leaves the stored minimum alone.
				if (logTcpReport.getRwUpMin() == null || c.rwUpMin != null && c.rwUpMin < logTcpReport.getRwUpMin())
					logTcpReport.setRwUpMin( c.rwUpMin );
				// A maximum is replaced when none is stored yet or the new value is greater.
				if (logTcpReport.getRwUpMax() == null || c.rwUpMax > logTcpReport.getRwUpMax())
					logTcpReport.setRwUpMax( c.rwUpMax );
				logTcpReport.addRwAccUpValues( c.rwAccUpValues );
				logTcpReport.addRwAccUpTotalPackets( c.rwAccUpTotalPackets );
				if (logTcpReport.getRwDownMin() == null || c.rwDownMin != null && c.rwDownMin < logTcpReport.getRwDownMin())
					logTcpReport.setRwDownMin( c.rwDownMin );
				if (logTcpReport.getRwDownMax() == null || c.rwDownMax > logTcpReport.getRwDownMax())
					logTcpReport.setRwDownMax( c.rwDownMax );
				logTcpReport.addRwAccDownValues( c.rwAccDownValues );
				logTcpReport.addRwAccDownTotalPackets( c.rwAccDownTotalPackets );
				if (logTcpReport.getRttUpMin() == null || c.rttUpMin != null && c.rttUpMin < logTcpReport.getRttUpMin())
					logTcpReport.setRttUpMin( c.rttUpMin );
				if (logTcpReport.getRttUpMax() == null || c.rttUpMax > logTcpReport.getRttUpMax())
					logTcpReport.setRttUpMax( c.rttUpMax );
				logTcpReport.addRttAccUpValues( c.rttAccUpValues );
				logTcpReport.addRttUpTotal( c.rttUpTotal );
				// The largest packetsOut value seen so far is kept in the MSS-request maximum
				// column.
				if (logTcpReport.getMssReqMaxValue() == null || c.packetsOut > logTcpReport.getMssReqMaxValue() )
					logTcpReport.setMssReqMaxValue( c.packetsOut );
			}
						
			logTcpReportTable.cacheEntry( logTcpReport );
		}
	}

	/**
	 * Writes one LogEvents row per network event in the list, moving clashing timestamps up to a
	 * free millisecond, and logs each as text together with the session trigger.
	 */
	protected final void logGenericEvents(List events, DataAccess logEventsTable) {
		if (session != null && events != null) {
			for (NetworkEvent event : (List<NetworkEvent>)events) {																										
				LogEvents logEvent = (LogEvents)logEventsTable.createEntity();

				logEvent.setSessionId( session.getSessionId() );
				
				int eventTimestamp = TimeUtils.elapsedMillis( event.timestamp, session.getDailyTimestamp());
				LogEvents oldLogEvent;
				do {
					logEvent.setMilisecsElapsed(eventTimestamp);
					
					// move on until the timestamp is not taken yet
					oldLogEvent = (LogEvents)logEventsTable.findById(logEvent);
					
					eventTimestamp++;
				} while (oldLogEvent != null);
				
				if (oldLogEvent == null) {
					logEvent.setName( event.toString() );					
					logEvent.fillParameters(event);
					
					try {
						logEventsTable.cacheEntry(logEvent);
					} catch (Exception e) { nxCore.config.logger.log(e); };
														
					// The text log line has the form "NAME: params (Session: trigger)".
					String msg = logEvent.getName() + ": " + logEvent.getParams() + " (Session: " + session.getSessionTrigger() + ")";					
					nxCore.config.logger.log(msg);
				}
				
				logEventsTable.prepare(oldLogEvent);
				logEventsTable.prepare(logEvent);
			}
		}
	}

	/**
	 * Writes user feedback events both as located events, counted into the user tile counters, and
	 * as plain events. With precise true, the timestamps start at 0 instead of the event time.
	 */
	protected final void logCellEvents(List events, boolean precise, DataAccess logEventsTable, DataAccess logLocatedEventsTable) {
		if (session != null && events != null) {
			// When precise is set the probe starts at 0 ms, so successive events fill the lowest
			// free slots 0, 1, 2… instead of their real elapsed times.
			boolean logOnce = precise;
			for (UserFeedbackEvent event : (List<UserFeedbackEvent>)events) {
				LogLocatedEvents logLocatedEvent = (LogLocatedEvents)logLocatedEventsTable.createEntity();
				
				logLocatedEvent.setSessionId( session.getSessionId() );
				int eventTimestamp = 0;
				if (!logOnce) eventTimestamp = TimeUtils.elapsedMillis( event.timestamp, session.getDailyTimestamp());
				LogLocatedEvents oldLogLocatedEvent;
				do {				
					logLocatedEvent.setMilisecsElapsed(eventTimestamp);
					
					// move on until the timestamp is not taken yet
					oldLogLocatedEvent = (LogLocatedEvents)logLocatedEventsTable.findById(logLocatedEvent);
					
					eventTimestamp++;
				} while (oldLogLocatedEvent != null);
				
				logLocatedEvent.setUserId( event.userId );
				logLocatedEvent.setMnc( event.mnc );
				logLocatedEvent.setMcc( event.mcc );
				logLocatedEvent.setCellId( event.cellId );
				logLocatedEvent.setLac( event.lac );
				logLocatedEvent.setName( event.toString() );
				logLocatedEvent.fillParameters(event);
				
				// A user-given position is used when present: its radius becomes the accuracy, the
				// provider becomes LocationProvider.user, and the enabled providers come from the
				// current monitor state. Otherwise the event's own measured fields are used.
				if (event.latitude != null) {
					 logLocatedEvent.setLatitude( event.latitude );
					 logLocatedEvent.setLongitude( event.longitude );
					 logLocatedEvent.setHorizontalAccuracy( event.radius );
					 logLocatedEvent.setProvider( LocationProvider.user );
					 logLocatedEvent.setEnabledProviders( nxCore.monitor.state.location.enabledProviders );
				} else {
					 logLocatedEvent.setLatitude( event.meanRxLevel );
					 logLocatedEvent.setLongitude( event.meanRscp );
					 logLocatedEvent.setHorizontalAccuracy( event.meanRsrp );
					 logLocatedEvent.setProvider( event.provider );
					 logLocatedEvent.setEnabledProviders( event.enabledProviders );					
				}
				
				// An exception from cacheEntry is swallowed here without being logged, and
				// processing of the event carries on.
				try { logLocatedEventsTable.cacheEntry(logLocatedEvent); } catch (Exception e) { };
				
				// precise true sends this event into userEventCounts, and into
				// preciseUserEventCounts when accuracy is at most 200, on top of the general
				// counters.
				countLocatedEvent(logLocatedEvent, true);
					
				logLocatedEventsTable.prepare(oldLogLocatedEvent);					
				logLocatedEventsTable.prepare(logLocatedEvent);
										
				// The plain event gets its own timestamp probe against the events table, separate
				// from the located-events probe above.
				LogEvents logEvent = (LogEvents)logEventsTable.createEntity();

				logEvent.setSessionId( session.getSessionId() );
				
				eventTimestamp = 0;
				if (!logOnce) eventTimestamp = TimeUtils.elapsedMillis( event.timestamp, session.getDailyTimestamp());
				LogEvents oldEvent;
				do {
					logEvent.setMilisecsElapsed(eventTimestamp);
					
					// move on until the timestamp is not taken yet
					oldEvent = (LogEvents)logEventsTable.findById(logEvent);
					
					eventTimestamp++;
				} while (oldEvent != null);
				
				logEvent.setName( event.toString() );
				logEvent.fillParameters(event);
				
				try { logEventsTable.cacheEntry(logEvent); } catch (Exception e) { };
									
				String msg = logEvent.getName() + ": " + logEvent.getParams() + " (Session: " + session.getSessionTrigger() + ")";									
				nxCore.config.logger.log(msg);
				
				logEventsTable.prepare(oldEvent);
				logEventsTable.prepare(logEvent);
			}
		}
	}

	/**
	 * Merges the in-memory tile counters into LogLocationSummary rows, adding to any stored
	 * values, then clears all six maps. It does nothing without a session or when the located,
	 * user and call maps are all empty.
	 */
	public final void flushLocationSummaries(DataAccess logLocationSummariesTable) {		
		// Only the three plain maps are checked. Each precise entry has a matching plain key, so
		// the precise maps cannot be non-empty while their plain ones are empty.
		if (session != null && (userEventCounts.size() != 0 || locatedEventCounts.size() != 0 || callCounts.size() != 0)) {			
			nxCore.database.sessions.put(session, session);
			final int part = session.getPartCount();
						
 			// A row is found by its tile key or created with that key and the session's current
 			// part. The three loops may reach the same key and then update the same row.
 			for (String key : (Set<String>)locatedEventCounts.keySet()) {
 				LogLocationSummary logLocationSummary = (LogLocationSummary)logLocationSummariesTable.findById(key);
 				if (logLocationSummary == null) {
 					logLocationSummary = (LogLocationSummary)logLocationSummariesTable.createEntity();
 					logLocationSummary.setKey(key);
 					logLocationSummary.setPart(part);
 				}
 				
 				{
 					int locatedEvents = valueOrZero(logLocationSummary.getLocatedEvents());
 					logLocationSummary.setLocatedEvents(locatedEvents + (Integer)locatedEventCounts.get( key ));
 				}
 				
 				// The precise count is added only when this key has one, because keys with no
 				// accurate events are missing from the precise map.
 				Integer valuePrecise = (Integer)preciseLocatedEventCounts.get(key);
 				if (valuePrecise != null) {
 					int locatedEventsPrecise = valueOrZero(logLocationSummary.getLocatedEventsPrecise());
 					logLocationSummary.setLocatedEventsPrecise(locatedEventsPrecise + valuePrecise);
 				}
 				
 				logLocationSummariesTable.cacheEntry(logLocationSummary);
 			}

 			// Same merge for user events, into the user columns.
 			for (String key : (Set<String>)userEventCounts.keySet()) {
 				LogLocationSummary logLocationSummary = (LogLocationSummary)logLocationSummariesTable.findById(key);
 				if (logLocationSummary == null) {
 					logLocationSummary = (LogLocationSummary)logLocationSummariesTable.createEntity();
 					logLocationSummary.setKey(key);
 					logLocationSummary.setPart(part);
 				}
 				
 				{
 					int userEvents = valueOrZero(logLocationSummary.getUserEvents());
 					logLocationSummary.setUserEvents(userEvents + (Integer)userEventCounts.get( key ));
 				}
 				
 				Integer valuePrecise = (Integer)preciseUserEventCounts.get(key);
 				if (valuePrecise != null) {
 					int userEventsPrecise = valueOrZero(logLocationSummary.getUserEventsPrecise());
 					logLocationSummary.setUserEventsPrecise(userEventsPrecise + valuePrecise);
 				}
 				
 				logLocationSummariesTable.cacheEntry(logLocationSummary);
 			}
   			
 			// Each key maps to an inner counter map. Every counter present is added to its column,
 			// and missing counters leave their columns untouched.
 			for (String key : (Set<String>)callCounts.keySet()) {
 				LogLocationSummary logLocationSummary = (LogLocationSummary)logLocationSummariesTable.findById(key);
 				if (logLocationSummary == null) {
 					logLocationSummary = (LogLocationSummary)logLocationSummariesTable.createEntity();
 					logLocationSummary.setKey(key);
 					logLocationSummary.setPart(part);
 				}
 				
				HashMap summary = (HashMap)callCounts.get(key);		
				if (summary.containsKey(callsStartedMocKey)) {
					int callsStartedMOC = valueOrZero(logLocationSummary.getCallsStartedMOC());
					logLocationSummary.setCallsStartedMOC(callsStartedMOC + (Integer)summary.get(callsStartedMocKey));
				}
				
				if (summary.containsKey(callsStartedOkMocKey)) {
					int callsStartedOkMOC = valueOrZero(logLocationSummary.getCallsStartedOkMOC());
					logLocationSummary.setCallsStartedOkMOC(callsStartedOkMOC + (Integer)summary.get(callsStartedOkMocKey));
				}
				
				if (summary.containsKey(callsStartedMtcKey)) {
					int callsStartedMTC = valueOrZero(logLocationSummary.getCallsStartedMTC());
					logLocationSummary.setCallsStartedMTC(callsStartedMTC + (Integer)summary.get(callsStartedMtcKey));
				}
				
				if (summary.containsKey(callsStartedOkMtcKey)) {
					int callsStartedOkMTC = valueOrZero(logLocationSummary.getCallsStartedOkMTC());
					logLocationSummary.setCallsStartedOkMTC(callsStartedOkMTC + (Integer)summary.get(callsStartedOkMtcKey));
				}
				
				if (summary.containsKey(callsEndedMocKey)) {
					int callsEndedMOC = valueOrZero(logLocationSummary.getCallsEndedMOC());
					logLocationSummary.setCallsEndedMOC(callsEndedMOC + (Integer)summary.get(callsEndedMocKey));
				}
				
				if (summary.containsKey(callsEndedOkMocKey)) {
					int callsEndedOkMOC = valueOrZero(logLocationSummary.getCallsEndedOkMOC());
					logLocationSummary.setCallsEndedOkMOC(callsEndedOkMOC + (Integer)summary.get(callsEndedOkMocKey));
				}
				
				if (summary.containsKey(callsEndedMtcKey)) {
					int callsEndedMTC = valueOrZero(logLocationSummary.getCallsEndedMTC());
					logLocationSummary.setCallsEndedMTC(callsEndedMTC + (Integer)summary.get(callsEndedMtcKey));
				}
				
				if (summary.containsKey(callsEndedOkMtcKey)) {
					int callsEndedOkMTC = valueOrZero(logLocationSummary.getCallsEndedOkMTC());
					logLocationSummary.setCallsEndedOkMTC(callsEndedOkMTC + (Integer)summary.get(callsEndedOkMtcKey));
				}
				
				if (summary.containsKey(callsSetupTimeKey)) {
					int totalCallSetup = valueOrZero(logLocationSummary.getTotalCallSetup());
					logLocationSummary.setTotalCallSetup(totalCallSetup + (Integer)summary.get(callsSetupTimeKey));
				}
 				
				// The precise call counters are merged into the separate Precise columns when this
				// key has them.
				HashMap summaryPrecise = (HashMap)preciseCallCounts.get(key);		
				if (summaryPrecise != null) {
					if (summaryPrecise.containsKey(callsStartedMocKey)) {
						int callsStartedMOCPrecise = valueOrZero(logLocationSummary.getCallsStartedMOCPrecise());
						logLocationSummary.setCallsStartedMOCPrecise(callsStartedMOCPrecise + (Integer)summaryPrecise.get(callsStartedMocKey));
					}
					
					if (summaryPrecise.containsKey(callsStartedOkMocKey)) {
						int callsStartedOkMOCPrecise = valueOrZero(logLocationSummary.getCallsStartedOkMOCPrecise());
						logLocationSummary.setCallsStartedOkMOCPrecise(callsStartedOkMOCPrecise + (Integer)summaryPrecise.get(callsStartedOkMocKey));
					}
					
					if (summaryPrecise.containsKey(callsStartedMtcKey)) {
						int callsStartedMTCPrecise = valueOrZero(logLocationSummary.getCallsStartedMTCPrecise());
						logLocationSummary.setCallsStartedMTCPrecise(callsStartedMTCPrecise + (Integer)summaryPrecise.get(callsStartedMtcKey));
					}
					
					if (summaryPrecise.containsKey(callsStartedOkMtcKey)) {
						int callsStartedOkMTCPrecise = valueOrZero(logLocationSummary.getCallsStartedOkMTCPrecise());
						logLocationSummary.setCallsStartedOkMTCPrecise(callsStartedOkMTCPrecise + (Integer)summaryPrecise.get(callsStartedOkMtcKey));
					}
					
					if (summaryPrecise.containsKey(callsEndedMocKey)) {
						int callsEndedMOCPrecise = valueOrZero(logLocationSummary.getCallsEndedMOCPrecise());
						logLocationSummary.setCallsEndedMOCPrecise(callsEndedMOCPrecise + (Integer)summaryPrecise.get(callsEndedMocKey));
					}
					
					if (summaryPrecise.containsKey(callsEndedOkMocKey)) {
						int callsEndedOkMOCPrecise = valueOrZero(logLocationSummary.getCallsEndedOkMOCPrecise());
						logLocationSummary.setCallsEndedOkMOCPrecise(callsEndedOkMOCPrecise + (Integer)summaryPrecise.get(callsEndedOkMocKey));
					}
					
					if (summaryPrecise.containsKey(callsEndedMtcKey)) {
						int callsEndedMTCPrecise = valueOrZero(logLocationSummary.getCallsEndedMTCPrecise());
						logLocationSummary.setCallsEndedMTCPrecise(callsEndedMTCPrecise + (Integer)summaryPrecise.get(callsEndedMtcKey));
					}
					
					if (summaryPrecise.containsKey(callsEndedOkMtcKey)) {
						int callsEndedOkMTCPrecise = valueOrZero(logLocationSummary.getCallsEndedOkMTCPrecise());
						logLocationSummary.setCallsEndedOkMTCPrecise(callsEndedOkMTCPrecise + (Integer)summaryPrecise.get(callsEndedOkMtcKey));
					}
					
					if (summaryPrecise.containsKey(callsSetupTimeKey)) {
						int totalCallSetupPrecise = valueOrZero(logLocationSummary.getTotalCallSetupPrecise());
						logLocationSummary.setTotalCallSetupPrecise(totalCallSetupPrecise + (Integer)summaryPrecise.get(callsSetupTimeKey));
					}
				}
				
				logLocationSummariesTable.cacheEntry(logLocationSummary);
 			}
			
 			// Clearing only after every row is cached keeps each count from being added twice by
 			// the next flush.
 			locatedEventCounts.clear();
 			preciseLocatedEventCounts.clear();
 			
 			userEventCounts.clear();
 			preciseUserEventCounts.clear();
			
 			callCounts.clear();
 			preciseCallCounts.clear();
		}
	}
	
	/**
	 * Logs current activity state of session and persists it if a persist object was given.
	 * @param logActivityPlusTable
	 * @param secsElapsed - relative timestamp associated with the log entry
	 */
	protected final void logActivityPlus(DataAccess logActivityPlusTable, long secsElapsed) {
		// Same content as logActivity, written to the activity-plus table. The user-activity flag
		// is again set to true.
		LogActivityPlus logActivityPlus = (LogActivityPlus)logActivityPlusTable.createEntity();
		logActivityPlus.setSecsElapsed( (int)secsElapsed );
		logActivityPlus.setSessionId( session.getSessionId() );
		
		logActivityPlus.setActivityIpUp( nxCore.monitor.state.activityIpUp );
		logActivityPlus.setActivityIpDown( nxCore.monitor.state.activityIpDown );
		logActivityPlus.setActivityRadioUp( nxCore.monitor.state.activityRadioUp );
		logActivityPlus.setActivityRadioDown( nxCore.monitor.state.activityRadioDown );
		logActivityPlus.setUserActivity( true );
		
		logActivityPlusTable.cacheEntry(logActivityPlus);
		logActivityPlusTable.prepare(logActivityPlus);
	}
	
	/**
	 * Logs the radio entity in the LogRadio table.
	 * @param secsElapsed
	 */
	protected final void logRadio(DataAccess logRadioTable, long secsElapsed, long secsDelta) {
		// Writes one radio row with the current data technologies, psc and the rxLevel, rscp, rsrp
		// and rsrq readings taken straight from the monitor state.
		LogRadio logRadio = (LogRadio)logRadioTable.createEntity();
								
		logRadio.setSecsElapsed( (int)secsElapsed );
		logRadio.setSecsDelta( (int)secsDelta );
		logRadio.setSessionId( session.getSessionId() );

		logRadio.setDataTechnologyDownlink( nxCore.monitor.state.network.dataTechnologyDownlink );
		logRadio.setDataTechnologyUplink( nxCore.monitor.state.network.dataTechnologyUplink );

		logRadio.setPsc( nxCore.monitor.state.network.psc );
		logRadio.setRxLev( nxCore.monitor.state.rxLevel );
		logRadio.setRscp( nxCore.monitor.state.rscp );
		logRadio.setLteRsrp( nxCore.monitor.state.rsrp );
		logRadio.setLteRsrq( nxCore.monitor.state.rsrq );
		
		logRadioTable.cacheEntry(logRadio);
		logRadioTable.prepare(logRadio);
	}
	
	/** Logs the radio entity in the LogRadio table with a prior LogRadio to delimit a change in radio features.
	 * @param secsElapsed
	 */
	protected final void logRadioWithDelta(DataAccess logRadioTable, long secsElapsed, long secsDelta, long secsPrevious) {
		// A positive secsPrevious first writes a radio row holding only timing and session id. It
		// is placed at secsElapsed - secsDelta with delta secsPrevious and marks a span without
		// measurements. The normal row follows.
		if (secsPrevious > 0) {		
			LogRadio logRadio = (LogRadio)logRadioTable.createEntity();
									
			logRadio.setSecsElapsed( (int)(secsElapsed - secsDelta) );
			logRadio.setSecsDelta( (int)secsPrevious );
			logRadio.setSessionId( session.getSessionId() );
			
			logRadioTable.cacheEntry(logRadio);
			logRadioTable.prepare(logRadio);
		}
		logRadio(logRadioTable, secsElapsed, secsDelta);
	}
	
	/**
	 * Logs OS entity into the database and persists it if a persist object is given
	 * @param logOsTable
	 * @param session
	 */
	protected final void logOs(DataAccess logOsTable, Session session) {
		// Keeps one OS row per session. Static OS details are filled only when no row exists yet,
		// while storage, and for non-passive sessions power state, are refreshed on every call.
		LogOs logOs = (LogOs)logOsTable.createEntity();
		
		logOs.setSessionId( session.getSessionId() );
		// The probe entity carries only the session id and is used as the lookup key.
		LogOs storedOs = (LogOs)logOsTable.findById(logOs);
		logOsTable.prepare(logOs);
		if (storedOs == null) {
			storedOs = (LogOs)logOsTable.createEntity();
			
			storedOs.setSessionId( session.getSessionId() );
			storedOs.setName( nxCore.monitor.device.osName );
			storedOs.setVersion( nxCore.monitor.device.osVersion );
			storedOs.setKernelVersion ( nxCore.monitor.device.kernelVersion );
			storedOs.setBuildNumber( nxCore.monitor.device.buildNumber );
			storedOs.setDefaultWebBrowser( nxCore.monitor.device.defaultWebBrowser );			
		}
		
		// storageInfo is refreshed right before reading so the free and total internal storage
		// figures are current.
		nxCore.utilities.storageInfo.refresh();
		storedOs.setFreeIntStorage( nxCore.utilities.storageInfo.getFreeSpace() );
		storedOs.setTotalIntStorage( nxCore.utilities.storageInfo.getTotalSpace() );		
		// AC power (1 or 0) and battery level are updated only when the session trigger is not
		// Passive, so passive sessions keep whatever values were stored before.
		if (session.getSessionTrigger() != Status.Passive) {
			storedOs.setAcPower( nxCore.utilities.batteryMonitor.isPlugged() ? 1 : 0 );
			storedOs.setBatteryLevel( nxCore.utilities.batteryMonitor.getBatteryLevel() );
		}
			
		logOsTable.cacheEntry(storedOs);
		logOsTable.prepare(storedOs);
	}

	/** Log any PDP event that could have occurred (setup or drop).
	 * @param logEventsTable
	 */
	protected final void logPdpEvents(DataAccess logEventsTable, DataAccess logLocatedEventsTable) {				
		// Logs PDP setup failures and drops from the monitor's pending PDP events. Only an event
		// whose type differs from the previously logged one is considered.
		if (session != null && nxCore.monitor.state.pdpEvents != null) {
			for (PdpEvent event : (List<PdpEvent>)nxCore.monitor.state.pdpEvents) {
				boolean log = false;
				// lastPdpEvent changes only inside this branch, so an event of the same type as
				// the last logged one is skipped entirely, with no located or plain row.
				if (lastPdpEvent == null || lastPdpEvent.type != event.type) {
					
					if (event.type == PdpEventType.Fail) {
						log = true;
					}
					else if (event.type == PdpEventType.Drop) {
						// A drop gets a located row only once NxCore is initialized, and then
						// unless its cause is "dataDisabled" and the previous state was Active,
						// Disconnecting or Default. For example, a dataDisabled drop from Active
						// gets only the plain row below.
						if (NxCore.initialized) log = event.cause == null || !event.cause.equalsIgnoreCase("dataDisabled") 
							|| (event.previousState != PdpState.Active && event.previousState != PdpState.Disconnecting && event.previousState != PdpState.Default);						
					}
					
					if (log) {
						LogLocatedEvents logLocatedEvent = (LogLocatedEvents)logLocatedEventsTable.createEntity();
		
						logLocatedEvent.setMilisecsElapsed( TimeUtils.elapsedMillis( event.timestamp, session.getDailyTimestamp()) );
						logLocatedEvent.setSessionId( session.getSessionId() );
		
						// An existing row with the same elapsed time and session is treated as the
						// same event, which is then neither cached again nor counted.
						LogLocatedEvents oldEvent = (LogLocatedEvents)logLocatedEventsTable.findById(logLocatedEvent);
		
						if (oldEvent == null) {
							logLocatedEvent.setLatitude( event.meanRxLevel );
							logLocatedEvent.setLongitude( event.meanRscp );
							logLocatedEvent.setHorizontalAccuracy( event.meanRsrp );
							// A null provider leaves the entity's provider unset instead of
							// overwriting it.
							if (event.provider != null) logLocatedEvent.setProvider( event.provider );							
							logLocatedEvent.setEnabledProviders( event.enabledProviders );																	
							logLocatedEvent.setUserId( event.userId );
							
							logLocatedEvent.setMnc( event.mnc );
							logLocatedEvent.setMcc( event.mcc );
							logLocatedEvent.setCellId( event.cellId );
							logLocatedEvent.setLac( event.lac );
							logLocatedEvent.setName( event.toString() );
							logLocatedEvent.fillParameters(event);
							try {
								logLocatedEventsTable.cacheEntry(logLocatedEvent);
							} catch (Exception e) { nxCore.config.logger.log(e); };
							
							countLocatedEvent(logLocatedEvent, false);			
						} else {
							nxCore.config.logger.log("PDP event already logged");
							logLocatedEventsTable.prepare(oldEvent);
						}
						
						logLocatedEventsTable.prepare(logLocatedEvent);
					}
					
					// Every event that passed the type-change test gets a plain row, including
					// types other than Fail and Drop.
					LogEvents logEvent = (LogEvents)logEventsTable.createEntity();
					logEvent.setSessionId( session.getSessionId() );

					LogEvents oldLogEvent;
					int eventTimestamp = TimeUtils.elapsedMillis( event.timestamp, session.getDailyTimestamp());
					do {
						logEvent.setMilisecsElapsed(eventTimestamp);
							
						// move on until the timestamp is not taken yet
						oldLogEvent = (LogEvents)logEventsTable.findById(logEvent);
						
						eventTimestamp++;
					} while (oldLogEvent != null);
					
					if (oldLogEvent == null) {
						logEvent.setName( event.toString() );					
						logEvent.fillParameters(event);
						
						try {
							logEventsTable.cacheEntry(logEvent);
						} catch (Exception e) { nxCore.config.logger.log(e); };
					}
					
					logEventsTable.prepare(logEvent);
					// Remembered only when written, so the next event is compared with the last
					// logged type.
					lastPdpEvent = event;
				}												
			}
		}
	}		
	
	/** Log any service event being subscribed or unsubscribed.
	 * @param logEventsTable
	 */
	protected final void logSystemEvents(List events, DataAccess logEventsTable) {
		// Writes one LogEvents row per extended system event and logs it as text. Events that fall
		// before the session's daily timestamp are not cached.
		if (session != null && events != null) {
			for (ExtendedSystemEvent event : (List<ExtendedSystemEvent>)events) {
				String msg = null;
	
				LogEvents logEvent = (LogEvents)logEventsTable.createEntity();
	
				logEvent.setSessionId( session.getSessionId() );
				
				int eventTimestamp = TimeUtils.elapsedMillis( event.timestamp, session.getDailyTimestamp());
				// A negative elapsed time means the event happened before the day the session is
				// counted from, so no row is cached for it.
				if (eventTimestamp >= 0) {
					LogEvents oldEvent;
					do {
						logEvent.setMilisecsElapsed(eventTimestamp);
							
						// move on until the timestamp is not taken yet
						oldEvent = (LogEvents)logEventsTable.findById(logEvent);
							
						eventTimestamp++;
					} while (oldEvent != null);
					
					if (oldEvent == null) {						
						logEvent.setName( event.toString() );
						logEvent.fillParameters(event);
						
						try {
							logEventsTable.cacheEntry(logEvent);
						} catch (Exception e) {						
							nxCore.config.logger.log("Exception saving SystemEvent.");
							nxCore.config.logger.log(e);
						};
						
						msg = logEvent.getName() + ": " + logEvent.getParams() + " (Session: " + session.getSessionTrigger() + ")";
						nxCore.config.logger.log(msg);
						
						logEventsTable.prepare(oldEvent);
					}
				}
				
				// prepare runs for every event, including ones skipped because of a negative
				// timestamp.
				logEventsTable.prepare(logEvent);
				
			}							
		}
	}
	
	/**
	 * Logs information about the current service radio to the DAO 
	 * @param logOperatorTable
	 * @param secsElapsed - relative timestamp associated with the log entry
	 */
	protected final void logOperator(DataAccess logOperatorTable, long secsElapsed) {
		// Writes an operator row only when the operator info differs from the stored snapshot or
		// no snapshot exists yet. The snapshot is shared with logOperatorDetailed.
		boolean log = false;
		OperatorInfo operatorInfo = nxCore.monitor.state.network;
		
		// The first call copies the current info and always logs.
		if (lastOperator == null) {			
			lastOperator = operatorInfo.copy();
			log = true;
			
		} else if (!lastOperator.matches(operatorInfo)) {			
			// copyTo updates the existing snapshot in place instead of replacing it.
			operatorInfo.copyTo(lastOperator);
			log = true;
		}
				
		if (log) {
			LogOperator logOperator = (LogOperator)logOperatorTable.createEntity();
			
			logOperator.setSecsElapsed( (int)secsElapsed );
			logOperator.setSessionId( session.getSessionId() );
			
			logOperator.setName( operatorInfo.name );
			logOperator.setMcc( operatorInfo.mcc );
			logOperator.setMnc( operatorInfo.mnc );
			logOperator.setRat( operatorInfo.generation );
			logOperator.setDataTechnologyDownlink( operatorInfo.dataTechnologyDownlink );
			logOperator.setDataTechnologyUplink( operatorInfo.dataTechnologyUplink );
			logOperator.setLac( operatorInfo.lac );
			logOperator.setCellId( operatorInfo.cellId );						
			
			logOperatorTable.cacheEntry(logOperator);
			logOperatorTable.prepare(logOperator);			
		}
	}
	
	/**
	 * Logs information about the current radio, including technology and strength
	 * @param logRadioExTable
	 * @param secsElapsed
	 */
	protected final void logRadioExtended(DataAccess logRadioExTable, long secsElapsed, long secsDelta) {		
		// Writes two extended radio rows at the same time, one for carrier 0 and one for carrier
		// 1, each with its own per-carrier readings.
		LogRadioExtended logRadioEx0 = (LogRadioExtended)logRadioExTable.createEntity();

		logRadioEx0.setCarrier( 0 );
		logRadioEx0.setSessionId( session.getSessionId() );
		logRadioEx0.setSecsElapsed( (int)secsElapsed );
		logRadioEx0.setSecsDelta( (int)secsDelta );		

		logRadioEx0.setUarfcn( nxCore.monitor.state.radioInfo.carrier0.uarfcn );
		logRadioEx0.setPsc( nxCore.monitor.state.radioInfo.carrier0.psc );
		logRadioEx0.setRssi( nxCore.monitor.state.radioInfo.carrier0.rssi );
		logRadioEx0.setEcio( nxCore.monitor.state.radioInfo.carrier0.ecio );
		logRadioEx0.setRscp( nxCore.monitor.state.radioInfo.carrier0.rscp );
		logRadioEx0.setCqi( nxCore.monitor.state.radioInfo.carrier0.cqi );		
		logRadioEx0.setHsDschQam16Packets( nxCore.monitor.state.radioInfo.carrier0.hsDschQam16Packets );
		logRadioEx0.setHsDschQam64Packets( nxCore.monitor.state.radioInfo.carrier0.hsDschQam64Packets );
		logRadioEx0.setHsDschQpskPackets( nxCore.monitor.state.radioInfo.carrier0.hsDschQpskPackets );
		logRadioEx0.setHsDschUplinkTotalPackets( nxCore.monitor.state.radioInfo.carrier0.hsDschUplinkTotalPackets );
		logRadioEx0.setHsDschSchedPackets( nxCore.monitor.state.radioInfo.carrier0.hsDschSchedPackets );
		logRadioEx0.setHsDschNackPackets( nxCore.monitor.state.radioInfo.carrier0.hsDschNackPackets );
		logRadioEx0.setHsDschTraffic( nxCore.monitor.state.radioInfo.carrier0.hsDschTraffic );
		logRadioEx0.setNumberOfCodes( nxCore.monitor.state.radioInfo.carrier0.numberOfCodes );
		logRadioEx0.setTtisWithCodes( nxCore.monitor.state.radioInfo.carrier0.ttisWithCodes );
		
		// The 0-TB and 2-TB TTI counts come from radioInfo as a whole and are repeated in both
		// carrier rows. Only the 1-TB count is taken per carrier.
		logRadioEx0.setTtisWith0Tbs( nxCore.monitor.state.radioInfo.ttisWith0Tbs );
		logRadioEx0.setTtisWith1TbOnThisCarrier( nxCore.monitor.state.radioInfo.carrier0.ttisWith1TbOnThisCarrier );
		logRadioEx0.setTtisWith2Tbs( nxCore.monitor.state.radioInfo.ttisWith2Tbs );
		
		logRadioExTable.cacheEntry(logRadioEx0);
		logRadioExTable.prepare(logRadioEx0);
		
		LogRadioExtended logRadioEx1 = (LogRadioExtended)logRadioExTable.createEntity();

		logRadioEx1.setCarrier( 1 );
		logRadioEx1.setSessionId( session.getSessionId() );
		logRadioEx1.setSecsElapsed( (int)secsElapsed );
		logRadioEx1.setSecsDelta( (int)secsDelta );		

		logRadioEx1.setUarfcn( nxCore.monitor.state.radioInfo.carrier1.uarfcn );
		logRadioEx1.setPsc( nxCore.monitor.state.radioInfo.carrier1.psc );
		logRadioEx1.setRssi( nxCore.monitor.state.radioInfo.carrier1.rssi );
		logRadioEx1.setEcio( nxCore.monitor.state.radioInfo.carrier1.ecio );
		logRadioEx1.setRscp( nxCore.monitor.state.radioInfo.carrier1.rscp );
		logRadioEx1.setCqi( nxCore.monitor.state.radioInfo.carrier1.cqi );		
		logRadioEx1.setHsDschQam16Packets( nxCore.monitor.state.radioInfo.carrier1.hsDschQam16Packets );
		logRadioEx1.setHsDschQam64Packets( nxCore.monitor.state.radioInfo.carrier1.hsDschQam64Packets );
		logRadioEx1.setHsDschQpskPackets( nxCore.monitor.state.radioInfo.carrier1.hsDschQpskPackets );
		logRadioEx1.setHsDschUplinkTotalPackets( nxCore.monitor.state.radioInfo.carrier1.hsDschUplinkTotalPackets );
		logRadioEx1.setHsDschSchedPackets( nxCore.monitor.state.radioInfo.carrier1.hsDschSchedPackets );
		logRadioEx1.setHsDschNackPackets( nxCore.monitor.state.radioInfo.carrier1.hsDschNackPackets );
		logRadioEx1.setHsDschTraffic( nxCore.monitor.state.radioInfo.carrier1.hsDschTraffic );
		logRadioEx1.setNumberOfCodes( nxCore.monitor.state.radioInfo.carrier1.numberOfCodes );
		logRadioEx1.setTtisWithCodes( nxCore.monitor.state.radioInfo.carrier1.ttisWithCodes );
		
		logRadioEx1.setTtisWith0Tbs( nxCore.monitor.state.radioInfo.ttisWith0Tbs );
		logRadioEx1.setTtisWith1TbOnThisCarrier( nxCore.monitor.state.radioInfo.carrier1.ttisWith1TbOnThisCarrier );
		logRadioEx1.setTtisWith2Tbs( nxCore.monitor.state.radioInfo.ttisWith2Tbs );

		logRadioExTable.cacheEntry(logRadioEx1);
		logRadioExTable.prepare(logRadioEx1);
	}

	/**
	 * Logs delta if given and elapsed secs if above zero. 
	 * @param logRadioExTable
	 * @param secsElapsed
	 * @param secsPrevious
	 */
	protected final void logRadioWithDeltaFull(DataAccess logRadioExTable, long secsElapsed, long secsDelta, long secsPrevious) {
		// Like logRadioWithDelta: an optional row holding only timing marks a span without
		// measurements, and then logRadioDetailed writes the full row to the same table.
		if (secsPrevious > 0) {		
			LogRadio logRadio = (LogRadio)logRadioExTable.createEntity();
									
			logRadio.setSecsElapsed( (int)(secsElapsed - secsDelta) );
			logRadio.setSecsDelta( (int)secsPrevious );
			logRadio.setSessionId( session.getSessionId() );
			
			logRadioExTable.cacheEntry(logRadio);
			logRadioExTable.prepare(logRadio);
		}
		logRadioDetailed(logRadioExTable, secsElapsed, secsDelta);		
	}	
	
	/**
	 * Logs current plan of session and persists it if a persist object was given.
	 * @param logNxRayTable
	 * @param session
	 */
	protected final void logNxRay(DataAccess logNxRayTable, Session session) {
		// Records the session's install, version, trigger and license, together with the activity
		// thresholds read from the install's configuration (created if missing).
		LogNxRay logNxRay = (LogNxRay)logNxRayTable.createEntity();
		
		logNxRay.setInstallId( session.getInstallId() );
		logNxRay.setSessionId( session.getSessionId() );
		logNxRay.setVersion( NxCore.getFullVersion() );						
		logNxRay.setSessionTrigger( session.getSessionTrigger() );
		logNxRay.setLicense( session.getLicense() );
		Config config = nxCore.persistence.settingsStore.getOrCreateConfig(session.getInstallId());
		logNxRay.setUserProfile(config.getUserProfile() );
		logNxRay.setActivityRadioUploadThreshold( config.getActivityRadioUploadThreshold() );
		logNxRay.setActivityRadioDownloadThreshold( config.getActivityRadioDownloadThreshold() );
		logNxRay.setActivityIpUploadThreshold( config.getActivityIpUploadThreshold() );
		logNxRay.setActivityIpDownloadThreshold( config.getActivityIpDownloadThreshold() );
		
		logNxRayTable.cacheEntry(logNxRay);
		logNxRayTable.prepare(logNxRay);
	}
	
	/**
	 * Writes service-state changes as events; NoService and RetrievedService also produce a
	 * located row and a tile count.
	 */
	protected final void logServiceEvents(DataAccess logEventsTable, DataAccess logLocatedEventsTable) {
		if (session != null && nxCore.monitor.state.serviceEvents != null) {
			for (SystemEvent event : (List<SystemEvent>)nxCore.monitor.state.serviceEvents) {
				// An event of the same type as the last logged service event is skipped.
				if (lastServiceEvent == null || lastServiceEvent.type != event.type) {
					// A RetrievedService before any service event has been logged is skipped, so a
					// session does not start with a service-restored event.
					if (!(lastServiceEvent == null && event.type == SystemEventType.RetrievedService)) {										
						LogEvents logEvent = (LogEvents)logEventsTable.createEntity();											
						
						logEvent.setMilisecsElapsed( TimeUtils.elapsedMillis( event.timestamp, session.getDailyTimestamp()) );
						logEvent.setSessionId( session.getSessionId() );											
						
						logEvent.fillParameters(event);
						logEvent.setName( event.toString() );
						
						LogLocatedEvents logLocatedEvent = null;
						// Only loss and return of service are placed on the map; other service
						// event types get only the plain row.
						switch (event.type) {																	
							case NoService :
							case RetrievedService :
								logLocatedEvent = (LogLocatedEvents)logLocatedEventsTable.createEntity();
								logLocatedEvent.setMilisecsElapsed( TimeUtils.elapsedMillis( event.timestamp, session.getDailyTimestamp()) );
								logLocatedEvent.setSessionId( session.getSessionId() );
								logLocatedEvent.setLatitude( event.meanRxLevel );
								logLocatedEvent.setLongitude( event.meanRscp );
								logLocatedEvent.setHorizontalAccuracy( event.meanRsrp );
								logLocatedEvent.setProvider( event.provider );
								logLocatedEvent.setEnabledProviders( event.enabledProviders );
								logLocatedEvent.setUserId( event.userId );
								
								logLocatedEvent.setMnc( event.mnc );
								logLocatedEvent.setMcc( event.mcc );
								logLocatedEvent.setCellId( event.cellId );
								logLocatedEvent.setLac( event.lac );
								logLocatedEvent.setName( event.toString() );							
								logLocatedEvent.fillParameters(event);
								
								logLocatedEventsTable.cacheEntry(logLocatedEvent);
								
								countLocatedEvent(logLocatedEvent, false);
								
								logLocatedEventsTable.prepare(logLocatedEvent);
								break;
							default :
								break;
						}
						
						String msg = "SERVICE STATE: " + event.toString() + " (Session: " + session.getSessionTrigger() + ")";
						nxCore.config.logger.log(msg);

						logEventsTable.cacheEntry(logEvent);
						logEventsTable.prepare(logEvent);
						
						// Updated only after a write, so skipped events never become the
						// comparison baseline.
						lastServiceEvent = event;
					}					
				}
			}
		}
	}
	
	/**
	 * Logs information about the current service radio to the DAO
	 * @param logOperatorTable
	 * @param secsElapsed - relative timestamp associated with the log entry
	 */
	protected final void logOperatorDetailed(DataAccess logOperatorTable, long secsElapsed) {
		// Same change detection and base fields as logOperator, plus the ratSystem fields on debug
		// builds when the operator info enables them.
		boolean log = false;
		OperatorInfo operatorInfo = nxCore.monitor.state.network;
		
		if (lastOperator == null) {			
			lastOperator = operatorInfo.copy();
			log = true;
			
		} else if (!lastOperator.matches(operatorInfo)) {			
			operatorInfo.copyTo(lastOperator);
			log = true;
		}
				
		if (log) {
			LogOperator logOperator = (LogOperator)logOperatorTable.createEntity();
			
			logOperator.setSecsElapsed( (int)secsElapsed );
			logOperator.setSessionId( session.getSessionId() );
			
			logOperator.setName( operatorInfo.name );
			logOperator.setMcc( operatorInfo.mcc );
			logOperator.setMnc( operatorInfo.mnc );
			logOperator.setLac( operatorInfo.lac );
			logOperator.setCellId( operatorInfo.cellId );			
			logOperator.setRat( operatorInfo.generation );
			logOperator.setDataTechnologyDownlink( operatorInfo.dataTechnologyDownlink );
			logOperator.setDataTechnologyUplink( operatorInfo.dataTechnologyUplink );
			// The extra cell, lac, RAT and data-technology fields are written only when
			// ratSystemEnabled is set and the build is a debug build.
			if (operatorInfo.ratSystemEnabled && NxConfig.IsDebugBuild) {
				logOperator.setCellIdSystem( nxCore.monitor.state.ratSystem.cellIdSystem );
				logOperator.setLacSystem( nxCore.monitor.state.ratSystem.lacSystem );
				logOperator.setRatTmp( nxCore.monitor.state.ratSystem.ratTmp );
				if (nxCore.monitor.state.ratSystem.ratTmp != null) {
					// A change is reported only between two non-null values. The first non-null
					// value is stored silently, and a null value leaves lastRatSystem unchanged.
					if (lastRatSystem != null && lastRatSystem != nxCore.monitor.state.ratSystem.ratTmp) {
						nxCore.config.logger.log("New rat_system changed new rat = " + nxCore.monitor.state.ratSystem.ratTmp + ". last rat = " + lastRatSystem);
					}
					lastRatSystem = nxCore.monitor.state.ratSystem.ratTmp;
				}
				logOperator.setDataTechnologyDownlinkTmp( nxCore.monitor.state.ratSystem.dataTechnologyDownlinkTmp );
				logOperator.setDataTechnologyUplinkTmp( nxCore.monitor.state.ratSystem.dataTechnologyUplinkTmp );
			}
							
			logOperatorTable.cacheEntry(logOperator);
			logOperatorTable.prepare(logOperator);			
		}
	}
	
	/**
	 * Logs information about the current system radio measurement
	 * @param logRadioTable
	 * @param secsElapsed
	 */
	protected final void logRadioDetailed(DataAccess logRadioTable, long secsElapsed, long secsDelta) {
		// Writes one radio row. It starts from the basic monitor readings and, when the monitor
		// reports advanced radio and radioInfo exists, overwrites them with radioInfo's GSM,
		// WCDMA, HSPA and LTE detail.
		LogRadio logRadio = (LogRadio)logRadioTable.createEntity();
								
		logRadio.setSecsElapsed( (int)secsElapsed );
		logRadio.setSecsDelta( (int)secsDelta );
		logRadio.setSessionId( session.getSessionId() );
		logRadio.setPsc( nxCore.monitor.state.network.psc );
		logRadio.setRxLev( nxCore.monitor.state.rxLevel );
		logRadio.setRscp( nxCore.monitor.state.rscp );
		logRadio.setLteRsrp( nxCore.monitor.state.rsrp );
		logRadio.setLteRsrq( nxCore.monitor.state.rsrq );

		// Without advanced radio the row keeps only the basic psc, rxLevel, rscp, rsrp and rsrq
		// values.
		if( ! nxCore.monitor.isAdvancedRadio() ) {
			logRadio.setPsc( nxCore.monitor.state.network.psc );
			logRadio.setRxLev( nxCore.monitor.state.rxLevel );
			logRadio.setRscp( nxCore.monitor.state.rscp );
			logRadio.setLteRsrp( nxCore.monitor.state.rsrp );
			logRadio.setLteRsrq( nxCore.monitor.state.rsrq );
		} else {
			// On debug builds the per-source psc variants and the ratSystem readings are also
			// stored. They sit next to the main fields and do not replace them.
			if (NxConfig.IsDebugBuild) {
				if(nxCore.monitor.state.radioInfo != null ) {
					logRadio.setPsc4110( nxCore.monitor.state.radioInfo.psc4110 );
					logRadio.setPsc410X( nxCore.monitor.state.radioInfo.psc410X );
					logRadio.setPsc410A( nxCore.monitor.state.radioInfo.psc410A );
					logRadio.setPsc410B( nxCore.monitor.state.radioInfo.psc410B );
					logRadio.setPsc564( nxCore.monitor.state.radioInfo.psc564 );
				}
				logRadio.setPscTmp( nxCore.monitor.state.ratSystem.pscTmp );
				logRadio.setRxLevTmp( nxCore.monitor.state.ratSystem.rxLevTmp );
				logRadio.setRscpTmp( nxCore.monitor.state.ratSystem.rscpTmp );	
				logRadio.setLteRsrpTmp( nxCore.monitor.state.ratSystem.lteRsrpTmp );
				logRadio.setLteRsrqTmp( nxCore.monitor.state.ratSystem.lteRsrqTmp );
			}

			// With radioInfo present, its values replace the basic psc, rxLev, rscp, rsrp and rsrq
			// set above, and the data technologies are filled from radioInfo. Without it the basic
			// values stay.
			if(nxCore.monitor.state.radioInfo != null ) {
				logRadio.setDataTechnologyDownlink( nxCore.monitor.state.radioInfo.dataTechnologyDownlink );
				logRadio.setDataTechnologyUplink( nxCore.monitor.state.radioInfo.dataTechnologyUplink );
				
				//GSM parameters
				logRadio.setBcch( nxCore.monitor.state.radioInfo.bcch );
				logRadio.setBsic( nxCore.monitor.state.radioInfo.bsic );
				logRadio.setRxLev( nxCore.monitor.state.radioInfo.rxLev );
				logRadio.setRxQual( nxCore.monitor.state.radioInfo.rxQual );
	
				logRadio.setUarfcn( nxCore.monitor.state.radioInfo.uarfcn );
				logRadio.setPsc( nxCore.monitor.state.radioInfo.psc );
				logRadio.setRssi( nxCore.monitor.state.radioInfo.rssi );
				logRadio.setTxPower( nxCore.monitor.state.radioInfo.txPower );
				logRadio.setEcio( nxCore.monitor.state.radioInfo.ecio );
				logRadio.setRscp( nxCore.monitor.state.radioInfo.rscp );
							
				//Common params
				logRadio.setNumberOfCells( nxCore.monitor.state.radioInfo.numberOfCells );
				logRadio.setCqi( nxCore.monitor.state.radioInfo.cqi );
				
				//WCDMA parameters
				logRadio.setHsDschQam16Packets( nxCore.monitor.state.radioInfo.hsDschQam16Packets );
				logRadio.setHsDschQam64Packets( nxCore.monitor.state.radioInfo.hsDschQam64Packets );
				logRadio.setHsDschQpskPackets( nxCore.monitor.state.radioInfo.hsDschQpskPackets );
				
				logRadio.setHsDschUplinkTotal( nxCore.monitor.state.radioInfo.hsDschUplinkTotal );
				logRadio.setHsDschSchedPackets( nxCore.monitor.state.radioInfo.hsDschSchedPackets );
				logRadio.setHsDschNackPackets( nxCore.monitor.state.radioInfo.hsDschNackPackets );
				logRadio.setHsDschTraffic( nxCore.monitor.state.radioInfo.hsDschTraffic );
				logRadio.setNumberOfCodes( nxCore.monitor.state.radioInfo.numberOfCodes );
				
				logRadio.setEDchTraffic( nxCore.monitor.state.radioInfo.eDchTraffic );
				logRadio.setEDchPackets( nxCore.monitor.state.radioInfo.eDchPackets );
				logRadio.setServingGrantInitial( nxCore.monitor.state.radioInfo.servingGrantInitial );
				logRadio.setServingGrant( nxCore.monitor.state.radioInfo.servingGrant );
				logRadio.setHappyPackets( nxCore.monitor.state.radioInfo.happyPackets );
	
				// LTE parameters
				logRadio.setLtePhysCellId( nxCore.monitor.state.radioInfo.ltePhysCellId );
				logRadio.setLteEarfcn( nxCore.monitor.state.radioInfo.lteEarfcn );
				logRadio.setLteRsrp( nxCore.monitor.state.radioInfo.lteRsrp );
				logRadio.setLteRsrq( nxCore.monitor.state.radioInfo.lteRsrq );
				logRadio.setLteRssi( nxCore.monitor.state.radioInfo.lteRssi );
				logRadio.setLteTxPower( nxCore.monitor.state.radioInfo.lteTxPower );
				
				logRadio.setLtePuschSchedPackets( nxCore.monitor.state.radioInfo.ltePuschSchedPackets );
				logRadio.setLtePuschRbs( nxCore.monitor.state.radioInfo.ltePuschRbs );
				logRadio.setLtePuschTraffic( nxCore.monitor.state.radioInfo.ltePuschTraffic );
				logRadio.setLtePuschQam64Packets( nxCore.monitor.state.radioInfo.ltePuschQam64Packets );
				logRadio.setLtePusch16QamPackets( nxCore.monitor.state.radioInfo.ltePusch16QamPackets );
				logRadio.setLtePuschQpskPackets( nxCore.monitor.state.radioInfo.ltePuschQpskPackets );
				logRadio.setLtePuschBpskPackets( nxCore.monitor.state.radioInfo.ltePuschBpskPackets );
				
				logRadio.setLteCqi( nxCore.monitor.state.radioInfo.lteCqi );
				logRadio.setLtePdschSchedSubFrames( nxCore.monitor.state.radioInfo.ltePdschSchedSubFrames );
				logRadio.setLtePdschSchedPackets( nxCore.monitor.state.radioInfo.ltePdschSchedPackets );
				logRadio.setLtePdschQpskPackets( nxCore.monitor.state.radioInfo.ltePdschQpskPackets );
				logRadio.setLtePdsch16QamPackets( nxCore.monitor.state.radioInfo.ltePdsch16QamPackets );
				logRadio.setLtePdschQam64Packets( nxCore.monitor.state.radioInfo.ltePdschQam64Packets );
				logRadio.setLtePdschTraffic( nxCore.monitor.state.radioInfo.ltePdschTraffic );
				logRadio.setLtePdschNackPackets( nxCore.monitor.state.radioInfo.ltePdschNackPackets );
				logRadio.setLtePdschRbs( nxCore.monitor.state.radioInfo.ltePdschRbs );
			}
		}
		
		logRadioTable.cacheEntry(logRadio);
		logRadioTable.prepare(logRadio);
	}

	/**
	 * Logs delta if given and elapsed secs if above zero. 
	 * @param logRadioExTable
	 * @param secsElapsed
	 * @param secsPrevious
	 */
	protected final void logHspaDcRadio(DataAccess logRadioExTable, long secsElapsed, long secsDelta, long secsPrevious) {
		// Writes extended per-carrier radio rows only while the downlink technology is HspaDC.
		// With a positive secsPrevious a row holding only timing comes first, placed at
		// secsElapsed - secsDelta.
		if (NetworkType.HspaDC.equals( nxCore.monitor.state.radioInfo.dataTechnologyDownlink )) {
			if (secsPrevious > 0) {		
				LogRadioExtended logRadio = (LogRadioExtended)logRadioExTable.createEntity();
										
				logRadio.setSecsElapsed( (int)(secsElapsed - secsDelta) );
				logRadio.setSecsDelta( (int)secsPrevious );
				logRadio.setSessionId( session.getSessionId() );
				
				logRadioExTable.cacheEntry(logRadio);
				logRadioExTable.prepare(logRadio);
			}
			logRadioExtended(logRadioExTable, secsElapsed, secsDelta);
		}	
	}
	
	/** Synchronizes a call based on its startTime, endTime and id (indexes)
	 * @param logCallTable
	 */
	protected final void logCalls(DataAccess logCallTable, Session session) {
		// Writes one call row per call snapshot in the monitor state, with start, end and connect
		// times converted to milliseconds since the session's daily timestamp.
		List snapshots = nxCore.monitor.state.callSnapshots;
		if (snapshots != null && session != null) {
			for (CallSnapshots snapshot : (List<CallSnapshots>)snapshots) {			
				LogCall logCall = (LogCall)logCallTable.createEntity();
					
				logCall.setMilisecsElapsed( TimeUtils.elapsedMillis( snapshot.startTime, session.getDailyTimestamp()) );
				logCall.setEndMilisecsElapsed( TimeUtils.elapsedMillis( snapshot.endTime, session.getDailyTimestamp()) );
				logCall.setInitTimestamp( snapshot.startTime );
				logCall.setSessionId( session.getSessionId() );	
				logCall.setDirection( snapshot.direction );
				logCall.setAccessStatus( snapshot.accessStatus );
				logCall.setAccessTime( snapshot.accessDuration );
				// Active time is set only once the call connected; otherwise the field stays
				// unset.
				if (snapshot.connectTime != null) logCall.setActiveTime( TimeUtils.elapsedMillis( snapshot.connectTime, session.getDailyTimestamp()) );
				logCall.setRetStatus(snapshot.retainabilityStatus);
				logCall.setRetDuration(snapshot.retainDuration);
					
				CallSnapshot lSnapshot;
				// Mobile-originated calls take position values from their Dialing snapshot and all
				// others from their Incoming snapshot. When that snapshot is missing, the fields
				// are left unset.
				if (snapshot.direction == CallDirection.Moc) {
					lSnapshot = snapshot.snapshotFor(CallState.Dialing);
				} else {
					lSnapshot = snapshot.snapshotFor(CallState.Incoming);
				}
					
				if (lSnapshot != null) {
					logCall.setLatitude( lSnapshot.signalLevel );
					logCall.setLongitude( lSnapshot.errorRate );
					logCall.setHorizontalAccuracy( lSnapshot.accuracy );
				}
					
				logCallTable.cacheEntry(logCall);										
			}
		}
	}
	
	/** Logs location only if it changed.
	 */
	protected final void logLocation(DataAccess logLocationTable, long secsElapsed) {
		// Writes a location row only when the fix changed, along with the distance from the
		// previous logged fix, and then remembers this fix.
		LocationFix monitorLocation = nxCore.monitor.state.location;
		
		boolean log;
		double distance = 0;
		if (lastLocation != null) {
			// log becomes true when any of the nine compared fields differs from the last logged
			// fix.
			log = 
				lastLocation.latitude == monitorLocation.latitude &&
				lastLocation.longitude == monitorLocation.longitude &&
				lastLocation.altitude == monitorLocation.altitude &&
				lastLocation.speed == monitorLocation.speed &&
				lastLocation.direction == monitorLocation.direction &&
				lastLocation.horizontalAccuracy == monitorLocation.horizontalAccuracy &&
				lastLocation.verticalAccuracy == monitorLocation.verticalAccuracy && 
				lastLocation.provider == monitorLocation.provider && 
				lastLocation.enabledProviders == monitorLocation.enabledProviders 
					? false:true;
					
			// Distance is computed, in metres, only when both fixes have coordinates. Otherwise it
			// stays 0, which also applies to the very first logged fix.
			if (log && lastLocation.longitude != null && lastLocation.latitude != null && monitorLocation.longitude != null && monitorLocation.latitude != null) {
				float[] result = new float[3];
	
				Location.distanceBetween(lastLocation.latitude, lastLocation.longitude, monitorLocation.latitude, monitorLocation.longitude, result);
				distance = result[0];
			}
		} else {
			// With no previous fix, logging starts only once both coordinates are known.
			log = monitorLocation.longitude != null && monitorLocation.latitude != null ?
				true:false;			
		}
		
		if (log) {			
			LogLocation logLocation = (LogLocation)logLocationTable.createEntity();
								
			logLocation.setSecsElapsed( (int)secsElapsed );
			logLocation.setSessionId( session.getSessionId() );
			logLocation.setLatitude( monitorLocation.latitude );
			logLocation.setLongitude( monitorLocation.longitude );
			logLocation.setAltitude( monitorLocation.altitude );
			logLocation.setSpeed( monitorLocation.speed );
			logLocation.setDirection( monitorLocation.direction );
			logLocation.setHorizontalAccuracy( monitorLocation.horizontalAccuracy );
			logLocation.setVerticalAccuracy( monitorLocation.verticalAccuracy );								
			logLocation.setDistance( distance );
			logLocation.setProvider( monitorLocation.provider );
			logLocation.setEnabledProviders( monitorLocation.enabledProviders  );
			
			logLocationTable.cacheEntry(logLocation);
			logLocationTable.prepare(logLocation);									
			
			// lastLocation is created lazily and then overwritten in place.
			if (lastLocation == null)
				lastLocation = new LocationFix();
			
			lastLocation.copyFrom(monitorLocation);
		}
	}

	/** Logs IP traffic snapshot as it was when called.
	 * @param logIpTable
	 * @param secsElapsed
	 * @param secsDelta
	 */
	protected final void logIpTraffic(DataAccess logIpTable, long secsElapsed, long secsDelta) {		
		// Writes one IP row with the monitor's totals and maximums as in logIp, plus app and
		// active traffic. Long totals are cast to int.
		LogIp logIp = (LogIp)logIpTable.createEntity();
				
		logIp.setSecsElapsed( (int)secsElapsed );
		logIp.setSecsDelta( (int)secsDelta );		
		logIp.setSessionId( session.getSessionId() );		
		logIp.setTotalTrafficUp( (int)nxCore.monitor.state.trafficUp );
		logIp.setTotalTrafficDown( (int)nxCore.monitor.state.trafficDown );		
		logIp.setMaxTrafficUp( nxCore.monitor.state.maxTrafficUp );
		logIp.setMaxTrafficDown( nxCore.monitor.state.maxTrafficDown );
		logIp.setAppTrafficUp( (int)nxCore.monitor.state.appTrafficUp );
		logIp.setAppTrafficDown( (int)nxCore.monitor.state.appTrafficDown );
		logIp.setActiveTrafficUp( nxCore.monitor.state.activeTrafficUp );
		logIp.setActiveTrafficDown( nxCore.monitor.state.activeTrafficDown );
				
		logIpTable.cacheEntry(logIp);
		logIpTable.prepare(logIp);
	}

	/** Logs system snapshot as it was now.
	 * @param logSystemTable
	 * @param secsElapsed
	 */
	protected final void logPassiveSystem(DataAccess logSystemTable, long secsElapsed, long secsDelta, long secsPrevious) {
		// A positive secsPrevious first writes a system row holding only timing, at secsElapsed -
		// secsDelta with delta secsPrevious, and logs the gap length. logSystem then writes the
		// current readings.
		if (secsPrevious > 0) {
			nxCore.config.logger.log("(Foreground) logPassiveSystem, secs screen off: " + secsPrevious);
			LogSystem logSystem = (LogSystem)logSystemTable.createEntity();
				
			logSystem.setSecsElapsed( (int)(secsElapsed - secsDelta) );
			logSystem.setSecsDelta( (int)secsPrevious );
			logSystem.setSessionId( session.getSessionId() );
				
			logSystemTable.cacheEntry(logSystem);
				
			logSystemTable.prepare(logSystem);			
		}

		logSystem(logSystemTable, secsElapsed, secsDelta);		
	}
	
	/** Updates traffic summaries according to the secs given.
	 * @param logLocationSummariesTable
	 * @param secs
	 */
	protected final void updateTrafficSummaries(DataAccess logLocationSummariesTable, long secs) {
		// Adds one signal sample and the traffic of the last secs seconds to three tile rows (grid
		// 1000, 8000 and 64000) of the location summary table. It requires a fix with coordinates,
		// a provider other than none and accuracy no worse than 200, plus a signal reading, a
		// session, mcc and mnc.
		LocationFix location = nxCore.monitor.state.location;
		if (
				location.latitude != null && 
				location.longitude != null && 
				location.provider != LocationProvider.none && 
				!(location.horizontalAccuracy > 200)
		) {						
			NetworkGeneration networkGeneration = NetworkGeneration.fromNetworkType(nxCore.monitor.state.network.dataTechnologyDownlink);			
			MobileGeneration mobileGeneration = nxCore.monitor.state.network.generation;
						
			// At least one of rxLevel, rscp or rsrp must be present. Without mcc and mnc the key
			// could not name the operator, so nothing is written.
			if (
					(nxCore.monitor.state.rxLevel != null || nxCore.monitor.state.rscp != null || nxCore.monitor.state.rsrp != null) &&
					this.session != null &&
					nxCore.monitor.state.network.mcc != null && 
					nxCore.monitor.state.network.mnc != null
			) {
				nxCore.database.sessions.put(session, session);
				final int part = session.getPartCount();
				
				final long secsDown = nxCore.monitor.state.trafficDown;
				final long secsUp = nxCore.monitor.state.trafficUp;
				Client client = null;
				
				client = nxCore.persistence.persistenceDao.getCurrentClient();
				
				// activityThreshold stays Integer.MAX_VALUE without a current client, so no
				// interval counts as activity. With a threshold of 64000 bps it becomes 8000 bytes
				// per second.
				int activityThreshold = Integer.MAX_VALUE;
				if (client != null) {
					Config config = nxCore.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
					int minDownload = config.getActivityIpDownloadThreshold();
					activityThreshold = minDownload/8; // Convert bps to bytes per secs (1 byte = 8 bits)
				}
				
				// Tile coordinates come from GeoTile's x and y and are then floored to each grid
				// size with the same negative-value adjustment as countLocatedEvent.
				GeoTile gridPoint = new GeoTile(location.latitude, location.longitude);
				int latusFine = gridPoint.getX();
				int longusFine = gridPoint.getY();
				int latusCoarse;
				int longusCoarse;				
				
				final int grids[] = new int[] { 1000, 8000, 64000 };	
				
				String nowDate = nxCore.utilities.dateFormat.format( new Date(System.currentTimeMillis()) );
				for (final int grid : grids) {
					latusCoarse = (latusFine >= 0 ? latusFine : latusFine - grid + 1);
					longusCoarse = (longusFine >= 0 ? longusFine : longusFine - grid + 1);
					latusCoarse /= grid;
					longusCoarse /= grid;
					latusCoarse *= grid;
					longusCoarse *= grid;
										
					// The key format matches countLocatedEvent's, so traffic and event counts for
					// the same tile, day, operator and part end up in the same row.
					String key = 
							nowDate + "/" + 
							nxCore.monitor.state.network.mcc + "/" + 
							nxCore.monitor.state.network.mnc + "/" + 
							grid + "/" + 
							latusCoarse + "/" + 
							longusCoarse + "/" + 
							part;
										
					LogLocationSummary logLocationSummary = (LogLocationSummary)logLocationSummariesTable.findById(key);
					if (logLocationSummary == null) {
						logLocationSummary = (LogLocationSummary)logLocationSummariesTable.createEntity();
						logLocationSummary.setKey(key);
						logLocationSummary.setPart(part);
					}					
					
					// Only one technology is sampled per call, in the order rxLevel, then rscp,
					// then rsrp. For example, rscp -95 is clamped within -120..-37, negated to 95,
					// and adds 95 to the dB total and signalDbToLinearTable[95] ≈ 3.16e8 to the
					// linear total.
					if (nxCore.monitor.state.rxLevel != null) {
						long updateRxLev = (long)nxCore.monitor.state.rxLevel;
						if (updateRxLev > -37)
							updateRxLev = -37;
						if (updateRxLev < -120)
							updateRxLev = -120;
						updateRxLev = -updateRxLev;
						
						long updateRxLevLin = signalDbToLinearTable[(int) (updateRxLev)];

						logLocationSummary.setSec2g( valueOrZero(logLocationSummary.getSec2g()) + 1);
						logLocationSummary.setTotalRxLevDb( updateRxLev + valueOrZero(logLocationSummary.getTotalRxLevDb()) );
						logLocationSummary.setTotalRxLevLinear( valueOrZero(logLocationSummary.getTotalRxLevLinear()) + updateRxLevLin);
					} else if (nxCore.monitor.state.rscp != null) {
						long updateRscp = (long)nxCore.monitor.state.rscp;
						if (updateRscp > -37)
							updateRscp = -37;
						if (updateRscp < -120)
							updateRscp = -120;
						updateRscp = -updateRscp;						

						long updateRscpLin = signalDbToLinearTable[(int) (updateRscp)];
						
						// ecio is included only in the NxDroidPlus edition with radioInfo present.
						// It is negated, a positive reading becomes index 0, and the linear value
						// and its own sample count are accumulated.
						if (NxCore.mode == Edition.NxDroidPlus && nxCore.monitor.state.radioInfo != null) {
							Integer ecio = nxCore.monitor.state.radioInfo.ecio;
							if (ecio != null) { 
								ecio = -ecio;
								if (ecio < 0) ecio = 0;
								logLocationSummary.setSec3gEcIo( valueOrZero(logLocationSummary.getSec3gEcIo()) + 1);							
								logLocationSummary.setTotalEcIoLinear( ratioToLinearTable[ecio] + valueOrZero(logLocationSummary.getTotalEcIoLinear()) );
							}
						}
																		
						logLocationSummary.setSec3g( valueOrZero(logLocationSummary.getSec3g()) + 1);
						logLocationSummary.setTotalRscpDb( updateRscp + valueOrZero(logLocationSummary.getTotalRscpDb()) );
						logLocationSummary.setTotalRscpLinear( valueOrZero(logLocationSummary.getTotalRscpLinear()) + updateRscpLin);
					} else if (nxCore.monitor.state.rsrp != null){
						long updateRsrp = (long)nxCore.monitor.state.rsrp;
						if (updateRsrp > -37)
							updateRsrp = -37;
						if (updateRsrp < -120)
							updateRsrp = -120;
						updateRsrp = -updateRsrp;
						long updateRsrpLin = signalDbToLinearTable[(int) (updateRsrp)];
						
						// rsrq gets the same treatment: it is negated, floored at 0, looked up in
						// ratioToLinearTable, and counted separately from rsrp samples.
						Integer rsrq = nxCore.monitor.state.rsrq;
						if (rsrq != null) {
							rsrq = -rsrq;
							if (rsrq < 0) rsrq = 0;
							logLocationSummary.setSec4gRsrq( valueOrZero(logLocationSummary.getSec4gRsrq()) + 1);							
							logLocationSummary.setTotalRsrqLinear( ratioToLinearTable[rsrq] + valueOrZero(logLocationSummary.getTotalRsrqLinear()) );
						}
																												
						logLocationSummary.setSec4g( valueOrZero(logLocationSummary.getSec4g()) + 1);
						logLocationSummary.setTotalRsrpDb( updateRsrp + valueOrZero(logLocationSummary.getTotalRsrpDb()) );
						logLocationSummary.setTotalRsrpLinear( valueOrZero(logLocationSummary.getTotalRsrpLinear()) + updateRsrpLin);						
					}
										
					// Traffic is attributed to the generation the network reports. It counts only
					// on a cellular data connection that moved some bytes, and adds secs to the
					// traffic seconds and the byte totals.
					if (mobileGeneration == MobileGeneration._2g) {	
						if (networkGeneration != NetworkGeneration.Wifi && networkGeneration != NetworkGeneration.None && 
							(secsDown > 0 || secsUp > 0)) {
							logLocationSummary.setSec2gTraffic( (int)(valueOrZero(logLocationSummary.getSec2gTraffic()) + secs));
							logLocationSummary.setIpDown2g( valueOrZero(logLocationSummary.getIpDown2g()) + secsDown );
							logLocationSummary.setIpUp2g( valueOrZero(logLocationSummary.getIpUp2g()) + secsUp );
							
							// Average download rate in bytes per second over the interval. For
							// example, 50000 bytes over 5 s gives 10000, which exceeds an 8000
							// threshold, so the interval also counts toward the activity seconds
							// and bytes.
							double avgBps = (double)secsDown/(double)secs;
							
							if (avgBps > activityThreshold) { 
								logLocationSummary.setSec2gTrafficActivity( (int)(valueOrZero(logLocationSummary.getSec2gTrafficActivity()) + secs) );
								logLocationSummary.setTotal2gTrafficDownActivity( valueOrZero(logLocationSummary.getTotal2gTrafficDownActivity()) + secsDown );
							}
						}
					} else if (mobileGeneration == MobileGeneration._3g) {										
						if (networkGeneration != NetworkGeneration.Wifi && networkGeneration != NetworkGeneration.None &&
							(secsDown > 0 || secsUp > 0)) {
							logLocationSummary.setSec3gTraffic( (int)(valueOrZero(logLocationSummary.getSec3gTraffic()) + secs) );
							logLocationSummary.setIpDown3g( valueOrZero(logLocationSummary.getIpDown3g()) + secsDown );
							logLocationSummary.setIpUp3g( valueOrZero(logLocationSummary.getIpUp3g()) + secsUp );
							
							double avgBps = (double)secsDown/(double)secs;
							
							if (avgBps > activityThreshold) {
								logLocationSummary.setSec3gTrafficActivity( (int)(valueOrZero(logLocationSummary.getSec3gTrafficActivity()) + secs) );
								logLocationSummary.setTotal3gTrafficDownActivity( valueOrZero(logLocationSummary.getTotal3gTrafficDownActivity()) + secsDown );
							}
						}
					} else if (mobileGeneration == MobileGeneration._4g) {										
						if (networkGeneration != NetworkGeneration.Wifi && networkGeneration != NetworkGeneration.None &&
							(secsDown > 0 || secsUp > 0)) {
							logLocationSummary.setSec4gTraffic( (int)(valueOrZero(logLocationSummary.getSec4gTraffic()) + secs) );
							logLocationSummary.setIpDown4g( valueOrZero(logLocationSummary.getIpDown4g()) + secsDown );
							logLocationSummary.setIpUp4g( valueOrZero(logLocationSummary.getIpUp4g()) + secsUp );
							
							double avgBps = (double)secsDown/(double)secs;
							
							if (avgBps > activityThreshold) {
								logLocationSummary.setSec4gTrafficActivity( (int)(valueOrZero(logLocationSummary.getSec4gTrafficActivity()) + secs) );
								logLocationSummary.setTotal4gTrafficDownActivity( valueOrZero(logLocationSummary.getTotal4gTrafficDownActivity()) + secsDown );
							}
						}
					}
	
					logLocationSummariesTable.cacheEntry(logLocationSummary);
				}
			}
		}
	}

	/**
	 * Logs the layer 3 info entries of the current radio info
	 * @param logL3InfoTable
	 * @param secsElapsed
	 */
	protected final void logL3Info(DataAccess logL3InfoTable, long secsElapsed) {		
		// Writes one layer-3 row per entry in radioInfo's eventData list, all tagged with the
		// current elapsed second. Nothing is written while radioInfo is null.
		if (nxCore.monitor.state.radioInfo != null) {
			List l3Info = nxCore.monitor.state.radioInfo.eventData;
			int sessionId = session.getSessionId();
			for (EventData data : (List<EventData>)l3Info) {			
				LogL3Info logL3Info = (LogL3Info)logL3InfoTable.createEntity();
									
				// Key is secsElapsed × 1,000,000 plus the entry's end time. For example, second 7
				// with end time 1234 gives 7001234.
				logL3Info.setKey( secsElapsed * 1000000 + data.endTime);				
				logL3Info.setSecsElapsed( (int)secsElapsed );
				logL3Info.setSessionId( sessionId );
				logL3Info.setMessageTimestamp( data.startTime );
				logL3Info.setInfoKey( data.type );
				logL3Info.setInfoValue( data.value );
				
				logL3InfoTable.cacheEntry(logL3Info);
				logL3InfoTable.prepare(logL3Info);
			}						
		}
	}
}
