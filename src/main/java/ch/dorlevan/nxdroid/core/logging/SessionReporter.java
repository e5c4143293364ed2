package ch.dorlevan.nxdroid.core.logging;

import android.database.sqlite.SQLiteException;

import ch.dorlevan.nxdroid.core.AbstractNxCoreModule;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent;
import ch.dorlevan.nxdroid.core.event.ExtendedSystemEvent.SystemEventType;
import ch.dorlevan.nxdroid.core.jobs.JobExecutorAgent;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportSession;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportTask;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActiveCall;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogFtp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogHttp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocationSummary;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogNxRay;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogPing;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSession;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogVideoStreaming;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogWebBrowsing;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.ReportSubscriber;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.JobStatus;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.nxdroid.core.types.SessionEvent;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.nxdroid.core.types.TestType;
import ch.dorlevan.nxdroid.core.util.SessionFiles;
import ch.dorlevan.persistence.Entity;
import ch.dorlevan.persistence.cache.CachedRepository;
import ch.dorlevan.util.StringUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * SessionReporter is used by a job to report job activity in terms of results for tasks, jobs and sessions.
 * 
 */
public abstract class SessionReporter extends SessionLogger
{
	/**
	 * Expected order: openDatabase, openSession, then per task openReportTask, cacheEntity,
	 * setTransferResult and saveReportTaskData, then closeReportTask, closeSession and
	 * closeDatabase.
	 */
	public SessionReporter()
	{
	}

	
	/**
	 * Connects session reporter with data store.
	 */
	protected AbstractNxCoreModule store = NxCore.getInstance().module;

	/**
	 * Currently open ReportSession object for the task reported by this logger 
	 */
	ReportSession reportSession = null;

	/**
	 * Currently open ReportTask object for the logger
	 */
	ReportTask reportTask = null;

	/**
	 * Current test report
	 */
	LogNxRay nxRayLog = null;

	/**
	 * Current session timestamp.
	 */
	String timestamp = null;

	
	/**
	 * Latest job status reported for this job.
	 */
	JobStatus jobStatus;

	/**
	 * Current test
	 */
	private JobDefinition job;

	/**
	 * Current entity, as saved from task execution. Used to save extracted results if it has really been executed.
	 */
	private Entity entity;

	/**
	 * Current elapsed secs
	 */
	private long currentTime;

	/**
	 * Per-task samples for jitter, cleared in openReportTask and filled in updateJitter.
	 */
	int durationSum;
	int durationCount;
	int jitter;
	LinkedList durations = new LinkedList();

	/**
	 * Bitmask of the data technologies seen during the session
	 */
	Integer dataTechnologies = 0;

	/**
	 * Id of the currently open database
	 */
	private Integer dbId;

	/**
	 * Logs a report task to get statistics of failed percentage, and average datarate.
	 * 
	 * @param durationMillis
	 *            Accumulated value to be averaged.
	 * @param dataSize
	 *            Number of samples.
	 * @param maxSpeed
	 *            Maximum measured value.
	 */
	public synchronized final void logReportTask(int durationMillis, int dataSize, int maxSpeed)
	{
		if (!this.isSessionOpen())
		{
			nxCore.config.logger.log("logReportTask abort, session not opened");
			return;
		}
		if (reportTask == null)
		{
			nxCore.config.logger.log("logReportTask abort, mReportTask=null");
			return;
		}
		if (dataSize <= 0)
		{
			nxCore.config.logger.log("logReportTask abort, count=" + dataSize);
			return;
		}
		// Proceeds only while the status is UnknownError, or right after saveReportTaskData
		// flushed the task. Resetting taskFlushed at the end allows just one extra call per flush
		// otherwise.
		if (jobStatus != JobStatus.UnknownError && !taskFlushed)
		{
			nxCore.config.logger.log("logReportTask abort, mCurrentJobStatus=" + jobStatus);
			return;
		}

		nxCore.config.logger.log(StringUtils.format("logReportTask received: %d, %d, %d", durationMillis, dataSize, maxSpeed));

		// Integer division, for example 10000 / 4 = 2500. If that average exceeds maxSpeed, the
		// maximum is raised to it.
		int avgSpeed = durationMillis / dataSize;
		if (avgSpeed > maxSpeed)
		{
			maxSpeed = avgSpeed;
		}

		// convert to bits, except for ping and video streaming
		if (reportTask.getType() != TestType.Ping && reportTask.getType() != TestType.VideoStreaming)
		{
			// Converts to bits per second, for example 2500 becomes 20000. Overflows int if the
			// value is above Integer.MAX_VALUE / 8.
			avgSpeed *= 8;
			maxSpeed *= 8;
		}
		nxCore.config.logger.log(StringUtils.format("Report average:%d, max:%d", avgSpeed, maxSpeed));

		// save updated average and max in task
		Integer savedAverage = reportTask.getAverage();
		if (savedAverage == null)
			savedAverage = 0;

		Integer savedMax = reportTask.getMaximum();
		if (savedMax == null)
		{
			// first average
			if (reportTask.getType() == TestType.Browsing || reportTask.getType() == TestType.Ping || reportTask.getType() == TestType.VideoStreaming)
			{
				reportTask.setAverage(avgSpeed);
			}

			reportTask.setMaximum(maxSpeed);
		}
		else
		{
			if (reportTask.getType() == TestType.Ping || reportTask.getType() == TestType.Browsing || reportTask.getType() == TestType.VideoStreaming)
			{
				reportTask.setAverage(savedAverage + avgSpeed);
			}

			int max = Math.max(savedMax, maxSpeed);
			reportTask.setMaximum(max);
			nxCore.config.logger.log(StringUtils.format("Saved max:%d", max));
		}

		ConnectivityType connectivityType = nxCore.utilities.connectivityMonitor.getConnectivityType();
		if (connectivityType != null)
		{
			// A task's connectivity can change only to Wifi once set, so one Wifi sample makes the
			// whole task Wifi. A null reading leaves the task unchanged.
			if (reportTask.getConnectivityType() == null)
			{
				// just save what we get
				reportTask.setConnectivityType(connectivityType);
			}
			else if (connectivityType == ConnectivityType.Wifi)
			{
				// only overwrite with Wifi
				reportTask.setConnectivityType(connectivityType);
			}
		}

		synchronized (nxCore.database)
		{
			// saves entity
			try
			{
				nxCore.database.reportTaskRepo.cacheEntry(reportTask);
			}
			catch (Exception exc)
			{
				//error when saving task
				try
				{
					nxCore.config.logger.log(exc);
				}
				catch (Exception logExc)
				{
					//error when logging an exception related to a report task error
				}
			}
		}

		taskFlushed = false;
	}

	private boolean isSessionOpen()
	{
		return (this.session != null && this.reportSession != null && this.nxRayLog != null);
	}

	
	
	
	
