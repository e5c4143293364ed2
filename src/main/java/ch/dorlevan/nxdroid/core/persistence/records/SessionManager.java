/*
 * Keeps the per-install records of logging sessions, their parts and upload packets, and moves
 * each session through the Logging, WaitingFlush and Flushed states. startSession creates a
 * session with part 1. splitSessionPart and expireSessionPart close the open part and open the
 * next one. finish, markFlushed, flushParts and flushEarlierSessions later mark sessions and parts
 * as flushed. Queries such as nextSession, pendingSession and findLoggingSession choose which
 * session to log into or send next. Writes go through the shared database repositories while its
 * monitor is held, and one calendar set to the client's server time zone decides day and hour
 * boundaries.
 */
package ch.dorlevan.nxdroid.core.persistence.records;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ClientStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.persistence.entities.Session.SessionStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.SessionPart;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.nxdroid.core.types.SessionEvent;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.persistence.cache.CachedRepository;
import ch.dorlevan.util.StringUtils;
import ch.dorlevan.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every method here that holds both locks takes this object's monitor first and the database
 * monitor second. A new method that locks in the reverse order could deadlock against these.
 */
public final class SessionManager {
	/**
	 * The core singleton is read once, when the manager is built. All repositories, stores and
	 * logs are reached through it.
	 */
	private NxCore core = NxCore.getInstance();
	/**
	 * Shared scratch calendar. Every method that sets or reads it is synchronized on this object,
	 * so callers cannot see each other's time zone or time. Any new use must keep that rule.
	 */
	private GregorianCalendar calendar = new GregorianCalendar();
	
	/**
	 * One-shot switches set from outside. forceSessionExpire stays set until
	 * setForceSessionExpire(false). forcePartExpire is cleared by the first expireSessionPart call
	 * that acts on it.
	 */
	private boolean forceSessionExpire = false;
	private boolean forcePartExpire = false;	
	
	/**
	 * Calls this before each calendar calculation so that hour and day fields follow the client's
	 * current server offset.
	 */
	private synchronized void refreshTimezone() {
		Client client = this.core.persistence.persistenceDao.getCurrentClient();
		this.applyTimezone(client);		
	}
	
	/**
	 * True once the current wall-clock millisecond count is at least the value from
	 * NxSettings.getRandomSendSeconds(). nextSession and findPassiveSessionToExpire use it to hold
	 * back results until that point.
	 */
	private static boolean isPastDayBoundary() 
	{
		return System.currentTimeMillis() >= NxSettings.getRandomSendSeconds();		
	}
	
	/**
	 * A null client leaves the calendar's previous time zone in place, which is the JVM default
	 * until a client is first seen.
	 */
	private synchronized void applyTimezone(Client client) {
		if (client != null) {
			TimeZone timeZone = TimeUtils.timeZoneFor(client.getServerTimezoneOffset()); 
			this.calendar.setTimeZone(timeZone);
		}
	}
	
	/**
	 * Builds install id plus session id criteria, then applies disable() and setKey(1) before the
	 * query. Only the first returned row is used. It is resolved through getEntry and returned, or
	 * null is returned when no part matches. splitSessionPart and finish treat this row as the
	 * open part, and splitSessionPart checks its partId against the session's partCount.
	 */
	private SessionPart getLastSessionPart(Session sessionEntity) {
		WhereClause where = new WhereClause();
		Criterion crit = this.core.database.sessionParts.createCriterion();
		where.addAnd(crit.equalTo(SessionPart.INSTALL_ID, sessionEntity.getInstallId()));
		where.addAnd(crit.equalTo(SessionPart.SESSION_ID, sessionEntity.getSessionId()));
		
		where.disable();
		
		where.setKey(1);
		
		List<SessionPart> sessionParts = this.core.database.sessionParts.findAll(where);
	
		SessionPart lastPart = null;
		
		if (sessionParts.size() > 0) {
			SessionPart ref = sessionParts.get(0);
			lastPart = this.core.database.sessionParts.getEntry(ref);
		}
		
		return lastPart;
	}	

	
	/**
	 * Builds a new WaitingUpload packet but does not cache or save it. The caller hands it to
	 * markFlushed or flushParts, which cache it. The begin and end timestamps are stored as
	 * decimal strings, and phoneTest is stored as the zip path.
	 */
	public final LogPacket createLogPacket(Session sessionEntity, int packetId, String phoneTest, long beginTimestamp, long endTimestamp) {
		LogPacket logPacket = this.core.database.logPackets.createEntity();
		
		logPacket.setInstallId(sessionEntity.getInstallId());
		logPacket.setStatus(LogPacket.Status.WaitingUpload);
		logPacket.setPacketId(packetId);  
		logPacket.setSessionId(sessionEntity.getSessionId());  
		logPacket.setLicense(sessionEntity.getLicense());  
		logPacket.setSessionTrigger(sessionEntity.getSessionTrigger());
		logPacket.setZipPath(phoneTest);
		logPacket.setBeginTimestamp(String.valueOf(beginTimestamp));
		logPacket.setEndTimestamp(String.valueOf(endTimestamp));
		// getOrCreateConfig is used so that an install with no config yet still yields a profile
		// URL to copy onto the packet.
		String userProfileUrl = this.core.persistence.settingsStore.getOrCreateConfig(sessionEntity.getInstallId()).getUserProfileUrl();		
		logPacket.setUserProfile(userProfileUrl);
		return logPacket;
	}		
	
