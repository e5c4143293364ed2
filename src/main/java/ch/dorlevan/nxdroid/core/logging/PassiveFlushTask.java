package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.AbstractNxCoreRuntime;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSession;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.nxdroid.core.types.SessionEvent;
import ch.dorlevan.nxdroid.core.util.WakeLockManager;

/**
 * The Class PassiveFlushTask.
 */
final class PassiveFlushTask implements Runnable
{
	
	/** The controller. */
	final SessionTracker controller;
	
	/** The feedback close. */
	final boolean feedbackClose;
	
	/** The profile changed. */
	final boolean profileChanged;
	
	/** The session. */
	final Session session;
	
	/** The db name. */
	final String dbName;
	
	/** The log storage. */
	final AbstractNxCoreRuntime logStorage;
	
	/** The seconds on session end. */
	final long secsEnd;
	
	/**
	 * Instantiates a new passive flush task.
	 *
	 * @param parent the parent
	 * @param wasFeedbackClose the was feedback close
	 * @param profileChanged the profile changed
	 * @param temp the temp
	 * @param tempName the temp name
	 * @param tempRuntime the temp runtime
	 * @param secsOnSessionEnd the secs on session end
	 */
	PassiveFlushTask(
			SessionTracker parent,
			boolean wasFeedbackClose, 
			boolean profileChanged, 
			Session temp, 
			String tempName, 
			AbstractNxCoreRuntime tempRuntime,
			long secsOnSessionEnd)
	{
		controller = parent;
		feedbackClose = wasFeedbackClose;
		this.profileChanged = profileChanged;
		session = temp;
		dbName = tempName;
		logStorage = tempRuntime;
		secsEnd = secsOnSessionEnd;
	}

	/**
	 * Implementation of run interface.
	 */
	@Override
	public void run()
	{
		WakeLockManager.acquireCpuWakeLock(controller.nxCore.appContext, "Flush closing passive session");

		//Check if the session was closed for a reason that must be recorded
		if (feedbackClose || controller.sessionClosed || profileChanged) {

			//Save the closing reason for the finished task
			if (feedbackClose) {
				controller.nxCore.persistence.logStore.updatePartTrigger(session, NotificationReason.Feedback);
			}
			
			if (controller.sessionClosed) {
				controller.nxCore.persistence.logStore.updatePartTrigger(session, NotificationReason.Scheduled);
			}
			
			if (profileChanged) {
				controller.nxCore.persistence.logStore.updatePartTrigger(session, NotificationReason.ChangeProfile);
			}
		}
		
		//Flush the log storage
		try {
			
			controller.nxCore.config.logger.log("closing database: " + dbName + "(flushing DB)");
			//Make sure everything is written to the file
			logStorage.flush();			
			
		} catch (Exception e) {
			
			try { controller.nxCore.config.logger.log(e); } catch (Exception e2) { } 
			
		}
			
		try {
			
			LogSession tempSessionEnd = controller.nxCore.persistence.sessionRecorder.findLastSession(logStorage.logDatabase, session.getSessionId(), SessionEvent.AppOff);
			LogSession tempSessionStart = controller.nxCore.persistence.sessionRecorder.findLastSession(logStorage.logDatabase, session.getSessionId(), SessionEvent.AppOn);

			if ((tempSessionEnd == null && tempSessionStart != null) ||
					(tempSessionEnd != null && tempSessionStart != null && tempSessionEnd.getSecsElapsed() != null && tempSessionStart.getSecsElapsed() != null && tempSessionEnd.getSecsElapsed() < tempSessionStart.getSecsElapsed()))
				controller.nxCore.persistence.sessionRecorder.recordSessionEvent(logStorage.logDatabase, session, SessionEvent.AppOff, secsEnd);
			
			controller.nxCore.persistence.sessionRecorder.recordSessionEvent(logStorage.logDatabase, session, SessionEvent.Disconnecting, secsEnd);
			
			controller.nxCore.persistence.sessionRecorder.recordSessionEvent(logStorage.logDatabase, session, SessionEvent.Disconnected, secsEnd);
			
			controller.nxCore.persistence.sessionRecorder.recordSessionEvent(logStorage.logDatabase, session, SessionEvent.PartEnd, secsEnd);
			
			controller.nxCore.persistence.sessionRecorder.recordSessionEvent(logStorage.logDatabase, session, SessionEvent.SessionEnd, secsEnd);
			
			controller.nxCore.config.logger.log("closing database: " + dbName + ". Secs End: " + secsEnd);
			
			// Close the passive session on the global database
			controller.nxCore.persistence.logStore.finish(session);
			
			controller.nxCore.database.sessions.prepare(session);
			
			logStorage.logDatabase.close();
			
			if (feedbackClose || controller.sessionClosed || profileChanged) {
				//Cleanup the global timer here and refresh settings
				controller.cleanupSessionTimers();
				controller.nxCore.runtime.serviceLogic.requestReloadConfig();
				controller.nxCore.runtime.serviceLogic.scheduleNextExecution(true);
			}
		
		} catch (Exception e) {
			
			try { 
				controller.nxCore.config.logger.log(e);  				
			
				//Aquire global db lock
				synchronized(controller.nxCore.database) {
									
					//invalidate the session in the global db
					controller.nxCore.database.sessions.put(session, session);
					session.setInvalidated(true);
					controller.nxCore.database.sessions.cacheEntry(session);
					
				}
				
				controller.nxCore.config.logger.log("Invalidate clossing session");
	
				logStorage.logDatabase.close();
				
			} catch (Exception e1) { } 
		}
	}
}