	/**
	 * Opens a session.
	 * After this moment, session ids are valid and can be used to log results.
	 * @param cycle Current job cycle.
	 * @param cycles Total number of cycles.
	 * @param elapsedTime Elapsed time.
	 * @param agent Executor agent responsible for job execution.
	 */
	public final synchronized void openSession(int cycle, int cycles, long elapsedTime, JobExecutorAgent agent)
	{
		// Returns without effect unless session, reportSession and nxRayLog are all null, so a
		// half-open state blocks a new session.
		if (!isSessionClosed())
		{
			return;
		}

		// openDatabase must have run first: a null dbId throws NullPointerException here.
		this.session = nxCore.persistence.logStore.startSession(this.dbId.intValue(), agent.getSessionSource(), agent.getSessionTrigger(), agent.getCurrentJob().callTasksOnly);
		if (this.session != null)
		{
			if (this.session.getSessionTrigger() == Status.Onebutton)
			{
				nxCore.persistence.logStore.updatePartTrigger(this.session, NotificationReason.OneButton);
			}
			else if (this.session.getSessionTrigger() == Status.Scheduled)
			{
				nxCore.persistence.logStore.updatePartTrigger(this.session, NotificationReason.Scheduled);
			}
			else if (this.session.getSessionTrigger() == Status.Manual)
			{
				nxCore.persistence.logStore.updatePartTrigger(this.session, NotificationReason.Manual);
			}
		}

		lastLocation = null;
		lastOperator = null;
		lastNetworkGeneration = null;
		// Starts in UnknownError, the status under which tasks are saved. It is stored in nxRayLog
		// and finally written by closeSession.
		jobStatus = JobStatus.UnknownError;
		dataTechnologies = 0;

		nxCore.utilities.connectivityMonitor.reset();

		// Events go SessionStart, PartStart, Connecting, Connected. closeSession sends the mirror
		// order Disconnecting, Disconnected, PartEnd, SessionEnd.
		nxCore.persistence.sessionRecorder.recordSessionEvent(this.store.logDatabase, this.session, SessionEvent.SessionStart, elapsedTime);

		nxCore.persistence.sessionRecorder.recordSessionEvent(this.store.logDatabase, this.session, SessionEvent.PartStart, elapsedTime);
		nxCore.persistence.sessionRecorder.recordSessionEvent(this.store.logDatabase, this.session, SessionEvent.Connecting, elapsedTime);
		nxCore.persistence.sessionRecorder.recordSessionEvent(this.store.logDatabase, this.session, SessionEvent.Connected, elapsedTime);

		Status sessionTrigger = agent.getSessionTrigger();
		this.nxRayLog = (LogNxRay) this.store.logDatabase.nxRayTable.createEntity();
		this.nxRayLog.setInstallId(this.session.getInstallId());
		this.nxRayLog.setSessionId(this.session.getSessionId());
		this.nxRayLog.setVersion(NxCore.getFullVersion());
		this.nxRayLog.setSessionTrigger(this.session.getSessionTrigger());
		this.nxRayLog.setLicense(this.session.getLicense());
		// job is set by openDatabase. Without it this throws NullPointerException.
		this.nxRayLog.setJobId(job.id);
		this.nxRayLog.setJobName(job.name);
		// Overwrites the trigger set from the session above with the agent's trigger.
		this.nxRayLog.setSessionTrigger(sessionTrigger);
		this.nxRayLog.setSecsElapsed((int) elapsedTime);
		this.nxRayLog.setJobCycle(cycle);
		this.nxRayLog.setTotalCycles(cycles);
		this.nxRayLog.setJobStatus(jobStatus);
		this.nxRayLog.setUserProfile(this.session.getUserProfile());

		Config config = nxCore.persistence.settingsStore.getOrCreateConfig(this.session.getInstallId());
		this.nxRayLog.setActivityRadioUploadThreshold(config.getActivityRadioUploadThreshold());
		this.nxRayLog.setActivityRadioDownloadThreshold(config.getActivityRadioDownloadThreshold());
		this.nxRayLog.setActivityIpUploadThreshold(config.getActivityIpUploadThreshold());
		this.nxRayLog.setActivityIpDownloadThreshold(config.getActivityIpDownloadThreshold());
		this.store.logDatabase.nxRayTable.cacheEntry(this.nxRayLog);

		logOs(this.store.logDatabase.osTable, this.session);

		logMobile(this.store.logDatabase.mobileTable, nxCore.persistence.persistenceDao.getClient(), this.session);

		// Subclasses run after the NxRay, OS and mobile rows exist, but before the timestamp
		// lookup and the ReportSession.
		onSessionOpen(this.session, elapsedTime);

		// obtain the timestamp from the log
		LogSession tsLog = (LogSession) store.logDatabase.sessionTable.createEntity();
		tsLog.setSessionId(this.session.getSessionId());
		tsLog.setStatus(SessionEvent.SessionStart);
		List<LogSession> logs = store.logDatabase.sessionTable.findRelated(tsLog);
		String timestamp = null;
		if (logs.size() > 0)
		{
			timestamp = logs.get(0).getTimestamp();
			for (LogSession log: logs)
			{
				store.logDatabase.sessionTable.prepare(log);
			}
		}
		store.logDatabase.sessionTable.prepare(tsLog);

		this.timestamp = timestamp;
		// Without a SessionStart row the open fails here, after session and nxRayLog were already
		// set, and no ReportSession is created.
		if (this.timestamp == null)
		{
			throw new IllegalStateException("Session has not got a timestamp");
		}

		// saves active session
		synchronized (nxCore.database)
		{
			this.reportSession = nxCore.database.reportSessionRepo.createEntity();
			this.reportSession.setInstallId(this.session.getInstallId());
			this.reportSession.setSessionId(this.session.getSessionId());
			this.reportSession.setSessionTrigger(this.session.getSessionTrigger());
			this.reportSession.setDbId(this.session.getDbId());
			this.reportSession.setTimestamp(this.timestamp);
			this.reportSession.setJobName(this.nxRayLog.getJobName());
			this.reportSession.setStatus(JobStatus.UnknownError);
			this.reportSession.setReportEnded(false);
			this.reportSession.setLatitude(nxCore.monitor.state.location.latitude);
			this.reportSession.setLongitude(nxCore.monitor.state.location.longitude);
			this.reportSession.setHorizontalAccuracy(nxCore.monitor.state.location.horizontalAccuracy);
			nxCore.database.reportSessionRepo.cacheEntry(this.reportSession);
		}

		//Warn operator service that the session started
		nxCore.persistence.operatorWhiteListCache.loadWhiteList(this.session.getInstallId());
	}
	
	/**
	 * Opens a task report. This method should be called when a new task execution phase starts.
	 * If a previous task was opened, it should be closed.
	 * @param elapsedSecs Elapsed seconds, from the beginning of the session until the start of this report. 
	 */
	public final synchronized void openReportTask(int elapsedSecs)
	{
		if (!isSessionOpen())
			return;

		// closeReportTask must run before a new task is opened.
		if (reportTask != null)
			throw new IllegalStateException("Report task not closed");

		// do not save if status is other than pass
		if (jobStatus != JobStatus.UnknownError)
		{
			nxCore.config.logger.log("openReportTask aborted, mCurrentJobStatus=" + jobStatus);
			return;
		}

		// open new report task
		String ts = String.valueOf(Long.parseLong(timestamp) + 1000 * elapsedSecs);
		// ts is the session timestamp plus elapsedSecs in ms. For example, "5000" and 30 give
		// "35000". timestamp must hold a decimal long, or parseLong throws.
		synchronized (nxCore.database)
		{
			reportTask = nxCore.database.reportTaskRepo.createEntity();
			reportTask.setInstallId(reportSession.getInstallId());
			reportTask.setSessionId(reportSession.getSessionId());
			reportTask.setSessionTrigger(reportSession.getSessionTrigger());
			reportTask.setTimestamp(ts);
			// Counters start at 0 so that later increments never unbox a null.
			reportTask.setExecRepetitions(0);
			reportTask.setFailedRepetitions(0);
			reportTask.setFailedAccessibility(0);
			reportTask.setFailedRetainability(0);
			reportTask.setTaskEnded(false);
			reportTask.setLatitude(nxCore.monitor.state.location.latitude);
			reportTask.setLongitude(nxCore.monitor.state.location.longitude);
			reportTask.setHorizontalAccuracy(nxCore.monitor.state.location.horizontalAccuracy);
			ConnectivityType connectivityType = nxCore.utilities.connectivityMonitor.getConnectivityType();
			if (connectivityType != null)
			{
				reportTask.setConnectivityType(connectivityType);
			}
			nxCore.database.reportTaskRepo.cacheEntry(reportTask);
		}

		taskFlushed = false;

		// clear measurements for jitter. when start new task, restart measurements
		durationSum = 0;
		durationCount = 0;
		jitter = 0;
		durations.clear();
	}