	/**
	 * Holds this monitor and then the database monitor, because isSessionExpired uses the shared
	 * calendar. Returns null when no unexpired passive logging session exists.
	 */
	public synchronized final Session findLoggingSession() {
		synchronized (this.core.database) {
			
			Client client = this.core.persistence.persistenceDao.getCurrentClient();
			// The client must be Registered. Otherwise the call fails at once, before any query or
			// white-list load.
			if (client == null || client.getStatus() != ClientStatus.Registered) {
				throw new IllegalStateException("Client not ready");				
			}					
						
			// Return the first passive logging session that has not expired yet
			Session expectedLoggingSession = this.core.database.sessions.createEntity();

			expectedLoggingSession.setInstallId(client.getInstallId());
			expectedLoggingSession.setSessionTrigger(Status.Passive);
			expectedLoggingSession.setStatus(SessionStatus.Logging);
			expectedLoggingSession.setInvalidated(false);

			// The probe entity works as a query by example: install id, Passive trigger, Logging
			// status and not invalidated.
			List<Session> sessions = this.core.database.sessions.findRelated(expectedLoggingSession);

			// Stops at the first session that isSessionExpired rejects as expired. Each session
			// checked before it that is expired also gets its part trigger set to Scheduled by
			// that check.
			Session lastActive = null;
			for (Session session: sessions) {
				if (!this.isSessionExpired(session)) {
					lastActive = this.core.database.sessions.getEntry(session);
					break;
				}
			}
			// Every listed session is passed to prepare after the scan, including the one
			// returned, the same as in the other finders here.
			for (Session session: sessions) {
				this.core.database.sessions.prepare(session);
			}
			
			// Loads the operator white list for this install on every lookup, whether or not a
			// session was found.
			this.core.persistence.operatorWhiteListCache.loadWhiteList(client.getInstallId());
			return lastActive;
		}
	}	
	
	/**
	 * Returns null without creating anything when there is no current client. sessionDbId is
	 * stored unchanged as the session's dbId.
	 */
	public synchronized final Session startSession(int sessionDbId, License2 license, Status sessionTrigger, boolean onlyCallTask) {
		Session session = null;
		
		synchronized (this.core.database) {				

			Client client = this.core.persistence.persistenceDao.getCurrentClient();
			if (client != null) {				
			session = this.core.database.sessions.createEntity();
	        session.setInstallId(client.getInstallId());							
	        // The id comes from the client's counter. The counter is increased and flushed below,
	        // so two calls never reuse a session id while the database lock is held.
	        session.setSessionId(client.getNextSessionId());							
	        session.setStatus(SessionStatus.Logging);							
	        
	        session.setLicense(license);							
	        session.setSessionTrigger(sessionTrigger);							
	        session.setInvalidated(false);
	        session.setTries(0);				
	        session.setDbId(sessionDbId);
	        
	        // partCount starts at 1 to match part 1 created below. splitSessionPart refuses to
	        // split when the two differ.
	        session.setPartCount(1);
	        session.setOnlyCallTask(onlyCallTask);			
	        session.setPowerOnDetected(false);
	        session.setNxDroidVersion(NxCore.getVersionPrefix());
	
	        // Truncates to whole seconds: a clock of 12345 ms gives "12000". Later code adds part
	        // offsets in seconds to this value.
	        String timestamp = String.valueOf((System.currentTimeMillis() / 1000) * 1000);
	        session.setDailyTimestamp(timestamp);
	        session.setUserProfile(this.core.persistence.settingsStore.getOrCreateConfig(client.getInstallId()).getUserProfile());
	
	        // We need to update the session ID for the test identifier
	        client.setNextessionId(client.getNextSessionId() + 1);
			// The changed client is cached and flushed before the session is cached, so the
			// counter increase is persisted even if later steps fail.
			this.core.database.clients.cacheEntry(client);
			CachedRepository cachedClients = (CachedRepository) this.core.database.clients;				
			cachedClients.flushIfNeeded();
	        
			this.core.database.sessions.cacheEntry(session);
	        
			// Begin primary session part
	        SessionPart part = this.core.database.sessionParts.createEntity();
	        
	        part.setInstallId(session.getInstallId());
			part.setSessionId(session.getSessionId());
			// The first part starts at second 0 relative to the daily timestamp. Its status is
			// copied from the session, which is Logging at this point, and its trigger starts as
			// Unknown so that updatePartTrigger can set it later.
			part.setPartId(1);
			part.setStartSec(0);
			part.setStatus(session.getStatus());
			part.setPartTrigger(NotificationReason.Unknown);
			
			this.core.database.sessionParts.cacheEntry(part);
			}
				
		}
		return session;		
	} 	
	
