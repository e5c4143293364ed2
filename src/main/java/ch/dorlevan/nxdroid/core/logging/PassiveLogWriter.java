/*
 * Turns the current client's recorded sessions into zipped log packets and schedules them for
 * upload. writeSession drains logStore.nextSession(client, false) through flushPassiveSession and
 * then hands at most one pendingSession to the inherited flushSession. flush does the same drain
 * with nextSession(client, true), then splits and flushes every passive session that is still
 * logging. Each fetched session is passed to nxCore.database.sessions.prepare once it has been
 * processed. The inherited sessionsWritten flag decides whether scheduleNextSend runs, and the
 * calendar time zone is set from the client's server offset before anything is written.
 */
package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.AbstractNxCoreRuntime;
import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ClientStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.persistence.entities.SessionPart;
import ch.dorlevan.nxdroid.core.persistence.entities.Session.SessionStatus;
import ch.dorlevan.nxdroid.core.persistence.PassiveLogDatabase;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSession;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.SessionEvent;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.util.StringUtils;
import ch.dorlevan.util.TimeUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
	* Flushes the pending passive and active sessions of the current client into
	* zipped packets and sends them when something was flushed.
	*/
public abstract class PassiveLogWriter extends LogWriter  {

	/** The log storage runtime */
	private AbstractNxCoreRuntime logStorage = NxCore.getInstance().runtime;
	
	/**
	* Flushes all pending sessions
	*/
	@Override
	public void writeSession() {        
		try {
			
			nxCore.config.logger.log("Start passive logWriterAgent");			

			Client client = nxCore.persistence.persistenceDao.getCurrentClient();

			// Only clients waiting for registration are skipped here; any other status reaches
			// flushPassiveSession, which acts only on Registered and Blacklisted clients.
			if (client != null && client.getStatus() != ClientStatus.PendingRegister) {
			
				calendar.setTimeZone(TimeUtils.timeZoneFor(client.getServerTimezoneOffset()));
				//Find first session usable
				Session session = nxCore.persistence.logStore.nextSession(client, false);
				
				//If exist
				while (session != null) {
					// flushPassiveSession logs and swallows its own exceptions, so a failing
					// session does not stop this loop or the steps after it.
					flushPassiveSession(client, session);
					
					nxCore.database.sessions.prepare(session);
					
					//Try to get next session usable
					session = nxCore.persistence.logStore.nextSession(client, false);
				}
				
				//Get next session without a session db incomplete for processing
				session = nxCore.persistence.logStore.pendingSession(client);
				
				//If one was found
				if (session != null) {
					flushSession(client, session);
					nxCore.database.sessions.prepare(session);
				}
				
				//if something was found to send, send it!
				if (sessionsWritten)	{
					scheduleNextSend(client);
				}
			} else {
				nxCore.config.logger.log("Client not registered");
			}
			
		} catch(Exception e) {
			// Logging errors are swallowed as well, so the stop message is still attempted after a
			// failure.
			try { nxCore.config.logger.log(e);	} catch (Exception e2) { }
		}
		
		try { nxCore.config.logger.log("Stop passive logWriterAgent"); } catch (Exception e) { }
	}

	/**
	* Flushes all active sessions.
	*/
	@Override
	public void flush() {
		
		// Taken once, so every still-logging session below is split at the same instant.
		long currentTimeMillis = System.currentTimeMillis();
		
		Client client = nxCore.persistence.persistenceDao.getCurrentClient();

		// Unlike writeSession, this returns early without logging a stop message.
		if (client == null || client.getStatus()==ClientStatus.PendingRegister) {
			nxCore.config.logger.log("Client not registered");
			return;
		}
		
		calendar.setTimeZone(TimeUtils.timeZoneFor(client.getServerTimezoneOffset()));
		
		//Find first session usable
		Session session = nxCore.persistence.logStore.nextSession(client, true);
		
		//If exist
		while (session != null) {
			flushPassiveSession(client, session);
			
			nxCore.database.sessions.prepare(session);
			
			//Try to get next session usable
			session = nxCore.persistence.logStore.nextSession(client, true);
		}
				
		// This entity is only a query template: findRelated returns the stored sessions that match
		// Logging status, this install id, the QoE license, the Passive trigger and a
		// non-invalidated state.
		Session _session = nxCore.database.sessions.createEntity();
	    _session.setStatus(SessionStatus.Logging);
	    _session.setInstallId(client.getInstallId());
	    _session.setLicense(License2.QoE);
		_session.setSessionTrigger(Status.Passive);
	    _session.setInvalidated(false);
	    
	    //Find the passive sessions that are logging at the same time
	    List<Session> sessions = nxCore.database.sessions.findRelated(_session);
	    // Several matches are only reported; each of them is still split and flushed.
	    if (sessions.size() > 1) {
	    	nxCore.config.logger.log("WARNING: " + sessions.size() + " passive session logging at same time!");
	    }
	    
	    for (Session _session2 : sessions) {
	    	nxCore.database.sessions.put(_session2, _session2);
	    	// The part boundary is the number of seconds TimeUtils.secondsBetween reports between
	    	// now and the session's daily timestamp, narrowed to int.
	    	long elapsed = TimeUtils.secondsBetween(currentTimeMillis, _session2.getDailyTimestamp());
	    	nxCore.persistence.logStore.splitSessionPart(_session2, (int)elapsed);
	    	
	    	flushSession(client, _session2);
			nxCore.database.sessions.prepare(_session2);
	    }
	    
		//if something was found to send, send it!
		if (sessionsWritten)	{
			scheduleNextSend(client);
		}

		// The query template is also handed to prepare, like every other session entity used here.
		nxCore.database.sessions.prepare(_session);
	}
	