	private boolean isSessionClosed()
	{
		return (this.session == null && this.reportSession == null && nxRayLog == null);
	}

	/**
	 * Sets result for the current phase of the cached entity. 
	 * @param result Transfer result to declare.
	 */
	public final synchronized void setTransferResult(TaskStatus result)
	{
		// make change only if execution was started
		if (entity == null)
			return;

		if (entity instanceof LogFtp)
		{
			// guess action - connect or transfer, depending on logged results
			int duration = (int) (currentTime - ((LogFtp) entity).getSecsElapsed()) * 1000;
			Integer connDelay = ((LogFtp) entity).getConnectionDelay();
			if (connDelay != null)
			{
				// connection already set, this is the transfer part
				((LogFtp) entity).setTransferDuration(duration - connDelay);
				((LogFtp) entity).setTransferStatus(result);
			}
			else
			{
				((LogFtp) entity).setConnectionDelay(duration);
				((LogFtp) entity).setConnectionStatus(result);
			}
		}
		else if (entity instanceof LogPing)
		{
			((LogPing) entity).setStatus(result);
		}
		else if (entity instanceof LogHttp)
		{
			// guess action - connect or transfer, depending on logged results
			int duration = (int) (currentTime - ((LogHttp) entity).getSecsElapsed()) * 1000;
			Integer accessTime = ((LogHttp) entity).getAccessTime();
			if (accessTime != null)
			{
				// connection already set, this is the transfer part
				((LogHttp) entity).setTransferTime(duration - accessTime);
				((LogHttp) entity).setTransferStatus(result);
			}
			else
			{
				((LogHttp) entity).setAccessTime(duration);
				((LogHttp) entity).setAccessStatus(result);
			}
		}
		else if (entity instanceof LogWebBrowsing)
		{
			int duration = (int) (currentTime - ((LogWebBrowsing) entity).getSecsElapsed()) * 1000;
			Integer connDelay = ((LogWebBrowsing) entity).getConnectionDelay();
			if (connDelay != null)
			{
				// connection already set, this is the transfer part
				((LogWebBrowsing) entity).setTransferDuration(duration - connDelay);
				((LogWebBrowsing) entity).setTransferStatus(result);
			}
			else
			{
				((LogWebBrowsing) entity).setConnectionDelay(duration);
				((LogWebBrowsing) entity).setConnectionStatus(result);
			}
		}
		else if (entity instanceof LogActiveCall)
		{
			// guess if it is a connection failure/call setup or a call successful/retainability failure
			int duration = (int) (currentTime - ((LogActiveCall) entity).getSecsElapsed()) * 1000;
			// Access time is set for every result, but access status only for the three cases in
			// the switch. Any other result leaves it null, so the next call lands in the
			// accessibility branch again.
			if (((LogActiveCall) entity).getAccessStatus() == null)
			{
				// setting accessibility result
				((LogActiveCall) entity).setAccessTime(duration);
				switch (result)
				{
					case Timeout:
						((LogActiveCall) entity).setAccessTime(duration);
						((LogActiveCall) entity).setAccessStatus(AccessStatus.AccessTimeout);
					break;
					case CancelledUser:
						((LogActiveCall) entity).setAccessTime(duration);
						((LogActiveCall) entity).setAccessStatus(AccessStatus.UserAbort);
					break;
					case JobDurationExceeded:
					{
						((LogActiveCall) entity).setAccessTime(duration);
						((LogActiveCall) entity).setAccessStatus(AccessStatus.JobDurationExceeded);
					}
					break;
				}
			}
			else if (((LogActiveCall) entity).getRetStatus() == null)
			{
				// setting retainability result
				Integer callSetupTime = ((LogActiveCall) entity).getActiveTime();
				if (callSetupTime != null)
				{
					// Time from call setup to the end of the call, in ms. For example, duration
					// 40000 and active time 5000 give 35000.
					int dropInstant = duration - callSetupTime;
					((LogActiveCall) entity).setRetDuration(dropInstant);
				}
				switch (result)
				{
					case Timeout:
						((LogActiveCall) entity).setRetStatus(RetainabilityStatus.TaskTimeout);
					break;
					case CancelledUser:
						((LogActiveCall) entity).setRetStatus(RetainabilityStatus.CancelledUser);
					break;
					case JobDurationExceeded:
					{
						((LogActiveCall) entity).setRetStatus(RetainabilityStatus.JobDurationExceeded);
					}
					break;
				}
			}
		}
	}
	
	
	/**
	 * Sets current job status. Calling this method with any status other than UnknownError makes no reportTask to be saved.
	 * @param status Job status to set.
	 */
	public final synchronized void setJobStatus(JobStatus status)
	{
		this.jobStatus = status;
	}

	public final synchronized void cacheEntity(Entity entity, long currentSecs)
	{
		if (this.entity != null)
		{
			nxCore.config.logger.log("Overwriting existing entity");
		}

		this.entity = entity;
		nxCore.config.logger.log("cacheEntity: " + (entity != null ? entity.hashCode() : "(null entity)"));
		// Both calls do nothing unless a session is open. startTime 0 means no shift.
		this.markActivityStart((int) currentSecs, 0L);
		this.setElapsedSeconds(currentSecs, 0L);
	}

