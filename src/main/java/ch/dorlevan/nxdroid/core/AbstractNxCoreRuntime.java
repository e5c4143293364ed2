/*
 * Declares the shared state of an edition's runtime. The coverage, global coverage, process
 * traffic and user reports databases are created with each instance. The passive log and device
 * stats databases, the monitors, serviceLogic, sessionTracker and passiveLogWriter start null
 * until something assigns them. NxCore.stop calls onTeardown on the runtime, and
 * NxCore.updateConnectionState does nothing while serviceLogic is null.
 */
package ch.dorlevan.nxdroid.core;

import ch.dorlevan.nxdroid.core.logging.PassiveLogWriter;
import ch.dorlevan.nxdroid.core.logging.SessionTracker;
import ch.dorlevan.nxdroid.core.persistence.CoverageDatabase;
import ch.dorlevan.nxdroid.core.persistence.CoverageGlobalDatabase;
import ch.dorlevan.nxdroid.core.persistence.DeviceStatsDatabase;
import ch.dorlevan.nxdroid.core.persistence.PassiveLogDatabase;
import ch.dorlevan.nxdroid.core.persistence.ProcessTrafficDatabase;
import ch.dorlevan.nxdroid.core.persistence.UserReportsDatabase;
import ch.dorlevan.nxdroid.core.service.ServiceLogic;
import ch.dorlevan.nxdroid.core.service.monitor.LogcatMonitor;

public abstract class AbstractNxCoreRuntime implements CoreLifecycle {

	/**
	 * Not assigned here; it stays null until a subclass or caller sets it.
	 */
	public RuntimeComponents components;
	public PassiveLogDatabase logDatabase = null;
	public CoverageDatabase coverageDatabase = new CoverageDatabase();
	public CoverageGlobalDatabase coverageGlobalDatabase = new CoverageGlobalDatabase();
	public ProcessTrafficDatabase processTrafficDatabase = new ProcessTrafficDatabase();
	public UserReportsDatabase userReportsDatabase = new UserReportsDatabase();
	public DeviceStatsDatabase deviceStatsDatabase = null;
	public LogcatMonitor logcatMonitor = null;
	public ServiceLogic serviceLogic = null;
	public SessionTracker sessionTracker = null;
	public PassiveLogWriter passiveLogWriter = null;
	
	public abstract AbstractNxCoreRuntime createRuntime();

	/**
	 * Writes what the edition holds in memory to its databases.
	 */
	public abstract void flush();
	
}