	/**
	 * Requires a Registered client, which is stricter than writeSession. It checks the same two
	 * sources as writeSession and prepares the session it finds before returning true.
	 */
	public boolean hasPendingSessions() {
		boolean result = false;
		
		Client client = nxCore.persistence.persistenceDao.getCurrentClient();
		if (client != null && client.getStatus() == ClientStatus.Registered) {
			
			calendar.setTimeZone(TimeUtils.timeZoneFor(client.getServerTimezoneOffset()));

			//Do we have an uncompleted active session?
			Session session = nxCore.persistence.logStore.nextSession(client, false);
			if (session != null) {
				nxCore.database.sessions.prepare(session);
				return true;
			}
			
			//Do we have an uncompleted passive session?
			session = nxCore.persistence.logStore.pendingSession(client);
			if (session != null) {
				nxCore.database.sessions.prepare(session);
				return true;
			}
		}
		
		return result;
	}
	
	/**
	 * Opens the session's log database, requires a SessionStart record, and writes each valid part
	 * into its own zip file with consecutive packet ids. It then records those packets with the
	 * session as flushed and sets sessionsWritten. The database is closed in every case, and no
	 * exception escapes.
	 */
	private void flushPassiveSession(Client client, Session _session) { 
		
		DatabaseHelper database = null;

		try {

			if (client.getStatus() == ClientStatus.Registered) {

				calendar.setTimeZone(TimeUtils.timeZoneFor(client.getServerTimezoneOffset()));

				database = openDatabase(_session);
				int sessionId = _session.getSessionId();

				logStorage.flush();

				// Delegate an index for this log database
				logStorage.sessionTracker.logOsEntry((PassiveLogDatabase) database, _session);

				// Obtain application start record
				LogSession startSession = nxCore.persistence.sessionRecorder.findFirstSession(database, sessionId, SessionEvent.SessionStart);
				// Without a start time no part can be dated, so the session is discarded and the
				// IllegalStateException is caught below, where only its message is logged.
				if (startSession == null || startSession.getTimestamp() == null)
				{
					nxCore.persistence.logStore.discard(_session);
					throw new IllegalStateException("Aborting: SessionStart not logged");
				}
				long startTimestamp = Long.parseLong(startSession.getTimestamp());

				// Search for passive parts
				List<SessionPart> parts = nxCore.persistence.logStore.getValidSessionParts(_session);
				
				if (parts.size() > 0)
				{

					nxCore.config.logger.log("flushPassivePart");

					List<LogPacket> flushedPackets = new LinkedList<LogPacket>();

					int packetId = client.getNextPacketId();
					
					// Old zips are deleted in every edition except NxDroidPlus.
					if (NxCore.mode != Edition.NxDroidPlus)
					{
						//Delete stored packages from database
						nxCore.persistence.logPacketManager.deleteOldZips();
					}

					for (SessionPart part : parts) 
					{
						nxCore.config.logger.log(StringUtils.format("PART %d FROM %d - %d secs", part.getPartId(), part.getStartSec(), part.getEndSec()));	

						File zipFile = getZipFile(client, packetId);
						ZipOutputStream zipStream = createZipFile(zipFile);

						long t = System.nanoTime();

						// Create a log package for the server and zip it
						PartInfo writer = new PartInfo(this, part, packetId, startTimestamp);
						// The stream is closed even if writePart throws. Such an exception
						// abandons the remaining parts, and markFlushed is never reached.
						try {
							writePart(database, zipStream, writer);

							zipStream.finish();
						} finally {
							zipStream.close();
						}

						// Divides nanoseconds by 1,000,000 to get milliseconds.
						long dt = (System.nanoTime() - t) / 1000000;
						nxCore.config.logger.log(StringUtils.format("PART generation: %d ms", dt));

						//Find packet start and end dates
						long startDate = startTimestamp + part.getStartSec() * 1000L; 
						long endDate = startTimestamp + part.getEndSec() * 1000L;

						//Add packet on the db and create a packet object
						LogPacket packet = nxCore.persistence.logStore.createLogPacket(_session, packetId, zipFile.getAbsolutePath(), startDate, endDate); 
						packet.setPartTrigger(part.getPartTrigger());
						flushedPackets.add(packet);

						nxCore.config.logger.log(StringUtils.format("Finished writing part to disk. Session: %d, part: %d", _session.getSessionId(), part.getPartId()));

						// Packet ids are consecutive: if getNextPacketId returned 7 and there are
						// three parts, the packets are 7, 8 and 9.
						packetId++;
					}

					// Mark current session as flushed
					nxCore.persistence.logStore.markFlushed(client, _session, parts, flushedPackets);
					this.sessionsWritten = true;
				}
				else
				{
					nxCore.config.logger.log("Current session still has not parts to flush");
				}

			} else if (client.getStatus() == ClientStatus.Blacklisted) {			
				nxCore.persistence.logStore.discard(_session);
				nxCore.config.logger.log("Client blacklisted, packets not flushed");
				nxCore.persistence.logPacketManager.markUploadedForDeletion(client, client.getExpectedPacketId());
			}
		} catch (IllegalStateException e) {            
			try {
				nxCore.config.logger.log(e.getMessage());
			} catch (Exception e2) { }
		} catch (Exception e) {            
			try {
				nxCore.config.logger.log(e);
			} catch (Exception e2) { }
		} 
		finally {
			
			if (database != null) {
				database.close();
			}
		}
	}
}