	/**
	 * Closes session and saves it to database.
	 * @param currentTime Time the report is called by the server. Must be greater or equal than any of
	 * the time ticks as provided by the session agent during execution. 
	 */
	public final synchronized void closeSession(long currentTime)
	{
		if (!isSessionOpen())
		{
			return;
		}

		nxCore.config.logger.log("Close session: " + currentTime);
		
		// The open task is closed first so that its report is saved and posted while the session
		// is still open.
		this.closeReportTask();

		// update (already saved) session info
		this.nxRayLog.setJobStatus(jobStatus);
		this.store.logDatabase.nxRayTable.cacheEntry(this.nxRayLog);

		// update active session information
		synchronized (nxCore.database)
		{
			// Reloads the stored ReportSession state into this object before the final fields are
			// set and saved.
			nxCore.database.reportSessionRepo.put(this.reportSession, this.reportSession);
			this.reportSession.setLatitude(nxCore.monitor.state.location.latitude);
			this.reportSession.setLongitude(nxCore.monitor.state.location.longitude);
			this.reportSession.setStatus(jobStatus);
			this.reportSession.setReportEnded(true);
			this.reportSession.setDataTechnologies(dataTechnologies);
			nxCore.database.reportSessionRepo.cacheEntry(this.reportSession);

			nxCore.database.sessions.put(this.session, this.session);
			this.session.setDataTechnologies(dataTechnologies);
			nxCore.database.sessions.cacheEntry(this.session);
		}

		// notifies events
		nxCore.persistence.sessionRecorder.recordSessionEvent(this.store.logDatabase, this.session, SessionEvent.Disconnecting, currentTime);
		nxCore.persistence.sessionRecorder.recordSessionEvent(this.store.logDatabase, this.session, SessionEvent.Disconnected, currentTime);
		nxCore.persistence.sessionRecorder.recordSessionEvent(this.store.logDatabase, this.session, SessionEvent.PartEnd, currentTime);
		nxCore.persistence.sessionRecorder.recordSessionEvent(this.store.logDatabase, this.session, SessionEvent.SessionEnd, currentTime);

		// logs call events
		logCalls(this.store.logDatabase.callLogRepo, this.session);

		onSessionClose(this.session, currentTime);

		// finishes the session
		nxCore.persistence.logStore.finish(this.session);

		nxCore.database.sessions.prepare(this.session);
		this.session = null;

		nxCore.database.reportSessionRepo.prepare(this.reportSession);
		this.reportSession = null;

		this.store.logDatabase.nxRayTable.prepare(this.nxRayLog);
		this.nxRayLog = null;

		this.lastLocation = null;
		this.lastOperator = null;
			
		this.store.flush();
		
		nxCore.subscribers.reportSubscriber.post(ReportSubscriber.Message.MSG_NEW_JOB_LIST);
	}

	/**
	 * Adds the current network type to the session data technologies, runs the tick callback
	 * and invalidates the session if the current operator is not supported.
	 * @param currentTime Current elapsed time.
	 * @param lastTime Previous elapsed time.
	 */
	public final synchronized void updateDataTechnologies(long currentTime, long lastTime)
	{
		if (!isSessionOpen())
		{
			return;
		}

		Client client = nxCore.persistence.persistenceDao.getClient();
		if (client == null)
		{
			return;
		}

		//Update technologies for the session
		NetworkType nwt = nxCore.utilities.connectivityMonitor.getNetworkType();
		if (nwt != null)
		{
			// Network types seen during the session are OR-ed together. Bits are never cleared
			// until openSession resets the mask to 0.
			this.dataTechnologies |= NetworkType.toBitmask(nwt);
		}

		//call intermediate tick function (to be implemented by descendants)
		onTick(currentTime, lastTime);

		//Check already invalid session
		if (!(nxCore.persistence.operatorWhiteListCache.isOperatorSupported(client, nxCore.monitor.state.network.mcc, nxCore.monitor.state.network.mnc)))
		{
			// The invalidated flag is only ever set here, never cleared.
			session.setInvalidated(true);
		}
	}

	/**
	 * Logs pending operator events if the current operator is supported, otherwise logs
	 * an OperatorNotSupported system event once per operator.
	 */
	public final synchronized void updateOperatorStatus()
	{
		Client client = nxCore.persistence.persistenceDao.getClient();
		if (client == null)
		{
			return;
		}

		if (nxCore.persistence.operatorWhiteListCache.isOperatorSupported(client, nxCore.monitor.state.network.mcc, nxCore.monitor.state.network.mnc))
		{
			//Normal events, which are stored in operator log db table
			logCallEvents(this.store.logDatabase.eventsTable, this.store.logDatabase.locatedEventsTable);
			logPdpEvents(this.store.logDatabase.eventsTable, this.store.logDatabase.locatedEventsTable);
			logServiceEvents(this.store.logDatabase.eventsTable, this.store.logDatabase.locatedEventsTable);

			//Specials
			logSystemEvents(nxCore.monitor.state.systemEvents, this.store.logDatabase.eventsTable);
			logCellEvents(nxCore.monitor.state.cellEvents, false, this.store.logDatabase.eventsTable, this.store.logDatabase.locatedEventsTable);
			logHandover(this.store.logDatabase.eventsTable);

			flushLocationSummaries(this.store.logDatabase.locationSummaryTable);

			this.unsupportedOperatorCode = null;
		}
		else
		{
			Integer mcc = nxCore.monitor.state.network.mcc;
			Integer mnc = nxCore.monitor.state.network.mnc;
			if (mcc != null && mnc != null)
			{

				// The operator is packed as mcc * 1000 + mnc; for example, mcc 228 and mnc 1 give
				// 228001. OperatorNotSupported is logged once per unsupported operator. Switching
				// to another unsupported operator logs again. Seeing a supported one resets
				// unsupportedOperatorCode to null, so returning to an unsupported operator also
				// logs again.
				if (unsupportedOperatorCode == null || unsupportedOperatorCode.intValue() != (mcc.intValue()*1000 + mnc.intValue()))
				{
					ExtendedSystemEvent event = new ExtendedSystemEvent(System.currentTimeMillis(), SystemEventType.OperatorNotSupported);
					LinkedList systemEvents = new LinkedList();
					systemEvents.add(event);
					logSystemEvents(systemEvents, this.store.logDatabase.eventsTable);
					unsupportedOperatorCode = (mcc.intValue()*1000 + mnc.intValue());
				}
			}
		}
	}

	/**
	 * Sets the current elapsed time
	 */
	public final void setCurrentTime(long currentTime)
	{
		// Not synchronized. The value is read by setTransferResult and markActivityEnds as whole
		// seconds, cast to int.
		this.currentTime = currentTime;
	}

	/**
	 * Closes the currently open report task, saves all session info for reporting.
	 * Does nothing if no report task is open.
	 */
	public final synchronized void closeReportTask()
	{
		if (reportTask == null)
		{
			return;
		}

		// Passing the cached entity itself skips the entity match check, and save=true stores it
		// whatever the job status is.
		saveReportTaskData(entity, true);

		nxCore.config.logger.log("Close ReportTask");

		// A null type means no entity was ever saved into this task. In that case it is neither
		// reported nor posted, only removed.
		if (reportTask.getType() != null)
		{
			// A task that never received saved entity data counts as one executed and failed
			// repetition. Ping tasks are excluded from this.
			if (!reportTask.getTaskEnded() && reportTask.getType() != TestType.Ping)
			{
				// close it increasing execution repetitions
				reportTask.setExecRepetitions(reportTask.getExecRepetitions() + 1);
				reportTask.setFailedRepetitions(reportTask.getFailedRepetitions() + 1);
			}

			// refresh with latest location available
			reportTask.setLatitude(nxCore.monitor.state.location.latitude);
			reportTask.setLongitude(nxCore.monitor.state.location.longitude);
			reportTask.setHorizontalAccuracy(nxCore.monitor.state.location.horizontalAccuracy);

			// correct average and max by number of repetitions
			int successes = reportTask.getExecRepetitions() - reportTask.getFailedRepetitions();
			if (successes > 0)
			{
				Integer average = reportTask.getAverage();
				if (average == null)
					average = 0;

				nxCore.config.logger.log(StringUtils.format("Average: %d/%d = %d", average, successes, average/successes));
				average = average / successes;
				reportTask.setAverage(Integer.valueOf(average));
				Integer max = reportTask.getMaximum();
				// The maximum is raised to at least the mean, so maximum >= average holds after
				// closing.
				if ((max == null) || (average > max.intValue()))
				{
					reportTask.setMaximum(average);
					nxCore.config.logger.log("Correct max to: " + average);
				}

				Integer duration = reportTask.getTransferDuration();
				if (duration == null)
					duration = 0;

				reportTask.setTransferDuration(duration / successes);

				if (reportTask.getDirection() == NetDirection.Down && (reportTask.getType() == TestType.Ftp || reportTask.getType() == TestType.Http || reportTask.getType() == TestType.HttpStreams
						|| reportTask.getType() == TestType.VideoStreaming))
				{
					updateLocationSummary();
				}
			}
			else
			{
				// no repetition was successfully executed
				reportTask.setMaximum(0);
				reportTask.setAverage(0);
				reportTask.setTransferDuration(0);
			}

			reportTask.setTaskEnded(true);

			// makes changes persistent
			synchronized (nxCore.database)
			{
				nxCore.database.reportTaskRepo.cacheEntry(reportTask);
			}

			//Notify executor subscribers of the report
			nxCore.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_REPORT, null, reportTask, null, null);
		}