	/**
	 * Picks the waiting-flush, non-invalidated session with the smallest session id among
	 * Onebutton, Scheduled and Manual triggers. For matching ids 7, 3 and 5 it returns 3. Returns
	 * null when nothing matches.
	 */
	public final Session pendingSession(Client client) {		
		WhereClause where = new WhereClause();
		
		Session oldest = null;
				
		Criterion crit = this.core.database.sessions.createCriterion();
		where.addAnd(crit.equalTo(Session.INSTALL_ID, client.getInstallId()));
		where.addAnd(crit.equalTo(Session.STATUS, SessionStatus.toCode(SessionStatus.WaitingFlush)));
		where.addAnd(crit.equalTo(Session.INVALIDATED, false));
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Onebutton)));
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Scheduled)));
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Manual)));
		
		where.enable();
		
		List <Session> expectedSessions = this.core.database.sessions.findAll(where);
		
		for (Iterator<Session> it = expectedSessions.iterator(); it.hasNext();) {
			Session aux = it.next();

			// Only a strictly smaller id replaces the current choice, so for equal ids the first
			// one in the list is kept. Each new choice is resolved through getEntry.
			if ((oldest == null) || (oldest.getSessionId() > aux.getSessionId())) {
				oldest = this.core.database.sessions.getEntry(aux);				
			}
			this.core.database.sessions.prepare(aux);
		}					
				
		return oldest;
	}	

	/**
	 * Chooses the next passive or feedback session to send. It looks at an expired Logging session
	 * and the first WaitingFlush session, and both are subject to the day-boundary check unless
	 * dailyPartAngular is true.
	 */
	public final Session nextSession(Client client, boolean dailyPartAngular) {
		Session mostOldestExpected = null;
		
		WhereClause where = new WhereClause();				
				
		Criterion crit = this.core.database.sessions.createCriterion();

		// There exists an expired session...
		where.addAnd(crit.equalTo(Session.INSTALL_ID, client.getInstallId()));
		where.addAnd(crit.equalTo(Session.STATUS, SessionStatus.toCode(SessionStatus.Logging)));
		where.addAnd(crit.equalTo(Session.INVALIDATED, false));
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Passive)));						
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Feedback)));
		
		where.enable();

		// Expiry here is decided by logStore.isSessionExpired, not by this class's
		// isSessionExpired. Sessions without a daily timestamp are skipped.
		List <Session> expectedExpired = this.core.database.sessions.findAll(where);		
		
		// Takes the first qualifying session in result order, not the one with the lowest id.
		for (Iterator<Session> it = expectedExpired.iterator(); it.hasNext();) {
			Session aux = it.next();

			if (	(aux.getDailyTimestamp() != null) && 
					(this.core.persistence.logStore.isSessionExpired(aux)) &&
					(SessionManager.isPastDayBoundary() || dailyPartAngular))
			{				
				mostOldestExpected = this.core.database.sessions.getEntry(aux);				
				break;					
			}
		}
		
		// All candidates are prepared after the scan, whichever one was chosen.
		for (Iterator<Session> it = expectedExpired.iterator(); it.hasNext();) {
			Session aux = it.next();
			this.core.database.sessions.prepare(aux);
		}			
		
		
		// Sessions already waiting to be flushed
        
		Session mostOldestFlush = null;
		
		where = new WhereClause();
	
		crit = this.core.database.sessions.createCriterion();
        
		where.addAnd(crit.equalTo(Session.INSTALL_ID, client.getInstallId()));
		where.addAnd(crit.equalTo(Session.STATUS, SessionStatus.toCode(SessionStatus.WaitingFlush)));						
		where.addAnd(crit.equalTo(Session.INVALIDATED, false));
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Passive)));						
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Feedback)));
		
		where.enable();

		// Second query with the same shape, for WaitingFlush sessions.
		List <Session> expectedUnexpired = this.core.database.sessions.findAll(where);			

		// Only the first waiting-flush row is considered. Its id is not compared with the other
		// rows.
		if (expectedUnexpired.size() > 0) {
			Session aux = expectedUnexpired.get(0);
			if (	SessionManager.isPastDayBoundary() || dailyPartAngular)
			{				
				mostOldestFlush = this.core.database.sessions.getEntry(aux);				
			}						
		}			

		for (Iterator<Session> it = expectedUnexpired.iterator(); it.hasNext();) {
			Session aux = it.next();

			this.core.database.sessions.prepare(aux);				
		}	

        // Prefer the expired session when it is older
		if (mostOldestExpected != null) {
			// For example, an expired session 4 and a flush candidate 6 give 4. Candidate 6 with
			// expired 9 gives 6, and when only one exists that one is returned.
			if (mostOldestFlush == null)
				mostOldestFlush = mostOldestExpected;
			else if (mostOldestExpected.getSessionId() < mostOldestFlush.getSessionId())
				mostOldestFlush = mostOldestExpected;
		}

		return mostOldestFlush;
	}
	

	/**
	 * Returns the raw repository list of Flushed test-triggered sessions (Onebutton, Manual,
	 * Scheduled) for the install.
	 */
	public final List getFlushedSessions(String installId) {
		WhereClause where = new WhereClause();
		
		Criterion crit = this.core.database.sessions.createCriterion();
		where.addAnd(crit.equalTo(Session.INSTALL_ID, installId));
		where.addAnd(crit.equalTo(Session.STATUS, SessionStatus.toCode(SessionStatus.Flushed)));
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Onebutton)));
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Manual)));
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Scheduled)));		
		
		where.enable();
		
		return this.core.database.sessions.findAll(where);				
	}
	
	/**
	 * The packets are cached, the client's next packet id is moved past the largest one, the
	 * session is set to Flushed, and every part in parts is set to Flushed, all under one database
	 * lock.
	 */
	public final void markFlushed(Client client, Session sessions, List parts, List logPackets) {
		synchronized (this.core.database) {									

			// -1 marks an empty packet list. In that case the client is left untouched. For
			// packets 3, 7 and 5 the next packet id becomes 8.
			int maxPacketId = -1;			
			for (Iterator<LogPacket> it = logPackets.iterator(); it.hasNext();) {
				LogPacket packet = it.next();
				
				this.core.database.logPackets.cacheEntry(packet);
				int packetId = packet.getPacketId();
				if (packetId > maxPacketId)
					maxPacketId = packetId;
			}
			if (maxPacketId != -1) {
				// The client is put into the repository before it is changed. discard
				// and splitSessionPart follow the same order.
				this.core.database.clients.put(client, client);
				
				client.setNextPacketId(maxPacketId + 1);
				this.core.database.clients.cacheEntry(client);
				
				CachedRepository cachedClients = (CachedRepository) this.core.database.clients;				
				cachedClients.flushIfNeeded();				
			}
			
			// The session is reloaded by id so that the status change lands on the stored entity,
			// not on the caller's copy.
			Session flushedSession = this.core.database.sessions.findById(sessions);
			
			flushedSession.setStatus(SessionStatus.Flushed);
			this.core.database.sessions.cacheEntry(flushedSession);			

			for (Iterator<SessionPart> it = parts.iterator(); it.hasNext();) {
				SessionPart part = it.next();
				
				part.setStatus(SessionStatus.Flushed);
				this.core.database.sessionParts.cacheEntry(part);									
			}
			
		}			
	}
	
    /**
     * Uses two passes with the same rule, one over WaitingFlush sessions and one over Logging
     * sessions. For a packet of session 10, a session 8 with the same trigger becomes Flushed,
     * while session 12 or a session 8 with another trigger is left alone.
     */
    public final void flushEarlierSessions(LogPacket logPacket) 	{
		// Sessions older than the packet's session with the same trigger are marked as flushed
		synchronized (this.core.database) {
			
			// The comparison is strict, so the packet's own session is never changed here.
			int sessionId = logPacket.getSessionId();
			
			Session session = this.core.database.sessions.createEntity();
		    session.setInstallId(logPacket.getInstallId());									
	        session.setStatus(SessionStatus.WaitingFlush);		           
			// The probe matches only install id and status, so sessions of every trigger and
			// invalidation state are listed and then filtered in the loop.
			List <Session> zwaits = this.core.database.sessions.findRelated(session);
			for (Iterator<Session> it = zwaits.iterator(); it.hasNext();) {

				Session aux = it.next();

	            // Calls equals on the packet's trigger, so the packet must carry a non-null
	            // session trigger.
	            if (	(aux.getSessionId() < sessionId) &&
	            		(logPacket.getSessionTrigger().equals(aux.getSessionTrigger())) ) {

		            aux.setStatus(SessionStatus.Flushed);
		            this.core.database.sessions.cacheEntry(aux);					
		            
	            } 								
				this.core.database.sessions.prepare(aux);					
			}	
			// The probe entities are prepared too, after the sessions they found.
			this.core.database.sessions.prepare(session);					
			
			Session loggingProbe = this.core.database.sessions.createEntity();
			loggingProbe.setInstallId(logPacket.getInstallId());									
			loggingProbe.setStatus(SessionStatus.Logging);		           
			List <Session> zlogs = this.core.database.sessions.findRelated(loggingProbe);
			for (Iterator<Session> it = zlogs.iterator(); it.hasNext();) {

				Session aux = it.next();

	            if (	(aux.getSessionId() < sessionId) &&
	            		(logPacket.getSessionTrigger().equals(aux.getSessionTrigger())) ) {

		            aux.setStatus(SessionStatus.Flushed);
		            this.core.database.sessions.cacheEntry(aux);					
		            
	            } 								
				this.core.database.sessions.prepare(aux);					
			}		
			this.core.database.sessions.prepare(loggingProbe);			
		}

	}	    	
	
	/**
	 * Like markFlushed, but without packets or parts: only the stored session's status changes.
	 */
	public final void markSessionFlushed(Session session) {
		synchronized (this.core.database) {
			
			Session flushedSession = this.core.database.sessions.findById(session);			
			flushedSession.setStatus(SessionStatus.Flushed);
			this.core.database.sessions.cacheEntry(flushedSession);
			
			this.core.database.sessions.prepare(flushedSession);
			
		}			
	}
	
	/**
	 * The tracker's process traffic is logged before the database lock is taken. Throws
	 * IllegalStateException when there is no part, or when partCount differs from the last part's
	 * id.
	 */
	public final void splitSessionPart(Session session, int timestampSec) {	
		
		// Traffic is logged before the database lock is taken, and only when a runtime with a
		// session tracker exists.
		if (this.core.runtime != null && this.core.runtime.sessionTracker != null)
			this.core.runtime.sessionTracker.logProcessTraffic(false);
			
		synchronized (this.core.database) {
			
			// The session is put into the repository before partCount is changed, the same order
			// as in markFlushed and discard.
			this.core.database.sessions.put(session, session);
						
		    SessionPart lastDailyPart = getLastSessionPart(session);

			// Neither exception changes anything, because both checks run before any entity is
			// modified.
			if (lastDailyPart == null)
				throw new IllegalStateException("Cannot obtain last session part");
			else 
			if (session.getPartCount() != lastDailyPart.getPartId())
				throw new IllegalStateException("Session part count does not match");
			else {
			
				// Mark end of last session part	
			    lastDailyPart.setEndSec(timestampSec);
			    // The closed part becomes WaitingFlush, so getValidSessionParts will return it for
			    // upload.
			    lastDailyPart.setStatus(SessionStatus.WaitingFlush);
			            
			    this.core.database.sessionParts.cacheEntry(lastDailyPart);
				
				// Create a new session part
	    		session.setPartCount(session.getPartCount() + 1);
	    		this.core.database.sessions.cacheEntry(session);
			    			
				SessionPart part = this.core.database.sessionParts.createEntity();
				
				part.setInstallId(session.getInstallId());
				part.setSessionId(session.getSessionId());
				// With partCount 2 and a split at second 3600: part 2 ends at 3600, part 3 starts
				// at 3601, and partCount becomes 3.
				part.setPartId(lastDailyPart.getPartId() + 1);
				part.setStartSec(timestampSec + 1);
				part.setStatus(SessionStatus.Logging);				
				
				this.core.database.sessionParts.cacheEntry(part);
			
				// Log
				this.core.config.debugLog.log(	StringUtils.format("Create new Session %d Part %d at second %d", part.getSessionId(), part.getPartId(), part.getStartSec()));
			}
			
		}
		
		// Log as part end						
		if ((this.core.runtime != null) && (this.core.runtime.logDatabase != null)) {
			// Runs after the database lock is released. The end and start events are one second
			// apart, matching the part bounds set above.
			this.core.persistence.sessionRecorder.recordSessionEvent(this.core.runtime.logDatabase, session, SessionEvent.PartEnd, timestampSec);
			this.core.persistence.sessionRecorder.recordSessionEvent(this.core.runtime.logDatabase, session, SessionEvent.PartStart, timestampSec + 1);							
		} else {
			this.core.config.debugLog.log("WARNING: Running QoE session DB manager not found!");
		}		
	}	

	/**
	 * Splits the open part of a passive session when the current time has entered a later interval
	 * of NxConfig.hoursPerPassivePart hours than the part's start, or when forcePartExpire is set.
	 * timestampSec is seconds since the session's daily timestamp.
	 */
	public synchronized final void expireSessionPart(Session session, long timestampSec) {
		
		// Only passive sessions are split into parts
		if (session.getSessionTrigger() == Status.Passive) {
			// Expects a timestamp string in milliseconds, as set by startSession.
			String dailyTimestamp = session.getDailyTimestamp();
			
			this.refreshTimezone();
									
			SessionPart lastPart = getLastSessionPart(session);

			if (lastPart == null)
				this.core.config.debugLog.log("WARNING: Cannot obtain last session part");
			else {
				// Wall time of the part's start: the daily timestamp plus the part's startSec in
				// milliseconds.
				Long begin = Long.parseLong(dailyTimestamp);
				begin += lastPart.getStartSec() * 1000;
				this.calendar.setTimeInMillis(begin);		
			
				boolean expire = false;
				
				// The hour is read in the client's server time zone, set by refreshTimezone above.
				int hourOfDay = this.calendar.get(java.util.Calendar.HOUR_OF_DAY);
				
				// The forced path skips the hour test and clears the flag, so it acts once only.
				if (this.forcePartExpire) {
					expire = true;
					
					this.core.config.debugLog.log("Force session part expire");
					
					// Parts that start in the day's last interval (hour at or past 24 -
					// hoursPerPassivePart) are not split here.
					this.forcePartExpire = false;
				} else
				if (hourOfDay < 24 - NxConfig.hoursPerPassivePart) {
					
					// Reuses the calendar for the current position, so hourOfDay still holds the
					// part's start hour.
					Long now = Long.parseLong(dailyTimestamp); 
					now += timestampSec * 1000;
					this.calendar.setTimeInMillis(now);		
					
					// Start hour of the next part interval after the part's start hour
					int begin_pre = (hourOfDay - hourOfDay % NxConfig.hoursPerPassivePart) + NxConfig.hoursPerPassivePart;
					// With 6-hour intervals, a part starting at hour 7 gives 7 - 1 + 6 = 12, so it
					// expires once the current hour is 12 or later.
					if (this.calendar.get(java.util.Calendar.HOUR_OF_DAY) >= begin_pre) {
						// Compares the wall clock with the time derived from timestampSec. Only a
						// gap above 1000 ms is logged, and it does not stop the split.
						long diff = System.currentTimeMillis() - now;						
						if (diff > 1e3) { 
							this.core.config.debugLog.log("Warning, part expired with a discrepancy of " + diff + " msecs between the wall time and the monotonic time");							
						}						

						expire = true;
					}										
				} 
				
				if (expire) {
					// The trigger is set before the split, so it is stored on the part being
					// closed. updatePartTrigger keeps the lowest id, so a lower existing trigger
					// is not overwritten.
					this.core.persistence.logStore.updatePartTrigger(session, NotificationReason.Scheduled);					

					// The cast drops the upper bits of any offset beyond the int range.
					this.splitSessionPart(session, (int) timestampSec);				
					
					// Logging only: exceptions during formatting are ignored so they cannot undo
					// the split. lastPart still refers to the part that was just closed.
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
						
						Date date1 = new Date(begin);
						Date date2 = new Date(Long.parseLong(dailyTimestamp) + 1000L * timestampSec);
						
						this.core.config.debugLog.log(StringUtils.format("Session %d Part %d expired: %s - %s", lastPart.getSessionId(), lastPart.getPartId(), sdf.format(date1), sdf.format(date2)));
						this.core.config.debugLog.log(StringUtils.format("SeverCalendar offset: %d secs", this.calendar.getTimeZone().getRawOffset() / 1000));
					} catch (Exception e) {
					}
				}				
			}				
			
		}
		
	}

	/**
	 * Keeps the part trigger with the lowest NotificationReason id. With a current id of 5, a new
	 * id of 2 replaces it and a new id of 7 is ignored. A null session does nothing.
	 */
	public final void updatePartTrigger(Session session, NotificationReason partTrigger) {
		synchronized (this.core.database) {
			
			if (session != null) {
				// The open part comes from logStore, not from this class's getLastSessionPart.
				SessionPart activePart = this.core.persistence.logStore.getLastSessionPart(session);

				if (activePart.getPartTrigger() == null || NotificationReason.toId(activePart.getPartTrigger()) > NotificationReason.toId(partTrigger)) {
					activePart.setPartTrigger(partTrigger);
					this.core.database.sessionParts.cacheEntry(activePart);
				}
			}			
		}
	}

	/**
	 * Loads the stored session by id and sets its last flush time.
	 */
	public final void setLastFlushTime(Session session, Long now) {
		synchronized (this.core.database) {
			
			Session flushedSession = this.core.database.sessions.findById(session);			
			flushedSession.setLastTimeFlushed(now);
			this.core.database.sessions.cacheEntry(flushedSession);
			
		}
	}
	
	/**
	 * Loads the stored session by id, sets both version strings, caches it and prepares it.
	 */
	public final void setVersions(Session session, String oldVersion, String newVersion) {
		synchronized (this.core.database) {
			
			Session flushedSession = this.core.database.sessions.findById(session);			
			flushedSession.setOldVersion(oldVersion);
			flushedSession.setNewVersion(newVersion);
			this.core.database.sessions.cacheEntry(flushedSession);
		
			this.core.database.sessions.prepare(flushedSession);
			
		}
	}
	
	/**
	 * Same load-change-cache-prepare sequence as setVersions, for the update-detected flag.
	 */
	public final void setUpdateVersionDetected(Session session, boolean detectedVersion) {
		synchronized (this.core.database) {
			
			Session flushedSession = this.core.database.sessions.findById(session);			
			flushedSession.setUpdateVersionDetected(detectedVersion);
			this.core.database.sessions.cacheEntry(flushedSession);
		
			this.core.database.sessions.prepare(flushedSession);
			
		}		
	}	
	
	/**
	 * While the flag is true, isSessionExpired reports every passive session that has a daily
	 * timestamp as expired.
	 */
	public synchronized final void setForceSessionExpire(boolean forced) {
		this.forceSessionExpire = forced;
	}

	/**
	 * Returns the first Logging passive or feedback session that has a daily timestamp and that
	 * logStore.isSessionExpired does not report as expired, and only after the day boundary.
	 * Otherwise it returns null.
	 */
	public final Session findPassiveSessionToExpire(Client client) {
		Session mostOldestExpired = null;
		
		// There exists an active session that has not expired yet ...
		WhereClause where = new WhereClause();
		
		Criterion crit = this.core.database.sessions.createCriterion();
		where.addAnd(crit.equalTo(Session.INSTALL_ID, client.getInstallId()));
		where.addAnd(crit.equalTo(Session.STATUS, SessionStatus.toCode(SessionStatus.Logging)));
		where.addAnd(crit.equalTo(Session.INVALIDATED, false));
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Passive)));						
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Feedback)));
		
		where.enable();

		List <Session> expectedExpired = this.core.database.sessions.findAll(where);		
		
		for (Iterator<Session> it = expectedExpired.iterator(); it.hasNext();) {
			Session aux = it.next();
			
			// Before the boundary no session can qualify, but the list is still queried and
			// prepared.
			if (	(aux.getDailyTimestamp() != null) && 
					!(this.core.persistence.logStore.isSessionExpired(aux)) &&
					SessionManager.isPastDayBoundary())
			{				
				mostOldestExpired = this.core.database.sessions.getEntry(aux);				
				break;					
			} 
		}	
		
		for (Iterator<Session> it = expectedExpired.iterator(); it.hasNext();) {
			Session aux = it.next();
			this.core.database.sessions.prepare(aux);
		}					
					
		return mostOldestExpired;
	}

	/**
	 * Returns the raw list of Flushed feedback and passive sessions for the install.
	 */
	public final List getFlushedPassiveSessions(String installId) {
		WhereClause where = new WhereClause();
		
		Criterion crit = this.core.database.sessions.createCriterion();
		where.addAnd(crit.equalTo(Session.INSTALL_ID, installId));
		where.addAnd(crit.equalTo(Session.STATUS, SessionStatus.toCode(SessionStatus.Flushed)));
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Feedback)));
		where.addOr(crit.equalTo(Session.SESSION_TRIGGER, Status.toCode(Status.Passive)));
		
		where.enable();
		
		return this.core.database.sessions.findAll(where);
	}


	/**
	 * Same packet handling as markFlushed, but the session's status is left as it is. Only the
	 * given parts become Flushed, which suits sending part of a session while it keeps logging.
	 */
	public final void flushParts(Client client, Session session, List parts, List logPackets) {
		synchronized (this.core.database) {									

			int maxPacketId = -1;			
			for (Iterator<LogPacket> it = logPackets.iterator(); it.hasNext();) {
				LogPacket packet = it.next();
				
				this.core.database.logPackets.cacheEntry(packet);
				int packetId = packet.getPacketId();
				if (packetId > maxPacketId)
					maxPacketId = packetId;
			}
			// The client is put before its next packet id changes. For packets 2 and 4 the next
			// packet id becomes 5.
			if (maxPacketId != -1) {
				this.core.database.clients.put(client, client);
				
				client.setNextPacketId(maxPacketId + 1);
				this.core.database.clients.cacheEntry(client);
				
				CachedRepository cachedClients = (CachedRepository) this.core.database.clients;				
				cachedClients.flushIfNeeded();				
			}
			
			for (Iterator<SessionPart> it = parts.iterator(); it.hasNext();) {
				SessionPart part = it.next();
				
				part.setStatus(SessionStatus.Flushed);
				this.core.database.sessionParts.cacheEntry(part);

				this.core.config.debugLog.log(StringUtils.format("flushPart: DB:%d, Session:%d, Part:%d, PartSecs:%d<->%d",
						session.getDbId(), part.getSessionId(), part.getPartId(), part.getStartSec(), part.getEndSec()));				
			}	
		}	
    
	}

	/**
	 * Decides, once logging ends, whether the session waits for upload or is marked Flushed at
	 * once, and then gives its open part the same status.
	 */
	public final void finish(Session session) {
		synchronized (this.core.database) {
			
			Session flushedSession = this.core.database.sessions.findById(session);
			

			// The client and config are looked up through the session's own install id, not the
			// current client.
			Client client = this.core.persistence.persistenceDao.findClientByInstallId(session.getInstallId());
			Config config = this.core.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
			
			// Data technologies may be unset
			Integer dataTech = session.getDataTechnologies();
			// A null bitmask is treated as 0, so the Wi-Fi test below is false for such sessions.
			if (dataTech == null)
				dataTech = 0;
			
			// Sessions whose trigger is none of Manual, Onebutton or Scheduled go straight to
			// WaitingFlush. The rules below are checked in order, and the first match sets the
			// status.
			if ((session.getSessionTrigger() != Status.Manual) && 
					(session.getSessionTrigger() != Status.Onebutton) && 
					(session.getSessionTrigger() != Status.Scheduled)) {
				flushedSession.setStatus(SessionStatus.WaitingFlush);
			} else 
			// Test sessions run over Wi-Fi are discarded unless the settings allow them
			if (((dataTech & NetworkType.toBitmask(NetworkType.Wifi)) > 0) && 
					!session.getOnlyCallTask() && !NxSettings.isZipUnderWifi()) {				
				// Only sessions with more than a call task are dropped this way. The warning sink
				// records the session id.
				flushedSession.setStatus(SessionStatus.Flushed);
				this.core.config.warnSink.log("SessionId: " + flushedSession.getSessionId() + " was executed under Wi-Fi technology");
			} else 
			if (session.getInvalidated()) {
				flushedSession.setStatus(SessionStatus.Flushed);
			} else 
			if (session.getSessionTrigger() == Status.Passive && !config.getPassiveSessionsAllowed()) {
				flushedSession.setStatus(SessionStatus.Flushed);
			} else 
			if (session.getSessionTrigger() == Status.Feedback && !config.getFeedbackSessionsAllowed()) {
				flushedSession.setStatus(SessionStatus.Flushed);
			} else 			
			if (session.getSessionTrigger() == Status.Onebutton && !config.getOneButtonTestAllowed()) {
				flushedSession.setStatus(SessionStatus.Flushed);				
			} else {			
				flushedSession.setStatus(SessionStatus.WaitingFlush);
			}
			
			// Only flushedSession, the stored copy, is cached. The checks above read the caller's
			// session.
			this.core.database.sessions.cacheEntry(flushedSession);
			
			// The open part follows the session, as when it was started; flushSession closes it
			SessionPart lastPart = getLastSessionPart(flushedSession);
			// This assumes the session has at least one part, which startSession creates.
			lastPart.setStatus(flushedSession.getStatus());
			this.core.database.sessionParts.cacheEntry(lastPart);
			
			this.core.database.sessions.prepare(flushedSession);
			
		}				
	}	

	/**
	 * Read under this object's monitor, the same as the setter.
	 */
	public synchronized final boolean isForceSessionExpire() {
		return this.forceSessionExpire;
	}

	/**
	 * Reports whether any non-Logging part of the packet's session ends before it starts. A part
	 * from 100 to 50 counts. Parts with no end are ignored.
	 */
	public final boolean hasInvertedPart(LogPacket packet) {
		
		WhereClause where = new WhereClause();		
		Criterion crit = this.core.database.sessionParts.createCriterion();
		
		where.addAnd(crit.equalTo(SessionPart.INSTALL_ID, packet.getInstallId()));
		where.addAnd(crit.equalTo(SessionPart.SESSION_ID, packet.getSessionId()));			
		where.addAnd(crit.notEqualTo(SessionPart.STATUS, SessionStatus.toCode(SessionStatus.Logging)));

		List entries = this.core.database.sessionParts.findAll(where);
		boolean exists = false;
		for (Iterator it = entries.iterator(); it.hasNext();) {
			SessionPart part = (SessionPart) it.next();
			
			if (part.getEndSec() != null && part.getStartSec() > part.getEndSec()) {
				exists = true;
				break;
			}
		}
		return exists;		
	}
	
	/**
	 * Returns midnight at the start of tomorrow, in the client's server time zone, as epoch
	 * milliseconds.
	 */
	public synchronized final long nextDayStart(Client client) {
		// Unlike refreshTimezone, this uses the client passed in rather than the current client.
		this.applyTimezone(client);
		
		this.calendar.setTimeInMillis(System.currentTimeMillis());		
		// Truncates to local midnight of today before stepping forward, so the result does not
		// depend on the time of day.
		this.calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
		this.calendar.set(java.util.Calendar.MINUTE, 0);
		this.calendar.set(java.util.Calendar.SECOND, 0);
		this.calendar.set(java.util.Calendar.MILLISECOND, 0);

	    // Move to the start of the next day
		this.calendar.set(java.util.Calendar.DAY_OF_YEAR, this.calendar.get(java.util.Calendar.DAY_OF_YEAR) + 1);
		
		// On the year's last day the lenient GregorianCalendar moves the out-of-range day into the
		// next year's first day.
		return this.calendar.getTimeInMillis();
	}

	public synchronized final void forcePartExpire() {
		this.forcePartExpire = true;
	}

	/**
	 * A passive session counts as expired once the current server-zone day is after the day of its
	 * daily timestamp, or always while forceSessionExpire is set. Other triggers, and sessions
	 * without a timestamp, are never expired here.
	 */
	public synchronized final boolean isSessionExpired(Session session) {
		boolean expired = false;
		
		if (session.getSessionTrigger() == Status.Passive) {
			String dailyTimestamp = session.getDailyTimestamp();
			if (dailyTimestamp != null) {
				this.refreshTimezone();
				
				int numPreviousSess = 0;
				
				// Day keys as year * 1000 + day of year
				this.calendar.setTimeInMillis(Long.parseLong(dailyTimestamp));
				
				// The day key is year * 1000 + day of year. Because the day of year is at most
				// 366, keys order correctly across years: Y*1000+365 is less than (Y+1)*1000+1.
				numPreviousSess = this.calendar.get(java.util.Calendar.YEAR) * 1000 + 
								this.calendar.get(java.util.Calendar.DAY_OF_YEAR); 							
				
				this.calendar.setTimeInMillis(System.currentTimeMillis());				
				
				int numCurrentSess = this.calendar.get(java.util.Calendar.YEAR) * 1000 +
									this.calendar.get(java.util.Calendar.DAY_OF_YEAR); 	

				if (!this.forceSessionExpire) {
					if (numPreviousSess < numCurrentSess) {
						// Side effect: each positive check marks the open part's trigger as
						// Scheduled. This applies to callers such as findLoggingSession that only
						// test expiry.
						this.core.persistence.logStore.updatePartTrigger(session, NotificationReason.Scheduled);

						expired = true;
						
						try {
							this.core.config.debugLog.log(StringUtils.format("Session expired: day %d (%s) -> day %d (%d)", numPreviousSess, dailyTimestamp, numCurrentSess, System.currentTimeMillis()));
							this.core.config.debugLog.log(StringUtils.format("SeverCalendar offset: %d secs", this.calendar.getTimeZone().getRawOffset() / 1000));
						} catch (Exception e) {
						}
					}			
				} else {
					// The forced path does not update the part trigger.
					this.core.config.debugLog.log("Force session expired");
					
					expired = true;
				}					
			}				
		}			
		
		return expired;
	}

	/**
	 * Uses the same query as getLastSessionPart, but reads startSec straight from the first row
	 * without getEntry. Returns null when there is no part.
	 */
	public synchronized final Integer getPartStartSec(Session session) {
		WhereClause where = new WhereClause();
						
		Criterion crit = this.core.database.sessionParts.createCriterion();
		where.addAnd(crit.equalTo(SessionPart.INSTALL_ID, session.getInstallId()));
		where.addAnd(crit.equalTo(SessionPart.SESSION_ID, session.getSessionId()));			

		where.disable();
		where.setKey(1);
		
		List <SessionPart> list = this.core.database.sessionParts.findAll(where);		
		
		Integer startSec = null;
		if (list.size() > 0) {
			SessionPart sessionPart = list.get(0);
			startSec = sessionPart.getStartSec();
		}
				
		return startSec;
	}		
	
	/**
	 * Marks every session of the client's install as invalidated, whatever its status or trigger.
	 * A null client does nothing.
	 */
	public synchronized final void invalidateSessions(Client client) {
		if (client != null) {
			this.core.config.debugLog.log("Invalidate sessions for client: " + client.getInstallId());
		
			synchronized (this.core.database) {
				
				Session session = this.core.database.sessions.createEntity();
	            session.setInstallId(client.getInstallId());									
	            
	            List <Session> waitings = this.core.database.sessions.findRelated(session);
	            for (Iterator<Session> it = waitings.iterator(); it.hasNext();) {
	                Session aux = it.next();
	                	                
	                // Each session is flagged and cached one at a time. None is removed.
	                aux.setInvalidated(true);
		            this.core.database.sessions.cacheEntry(aux);
	            }
	            this.core.database.sessions.prepare(session);
			}		
		}		
	}

	/**
	 * Returns waiting-flush parts only. Parts whose end lies before their start are logged and
	 * left out; a part without an end yet (a finished job session's) is kept.
	 */
	public final List getValidSessionParts(Session session) {

		WhereClause where = new WhereClause();
	
		Criterion crit = this.core.database.sessionParts.createCriterion();
		where.addAnd(crit.equalTo(SessionPart.INSTALL_ID, session.getInstallId()));
		where.addAnd(crit.equalTo(SessionPart.SESSION_ID, session.getSessionId()));		

		where.addAnd(crit.equalTo(SessionPart.STATUS, SessionStatus.toCode(SessionStatus.WaitingFlush)));
		
		List recordsAux = this.core.database.sessionParts.findAll(where);
		
		// Copies the kept rows into a new LinkedList, so the repository result is not changed.
		List <SessionPart> records = new LinkedList();		
		for (Iterator<SessionPart> it = recordsAux.iterator(); it.hasNext();) {
			SessionPart aux = it.next();
			
			// Equal start and end are kept. Only an end strictly before the start is left out.
			if (aux.getEndSec() != null && aux.getStartSec() > aux.getEndSec()) { // End session part less than start
				this.core.config.debugLog.log(StringUtils.format("REMOVE session %d part %d FROM %d - %d secs", aux.getSessionId(), aux.getPartId(), aux.getStartSec(), aux.getEndSec()));
			} else {
				records.add(aux);
			}
		}
		
		return records;
	}

	/**
	 * Invalidates the install's still-valid passive sessions when the config disallows passive,
	 * and its feedback sessions when feedback is disallowed. Other triggers are left as they are.
	 */
	public synchronized final void invalidateDisallowedSessions(Client client) {
		if (client != null) {
			Config config = this.core.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
			// Both permissions are read before the database lock is taken, so one config state is
			// applied to all sessions.
			if (config != null) {
				boolean passiveAllowed = config.getPassiveSessionsAllowed();
				boolean feedbackAllowed = config.getFeedbackSessionsAllowed();
							
				synchronized (this.core.database) {
					
					Session session = this.core.database.sessions.createEntity();
		            session.setInstallId(client.getInstallId());									
		            session.setInvalidated(false);
		            
		            List <Session> sessions = this.core.database.sessions.findRelated(session);
		            for (Iterator<Session> it = sessions.iterator(); it.hasNext();) {
		                Session current = it.next();
		                
		                // Sessions already invalidated are not returned by the probe, so no
		                // session is flagged or logged twice.
		                if (	(current.getSessionTrigger() == Status.Passive && !passiveAllowed) || 
		                		(current.getSessionTrigger() == Status.Feedback && !feedbackAllowed)) {
		                	
		                	current.setInvalidated(true);
		        			this.core.database.sessions.cacheEntry(current);
		        			
		        			this.core.config.debugLog.log("Invalidating session: " + current.getSessionId() + " for client: " + client.getUserId());		        			
		                } 
		                
		            }
		            this.core.database.sessions.prepare(session);
				}				
			}
		}
	}

	/**
	 * Despite its name, this returns every part of the session whose status is not Flushed, in a
	 * new list.
	 */
	public final List getFlushedSessionParts(Session session) {

		WhereClause where = new WhereClause();
	
		Criterion crit = this.core.database.sessionParts.createCriterion();
		where.addAnd(crit.equalTo(SessionPart.INSTALL_ID, session.getInstallId()));
		where.addAnd(crit.equalTo(SessionPart.SESSION_ID, session.getSessionId()));		

		where.addAnd(crit.notEqualTo(SessionPart.STATUS, SessionStatus.toCode(SessionStatus.Flushed)));
		
		List recordsAux = this.core.database.sessionParts.findAll(where);
		
		List <SessionPart> records = new LinkedList();		
		for (Iterator<SessionPart> it = recordsAux.iterator(); it.hasNext();) {
			SessionPart aux = it.next();
			
			records.add(aux);				
		}
		
		return records;
	}	

	/**
	 * For passive sessions, finds the last second of the session's day in the server time zone and
	 * passes it, with the daily timestamp, to TimeUtils.elapsedMillis. Other triggers return -1.
	 */
	public synchronized final long getSessionEndMillis(Session session) {
		long endTime = -1;
		if (session.getSessionTrigger() == Status.Passive) {
			String dailyTimestamp = session.getDailyTimestamp();
			
			this.refreshTimezone();
			
			// Expects a parseable millisecond timestamp on passive sessions.
			this.calendar.setTimeInMillis(Long.parseLong(dailyTimestamp));
			
			this.calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
			this.calendar.set(java.util.Calendar.MINUTE, 0);
			this.calendar.set(java.util.Calendar.SECOND, 0);
			this.calendar.set(java.util.Calendar.MILLISECOND, 0);

		    // Move to the start of the next day
			this.calendar.set(java.util.Calendar.DAY_OF_YEAR, this.calendar.get(java.util.Calendar.DAY_OF_YEAR) + 1);
	        
	        // Step back one second to the last second of the session's day
			this.calendar.add(java.util.Calendar.SECOND, -1);

			// The end moment is midnight of the next day minus one second, that is 23:59:59 of the
			// session's day.
			endTime = TimeUtils.elapsedMillis(this.calendar.getTimeInMillis(), dailyTimestamp);
		}
		return endTime;
	}

	/**
	 * Flags the session as invalidated without changing its status. A null session does nothing.
	 */
	public synchronized final void discard(Session session) {
		if (session != null) {			
			synchronized (this.core.database) {		
				
				this.core.config.debugLog.log("Invalidate session");
				
				// Put into the repository before the change, the same order as in splitSessionPart
				// and markFlushed.
				this.core.database.sessions.put(session, session);
				
				session.setInvalidated(true);
				this.core.database.sessions.cacheEntry(session);
			}
		}
	}
}