		nxCore.database.reportTaskRepo.prepare(reportTask);
		reportTask = null;

		taskFlushed = false;
	}
	

	/**
	 * True only between saveReportTaskData and the next logReportTask, openReportTask or
	 * closeReportTask.
	 */
	boolean taskFlushed = false;

	
	
	
	/**
	 * Called from updateDataTechnologies, only while a session is open and a client exists.
	 */
	protected abstract void onTick(long currentTime, long lastTime);
	protected abstract void onSessionOpen(Session session, long timeOffset);
	/**
	 * Called after the end events and call logging, before the session is finished and removed.
	 */
	protected abstract void onSessionClose(Session session, long timeOffset);


	/**
	 * Saves the cached entity and updates the current report task with its results.
	 * An entity is a results object for Ftp, Http, Call, WebBrowsing, VideoStreaming or Ping task.
	 * @param newEntity The entity generated by executing the task.
	 * @param save If true, saves data. If false, when jobStatus is not UnknownError, does not save data.
	 */
	public final synchronized void saveReportTaskData(Entity newEntity, boolean save)
	{
		boolean taskEntityMatches = false;
		boolean isSessionOpen = this.isSessionOpen();

		nxCore.config.logger.log("saveReportTaskToDb entity: " + (newEntity != null ? newEntity.hashCode() : "(null entity)") + " - mEntity: " + (entity != null ? entity.hashCode() : "(null entity)"));

		/*
		 * Does not save anything if session is not open
		 */
		if (!isSessionOpen)
		{
			return;
		}

		/*
		 * Returns if report task is closed
		 */
		if (reportTask == null)
		{
			nxCore.config.logger.log("saveReportTaskData Not saved, ReportTask NULL");
			return;
		}

		/*
		 * Returns if entity is null
		 */
		if (entity == null)
		{
			nxCore.config.logger.log("saveReportTaskData Not saved, Entity NULL");
			return;
		}

		/*
		 * Makes sure to save the matching entity
		 */
		if (newEntity != null)
		{
			if (entity != null && newEntity != null)
			{
				if (entity instanceof LogFtp && newEntity instanceof LogFtp)
				{
					LogFtp logFtp1 = (LogFtp) entity;
					LogFtp logFtp2 = (LogFtp) newEntity;
					taskEntityMatches = logFtp1.getSecsElapsed() == logFtp2.getSecsElapsed() && logFtp1.getSessionId() == logFtp2.getSessionId();
				}
				if (entity instanceof LogPing && newEntity instanceof LogPing)
				{
					LogPing logPing1 = (LogPing) entity;
					LogPing logPing2 = (LogPing) newEntity;
					taskEntityMatches = logPing1.getSecsElapsed() == logPing2.getSecsElapsed() && logPing1.getSessionId() == logPing2.getSessionId();
				}
				if (entity instanceof LogHttp && newEntity instanceof LogHttp)
				{
					LogHttp logHttp1 = (LogHttp) entity;
					LogHttp logHttp2 = (LogHttp) newEntity;
					taskEntityMatches = logHttp1.getSecsElapsed() == logHttp2.getSecsElapsed() && logHttp1.getSessionId() == logHttp2.getSessionId();
				}
				if (entity instanceof LogWebBrowsing && newEntity instanceof LogWebBrowsing)
				{
					LogWebBrowsing logWeb1 = (LogWebBrowsing) entity;
					LogWebBrowsing logWeb2 = (LogWebBrowsing) newEntity;
					taskEntityMatches = logWeb1.getSecsElapsed() == logWeb2.getSecsElapsed() && logWeb1.getSessionId() == logWeb2.getSessionId();
				}
				if (entity instanceof LogActiveCall && newEntity instanceof LogActiveCall)
				{
					LogActiveCall logCall1 = (LogActiveCall) entity;
					LogActiveCall logCall2 = (LogActiveCall) newEntity;
					taskEntityMatches = logCall1.getSecsElapsed() == logCall2.getSecsElapsed() && logCall1.getSessionId() == logCall2.getSessionId();
				}
				if (entity instanceof LogVideoStreaming && newEntity instanceof LogVideoStreaming)
				{
					LogVideoStreaming logVideo1 = (LogVideoStreaming) entity;
					LogVideoStreaming logVideo2 = (LogVideoStreaming) newEntity;
					taskEntityMatches = logVideo1.getSecsElapsed() == logVideo2.getSecsElapsed() && logVideo1.getSessionId() == logVideo2.getSessionId();
				}
			}
			if (!taskEntityMatches)
			{
				nxCore.config.logger.log("saveReportTaskData Not saved, not same entity");

				return;
			}
		}

		/*
		 * Saves entity matches
		 */
		if (jobStatus != JobStatus.UnknownError && !save)
		{
			// do not save
			nxCore.config.logger.log("saveReportTaskData Not saved, mCurrentJobStatus=" + jobStatus);
			return;
		}

		nxCore.config.logger.log("Save Finished Report data for Entity");

		// Jitter must be computed before markActivityEnds saves the entity, so the jitter fields
		// are part of that save.
		updateJitter();
		markActivityEnds();

		if (entity instanceof LogFtp)
		{
			LogFtp logFtp = (LogFtp) entity;
			this.store.logDatabase.ftpTable.cacheEntry(logFtp);

			// update task
			reportTask.setType(TestType.Ftp);
			reportTask.setDirection(logFtp.getDirection());
			reportTask.setRepetitions(logFtp.getRepetitions());	// all entities must have repetitions

			if (logFtp.getConnectionStatus() != TaskStatus.Ok)
			{
				reportTask.setFailedRepetitions(reportTask.getFailedRepetitions() + 1);
			}
			else if (logFtp.getTransferStatus() == TaskStatus.Ok && newEntity != null)
			{
				long bytes = logFtp.getFileSize();
				int duration = logFtp.getTransferDuration();
				// Bits per second: bytes * 8 divided by the duration in seconds. For example,
				// 1250000 bytes in 2000 ms give 5000000. The result is added to a running sum in
				// average, which closeReportTask divides by the number of successes.
				int speed = (int) Math.round(bytes * 8d / (duration / 1000d));
				Integer average = reportTask.getAverage();
				if (average == null)
					average = 0;
				reportTask.setAverage(average + speed);

				Integer max = reportTask.getMaximum();
				if (max == null || speed > max)
				{
					reportTask.setMaximum(speed);
					nxCore.config.logger.log("Correct max to: " + speed);
				}

				Integer transferTime = reportTask.getTransferDuration();
				if (transferTime == null)
					transferTime = 0;

				reportTask.setTransferDuration(transferTime + duration);
			}
			else
			{
				reportTask.setFailedRepetitions(reportTask.getFailedRepetitions() + 1);
			}

			// all entities must increase repetition count
			reportTask.setExecRepetitions(reportTask.getExecRepetitions() + 1);

		}
		else if (entity instanceof LogPing)
		{
			LogPing logPing = (LogPing) entity;
			this.store.logDatabase.pingTable.cacheEntry(logPing);

			// update task
			reportTask.setType(TestType.Ping);
			reportTask.setRepetitions(logPing.getRepetitions());	// all entities must have repetitions

			if (logPing.getStatus() != TaskStatus.Ok || newEntity == null)
			{
				reportTask.setFailedRepetitions(reportTask.getFailedRepetitions() + 1);
			}

			// all entities must increase repetition count
			reportTask.setExecRepetitions(reportTask.getExecRepetitions() + 1);
		}
		else if (entity instanceof LogHttp)
		{
			LogHttp logHttp = (LogHttp) entity;
			this.store.logDatabase.httpTable.cacheEntry(logHttp);

			// updates task
			if (logHttp.getIsStreams())
			{
				reportTask.setType(TestType.HttpStreams);
			}
			else
			{
				reportTask.setType(TestType.Http);
			}
			reportTask.setDirection(logHttp.getMethod());
			reportTask.setRepetitions(logHttp.getRepetitions());	// all entities must have repetitions
			if (logHttp.getAccessStatus() == TaskStatus.Ok && newEntity != null)
			{
				Integer windowTimeMs = logHttp.getWindowSize();
				if (windowTimeMs != null)
				{
					Long transferSize = logHttp.getTransferBytesWindow();
					if (transferSize != null)
					{
						float duration = windowTimeMs / 1000f;
						// Peak window rate in bits per second, for example 250000 bytes over a 500
						// ms window = 4000000. Only the highest window rate across repetitions is
						// kept. A missing window size clears the value, and a missing byte count
						// sets it to 0.
						int currentSpeed = (int) Math.round(transferSize.longValue() * 8d / duration);
						if (reportTask.getTransferSpeed() != null)
						{
							int transferSpeed = reportTask.getTransferSpeed().intValue();
							reportTask.setTransferSpeed(Math.max(transferSpeed, currentSpeed));
						}
						else
						{
							reportTask.setTransferSpeed(currentSpeed);
						}
					}
					else
					{
						reportTask.setTransferSpeed(0);
					}
				}
				else
				{
					reportTask.setTransferSpeed(null);
				}

				if (logHttp.getTransferStatus() != TaskStatus.Ok)
				{
					reportTask.setFailedRepetitions(reportTask.getFailedRepetitions() + 1);
				}
				else
				{
					long bytes = logHttp.getTransferSize();
					int duration = logHttp.getTransferTime();
					int speed = (int) Math.round(bytes * 8d / (duration / 1000d));
					Integer average = reportTask.getAverage();
					if (average == null)
						average = 0;
					reportTask.setAverage(average + speed);

					Integer max = reportTask.getMaximum();
					if (max == null || speed > max)
					{
						reportTask.setMaximum(speed);
						nxCore.config.logger.log("Correct max to: " + speed);
					}

					Integer transferTime = reportTask.getTransferDuration();
					if (transferTime == null)
						transferTime = 0;

					reportTask.setTransferDuration(transferTime + duration);

				}
			}
			else
			{
				reportTask.setFailedRepetitions(reportTask.getFailedRepetitions() + 1);
			}

			// all entities must increase repetition count
			reportTask.setExecRepetitions(reportTask.getExecRepetitions() + 1);
		}
		else if (entity instanceof LogWebBrowsing)
		{
			LogWebBrowsing logWeb = (LogWebBrowsing) entity;
			this.store.logDatabase.webBrowsingTable.cacheEntry(logWeb);

			// update task
			reportTask.setType(TestType.Browsing);
			reportTask.setRepetitions(logWeb.getRepetitions());	// all entities must have repetitions
			if (logWeb.getConnectionStatus() == TaskStatus.Ok && newEntity != null)
			{
				if (logWeb.getTransferStatus() != TaskStatus.Ok)
				{
					reportTask.setFailedRepetitions(reportTask.getFailedRepetitions() + 1);
				}
				else
				{
					Integer totalTime = reportTask.getTransferDuration();
					if (totalTime == null)
						totalTime = 0;

					reportTask.setTransferDuration(totalTime + logWeb.getTransferDuration());
				}
			}
			else
			{
				reportTask.setFailedRepetitions(reportTask.getFailedRepetitions() + 1);
			}

			// always increase repetitions
			reportTask.setExecRepetitions(reportTask.getExecRepetitions() + 1);

		}
		else if (entity instanceof LogActiveCall)
		{
			LogActiveCall logCall = (LogActiveCall) entity;
			this.store.logDatabase.activeCallTable.cacheEntry(logCall);

			if (logCall.getDirection() == CallDirection.Moc)
				reportTask.setType(TestType.MOCall);
			else
				reportTask.setType(TestType.MTCall);
			reportTask.setRepetitions(logCall.getRepetitions());	// all entities must have repetitions

			// updates task
			reportTask.setExecRepetitions(reportTask.getExecRepetitions() + 1);
			reportTask.setCallDirection(logCall.getDirection());

			// Calls count accessibility and retainability failures only, never failedRepetitions,
			// so every call counts as a success in closeReportTask.
			if (logCall.getAccessStatus() != AccessStatus.Ok || newEntity == null)
			{
				reportTask.setFailedAccessibility(reportTask.getFailedAccessibility() + 1);
			}

			if (logCall.getRetStatus() != RetainabilityStatus.Ok)
			{
				reportTask.setFailedRetainability(reportTask.getFailedRetainability() + 1);
			}
		}
		else if (entity instanceof LogVideoStreaming)
		{
			LogVideoStreaming logVideo = (LogVideoStreaming) entity;
			this.store.logDatabase.videoStreamingTable.cacheEntry(logVideo);

			// updates task
			reportTask.setType(TestType.VideoStreaming);
			reportTask.setRepetitions(logVideo.getRepetitions());	// all entities must have repetitions
			reportTask.setExecRepetitions(reportTask.getExecRepetitions() + 1);

			// Buffering status is treated as Ok
			TaskStatus accessStatus = logVideo.getAccessStatus();

			// Buffering counts as Ok for both the access and the transfer phase.
			if ((accessStatus == TaskStatus.Ok || accessStatus == TaskStatus.Buffering)
					&& newEntity != null)
			{
				TaskStatus status = logVideo.getTransferStatus();

				if (status != TaskStatus.Ok && status != TaskStatus.Buffering)
				{
					// playtime stopped because of retainability failed
					reportTask.setFailedRepetitions(reportTask.getFailedRepetitions() + 1);
					reportTask.setFailedRetainability(reportTask.getFailedRetainability() + 1);
				}
			}
			else
			{
				// couldn't start to watch video because of accessibility failed
				reportTask.setFailedRepetitions(reportTask.getFailedRepetitions() + 1);
				reportTask.setFailedAccessibility(reportTask.getFailedAccessibility() + 1);
			}
		}

		// Marks the task as having received data, so closeReportTask does not add another failed
		// repetition for it.
		reportTask.setTaskEnded(true);

		synchronized (nxCore.database)
		{
			// makes changes persistent
			nxCore.database.reportTaskRepo.cacheEntry(reportTask);
		}

		// Clearing entity makes any later save for this task return at the entity null check,
		// until cacheEntity is called again.
		entity = null;

		taskFlushed = true;
	}

	/**
	 * Creates a new logging database for the given job, closing the previous one if it is still open.
	 * @param job Job to log.
	 * @return true if the database was created.
	 */
	public final synchronized boolean openDatabase(JobDefinition job) 
	{
		//closes and free current created database if it was open
		if (this.dbId != null)
			this.closeDatabase();

		this.job = job;
		Client client;
		int dbId;

		//obtain current device and database ids
		synchronized (nxCore.database)
		{
			client = nxCore.persistence.persistenceDao.getClient();
			if (client == null)
			{
				throw new IllegalStateException("Client null");
			}

			// The next id is reserved and persisted before the database is created, so a failed
			// create still uses up the id. dbId is kept even on failure.
			dbId = client.getNextDbId();
			client.setNextDbId(dbId + 1);

			nxCore.database.clients.cacheEntry(client);
			((CachedRepository)nxCore.database.clients).flushIfNeeded();
		}

		//creates database for current session
		boolean success;
		try
		{
			String dbName = SessionFiles.getJobFileName(client.getInstallId(), dbId);
			nxCore.config.logger.log("Creating database: " + dbName);
			this.store.logDatabase.upgradeDatabase(dbName);
			success = true;
		}
		catch (SQLiteException exc)
		{
			nxCore.config.logger.log(exc);
			success = false;
		}

		this.dbId = dbId;

		return success;
	}


	/**
	 * Closes current logging database, closing the session first if it is still open.
	 */
	public final synchronized void closeDatabase()
	{
		if (this.dbId == null)
		{
			throw new IllegalStateException("DB already closed");
		}

		//closes session if it still is opened
		if (!this.isSessionClosed())
			this.closeSession(-1);

		// Commit happens after the session close, so the session's final rows are included.
		this.store.logDatabase.commit();

		this.dbId = null;
	}

	/**
	 * Marks the start of the activity of the cached entity.
	 * @param secs Current elapsed seconds.
	 * @param startTime Number of seconds the activity already lasted.
	 */
	public final synchronized void markActivityStart(int secs, long startTime)
	{
		if (!this.isSessionOpen() || entity == null)
		{
			return;
		}

		// Shifts the start back by startTime - 1 seconds. For example, secs 50 and startTime 5
		// give 46. A startTime of 0 or 1 leaves secs unchanged.
		if (startTime > 1)
		{
			secs = (int) (secs - (startTime - 1));
		}
		nxCore.config.logger.log("Mark activityStarts: "+secs);
		if (entity instanceof LogFtp)
		{
			((LogFtp)entity).setActivityStarts(secs);
		}
		else if (entity instanceof LogPing)
		{
			((LogPing)entity).setActivityStarts(secs);
		}
		else if (entity instanceof LogHttp)
		{
			((LogHttp)entity).setActivityStarts(secs);
		}
		else if (entity instanceof LogWebBrowsing)
		{
			((LogWebBrowsing)entity).setActivityStarts(secs);
		}
		else if (entity instanceof LogActiveCall)
		{
			((LogActiveCall)entity).setActivityStarts(secs);
		}
		else if (entity instanceof LogVideoStreaming)
		{
			((LogVideoStreaming)entity).setActivityStarts(secs);
		}
	}

	private synchronized void markActivityEnds()
	{
		if (entity != null)
		{
			nxCore.config.logger.log("Mark activityEnds: "+currentTime);
			if (entity instanceof LogFtp)
			{
				LogFtp entityFtp = (LogFtp) entity;
				// The end is stamped only once. A missing start takes the same value, so start <=
				// end holds for the saved entity.
				if (entityFtp.getActivityEnds() == null)
				{
					if (entityFtp.getActivityStarts() == null)
						entityFtp.setActivityStarts((int)currentTime);
					entityFtp.setActivityEnds((int)currentTime);
				}
			}
			else if (entity instanceof LogPing)
			{
				LogPing entityPing = (LogPing) entity;
				if (entityPing.getActivityEnds() == null)
				{
					if (entityPing.getActivityStarts() == null)
						entityPing.setActivityStarts((int)currentTime);
					entityPing.setActivityEnds((int)currentTime);
				}
			}
			else if (entity instanceof LogHttp)
			{
				LogHttp entityHttp = (LogHttp) entity;
				if (entityHttp.getActivityEnds() == null)
				{
					if (entityHttp.getActivityStarts() == null)
						entityHttp.setActivityStarts((int)currentTime);
					entityHttp.setActivityEnds((int)currentTime);
				}
			}
			else if (entity instanceof LogWebBrowsing)
			{
				LogWebBrowsing entityBrowsing = (LogWebBrowsing) entity;
				if (entityBrowsing.getActivityEnds() == null)
				{
					if (entityBrowsing.getActivityStarts() == null)
						entityBrowsing.setActivityStarts((int)currentTime);
					entityBrowsing.setActivityEnds((int)currentTime);
				}
			}
			else if (entity instanceof LogVideoStreaming)
			{
				LogVideoStreaming entityStreaming = (LogVideoStreaming) entity;
				if (entityStreaming.getActivityEnds() == null)
				{
					if (entityStreaming.getActivityStarts() == null)
						entityStreaming.setActivityStarts((int)currentTime);
					entityStreaming.setActivityEnds((int)currentTime);
				}
			}
			else if (entity instanceof LogActiveCall)
			{
				LogActiveCall entityCall = (LogActiveCall) entity;
				if (entityCall.getActivityEnds() == null)
				{
					if (entityCall.getActivityStarts() == null)
						entityCall.setActivityStarts((int)currentTime);
					entityCall.setActivityEnds((int)currentTime);
				}
			}
		}
	}
	
	private void updateJitter()
	{
		if (entity != null)
		{
			Integer definedTransferMs = null;
			if (entity instanceof LogFtp)
			{
				if (((LogFtp)entity).getTransferStatus() == TaskStatus.Ok)
				{
					definedTransferMs = ((LogFtp)entity).getTransferDuration();
				}
			}
			else if (entity instanceof LogHttp)
			{
				if (((LogHttp)entity).getTransferStatus() == TaskStatus.Ok)
				{
					definedTransferMs = ((LogHttp)entity).getTransferTime();
				}
			}
			else if (entity instanceof LogPing)
			{
				if (((LogPing)entity).getStatus() == TaskStatus.Ok)
				{
					definedTransferMs = ((LogPing)entity).getRtt();
				}
			}
			else if (entity instanceof LogWebBrowsing)
			{
				if (((LogWebBrowsing)entity).getTransferStatus() == TaskStatus.Ok)
				{
					definedTransferMs = ((LogWebBrowsing)entity).getTransferDuration();
				}
			}
			else if (entity instanceof LogVideoStreaming)
			{
				if (((LogVideoStreaming)entity).getTransferStatus() == TaskStatus.Ok)
				{
					definedTransferMs = ((LogVideoStreaming)entity).getInitialBuffering();
				}
			}
			if (definedTransferMs != null)
			{
				this.durations.add(definedTransferMs);
				this.durationSum += definedTransferMs;
				this.durationCount++;
				// Population standard deviation of all durations in the current task, using
				// integer math. For example, 100, 200 and 300 give an average of 200, squared
				// deviations that sum to 20000, 20000 / 3 = 6666, and a jitter of 81.
				int avg = this.durationSum / this.durationCount;
				long acc = 0;
				Iterator iter = this.durations.iterator();
				while(iter.hasNext())
				{
					int duration = ((Integer)iter.next()).intValue();
					acc += ((long) duration - avg)*((long) duration - avg);
				}
				acc = acc / durationCount;
				this.jitter = (int) Math.sqrt(acc);
			}

			// Jitter is written to the entity only once the task has at least two samples. Video
			// streaming adds samples but never receives jitter, and calls add neither.
			if (durationCount > 1)
			{
				if (entity instanceof LogFtp)
				{
					((LogFtp)entity).setJitter(jitter);
					((LogFtp)entity).setJitterRepetitions(durationCount);
				}
				else if (entity instanceof LogHttp)
				{
					((LogHttp)entity).setJitter(jitter);
					((LogHttp)entity).setJitterRepetitions(durationCount);
				}
				else if (entity instanceof LogPing)
				{
					((LogPing)entity).setJitter(jitter);
					((LogPing)entity).setJitterRepetitions(durationCount);
				}
				else if (entity instanceof LogWebBrowsing)
				{
					((LogWebBrowsing)entity).setJitter(jitter);
					((LogWebBrowsing)entity).setJitterRepetitions(durationCount);
				}
			}
		}
	}
	
	private void updateLocationSummary()
	{
		if (reportTask.getLatitude() != null && reportTask.getLongitude() != null)
		{
			// Tasks whose horizontal accuracy is above 200 are not added to any summary.
			if(reportTask.getHorizontalAccuracy() > 200)
				return;
			String futureDate = nxCore.utilities.dateFormat.format(new Date(System.currentTimeMillis()));
			int expansionFactor = 1;
			int partsQty = session.getPartCount();
			// Cell sizes are in millionths of a degree, because the coordinates below are scaled
			// by 1000000. 1000, 8000 and 64000 are cells of 0.001, 0.008 and 0.064 degrees, and
			// each task updates one summary per size.
			int[] sidesMeters = {1000, 8*expansionFactor*1000, 64*expansionFactor*1000};
			for (int side: sidesMeters)
			{
				int latitudeE6 = (int) (reportTask.getLatitude().doubleValue()*1000000.0d);
				int longitudeE6 = (int) (reportTask.getLongitude().doubleValue()*1000000.0d);
				// A plain cast truncates toward zero, so negative coordinates are shifted down by
				// side - 1 first so that the division below acts as a floor. For example, with
				// side 1000, -1500 becomes -2499 and snaps to -2000, the same cell as -1001 to
				// -2000. Without the shift it would snap to -1000 and fold the cells on either
				// side of zero into one.
				if (latitudeE6 < 0) latitudeE6 = latitudeE6 - side + 1;
				if (longitudeE6 < 0) longitudeE6 = longitudeE6 - side + 1;
				// Snaps each coordinate to the lower corner of its grid cell. With side 8000, a
				// latitudeE6 of 47376000 becomes 47376000, and 47383999 also becomes 47376000.
				latitudeE6 = (latitudeE6/side)*side;
				longitudeE6 = (longitudeE6/side)*side;
				// One summary per formatted date, mcc, mnc, cell size, cell corner and part count.
				// For example, date/228/1/1000/47376000/8541000/1. A task in an already known cell
				// adds to that summary instead of creating a new one.
				String key = futureDate + "/" + nxCore.monitor.state.network.mcc + "/" +nxCore.monitor.state.network.mnc + "/" + side + "/" + latitudeE6 + "/" + longitudeE6 + "/" + partsQty;
				LogLocationSummary summary = (LogLocationSummary) this.store.logDatabase.locationSummaryTable.findById(key);
				if (summary == null)
				{
					summary = (LogLocationSummary) this.store.logDatabase.locationSummaryTable.createEntity();
					summary.setKey(key);
					summary.setPart(partsQty);
				}
				Integer avgSpeed = reportTask.getAverage();
				// The summary keeps a running total and a task count, so total / count gives the
				// mean downlink average. A null or negative average is not counted, but the
				// summary is still saved.
				if (avgSpeed != null && avgSpeed.intValue() >= 0)
				{
					Long totalSpeed = summary.getTotalThroughputDown();
					if (totalSpeed == null)
						totalSpeed = Long.valueOf(0);
					summary.setTotalThroughputDown(Long.valueOf(totalSpeed.longValue() + avgSpeed.intValue()));
					
					Integer downSpeedQty = summary.getThroughputDownTasks();
					if (downSpeedQty == null)
						downSpeedQty = 0;
					summary.setThroughputDownTasks(downSpeedQty.intValue() + 1);
				}
				
				this.store.logDatabase.locationSummaryTable.cacheEntry(summary);
				
			}
		}
		
	}

	/**
	 * Sets the elapsed time and session id of the cached entity.
	 * @param currentTime Current elapsed time.
	 * @param startTime Number of seconds the activity already lasted.
	 */
	public final synchronized void setElapsedSeconds(long currentTime, long startTime)
	{
		if (this.isSessionOpen())
		{
			// updates last entity start
			if (startTime > 1)
			{
				// Same shift as in markActivityStart. The session id set here is what
				// saveReportTaskData compares when matching entities.
				currentTime -= (startTime-1); 			
			}
			if (entity instanceof LogFtp)
			{
				LogFtp entityFtp = (LogFtp) entity;
				entityFtp.setSecsElapsed((int) currentTime);
				entityFtp.setSessionId(this.session.getSessionId());
			}
			else if (entity instanceof LogPing)
			{
				LogPing entityPing = (LogPing) entity;
				entityPing.setSecsElapsed((int) currentTime);
				entityPing.setSessionId(this.session.getSessionId());
				
			}
			else if (entity instanceof LogHttp)
			{
				LogHttp entityHttp = (LogHttp) entity;
				entityHttp.setSecsElapsed((int) currentTime);
				entityHttp.setSessionId(this.session.getSessionId());
			}
			else if (entity instanceof LogWebBrowsing)
			{
				LogWebBrowsing entityBrowsing = (LogWebBrowsing) entity;
				entityBrowsing.setSecsElapsed((int) currentTime);
				entityBrowsing.setSessionId(this.session.getSessionId());
			}
			else if (entity instanceof LogActiveCall)
			{
				LogActiveCall entityCall = (LogActiveCall) entity;
				entityCall.setSecsElapsed((int) currentTime);
				entityCall.setSessionId(this.session.getSessionId());
			}
			else if (entity instanceof LogVideoStreaming)
			{
				LogVideoStreaming entityStreaming = (LogVideoStreaming) entity;
				entityStreaming.setSecsElapsed((int) currentTime);
				entityStreaming.setSessionId(this.session.getSessionId());
			}
		}
	}
}
