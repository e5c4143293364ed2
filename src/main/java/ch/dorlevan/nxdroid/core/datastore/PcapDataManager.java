package ch.dorlevan.nxdroid.core.datastore;

import android.content.pm.PackageManager;
import android.os.Build;

import ch.dorlevan.nxdroid.core.AbstractNxCoreRuntime;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.RuntimeComponents;
import ch.dorlevan.nxdroid.core.events.EventListener;
import ch.dorlevan.nxdroid.core.logging2.BackgroundLogWriter;
import ch.dorlevan.nxdroid.core.logging2.PassiveExtendedLogWriter;
import ch.dorlevan.nxdroid.core.logging.SessionException;
import ch.dorlevan.nxdroid.core.persistence.PassiveLogDatabase;
import ch.dorlevan.nxdroid.core.pcap.OffsetProvider;
import ch.dorlevan.nxdroid.core.service.collector.DefaultCollector;
import ch.dorlevan.nxdroid.core.service.monitor.LogcatMonitor;
import ch.dorlevan.nxdroid.core.service.monitor.AppTrafficMonitor;
import ch.dorlevan.persistence.cache.CachedRepository;

/**
 * The PcapDataManager holds database objects which contain data obtained by a passive log
 * application.
 */
public final class PcapDataManager extends AbstractNxCoreRuntime
{	private static PcapDataManager instance;

	private PcapDataManager()
	{
	}

	/**
	 * The single instance and its first PassiveLogDatabase are created together under the class lock.
	 */
	public static synchronized PcapDataManager getInstance()
	{	if (instance == null)
		{
			instance = new PcapDataManager();
			instance.initStorage();
		}
		return instance;
	}

	/**
	 * Hands the current logDatabase to a new object and gives the singleton a fresh PassiveLogDatabase.
	 * Later writes then go to new storage, and the snapshot keeps the old data. initStorage() runs
	 * on the singleton, not on this.
	 */
	private synchronized PcapDataManager snapshot()
	{	PcapDataManager snapshot = new PcapDataManager();
		snapshot.logDatabase = logDatabase;
		// The maps are null in the snapshot, so its flush() skips the coverage map. Its onSetup()
		// would fail on the first map.
		snapshot.coverageDatabase = null;
		snapshot.coverageGlobalDatabase = null;
		snapshot.processTrafficDatabase = null;
		snapshot.userReportsDatabase = null;
		instance.initStorage();
		return snapshot;
	}

	private void initStorage()
	{	logDatabase = new PassiveLogDatabase(NxCore.mode);
	}

	@Override
	public final void onSetup()
	{	// start listening to logcat on devices that don't support
		// READ_PRECISE_PHONE_STATE
		NxCore core = NxCore.getInstance();
		// Logcat is watched on API levels below 21 or when READ_PRECISE_PHONE_STATE is denied. The
		// null check stops a second monitor from starting on a repeated onSetup().
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || core.appContext.checkCallingOrSelfPermission("android.permission.READ_PRECISE_PHONE_STATE") == PackageManager.PERMISSION_DENIED) && logcatMonitor == null)
		{
			logcatMonitor = new LogcatMonitor();
		}
		// Unlike PassiveDataManager, the components are replaced on every onSetup().
		components = new RuntimeComponents(this);
		components.appTrafficMonitor = new AppTrafficMonitor();
		// load the KPI tasks by class name
		core = NxCore.getInstance();
		try
		{
			// Both tasks are created by class name. If either class is missing or fails to
			// instantiate, the error is logged and onSetup() continues. If the first one fails, the
			// second is not attempted.
			core.serviceComponents.subcomponents.offsetProvider = (OffsetProvider)Class.forName("ch.dorlevan.nxdroid.pcap.kpi.ObtainPcapKpisTask").newInstance();
			core.serviceComponents.subcomponents.eventListener = (EventListener)Class.forName("ch.dorlevan.nxdroid.diag.kpi.ObtainDiagKpisTask").newInstance();
		}
		catch (Exception e)
		{
			core.config.logger.log(e);
		}
		serviceLogic = new DefaultCollector();
		// onSetup() dereferences all four maps, so they must be non-null here.
		coverageDatabase.open();
		coverageGlobalDatabase.open();
		processTrafficDatabase.open();
		userReportsDatabase.open();
		sessionTracker = new BackgroundLogWriter();
		passiveLogWriter = new PassiveExtendedLogWriter();
	}

	/**
	 * Stops logcat and drops the components and writers. The database and maps are left open.
	 */
	@Override
	public final void onTeardown()
	{	// stop logcat...
		if (logcatMonitor != null)
		{
			logcatMonitor.stop();
			logcatMonitor = null;
		}
		components = null;
		sessionTracker = null;
		passiveLogWriter = null;
	}

	/**
	 * Logs the system shutdown into the passive session, which also flushes the databases.
	 */
	@Override
	public final void onShutdown()
	{	try
		{
			sessionTracker.onSystemShutdown();
		}
		catch (SessionException e)
		{
			NxCore.getInstance().config.logger.log(e.getMessage());
		}
	}

	/**
	 * This method and snapshot() lock the same object. Unlike PassiveDataManager, it does not stop
	 * server communication first.
	 */
	@Override
	public final synchronized void flush()
	{	if (logDatabase != null && logDatabase.db != null)
		{
			try
			{
				((CachedRepository)logDatabase.logActivityPlus).flushAll();
				((CachedRepository)logDatabase.logOperator).flushAll();
			}
			catch (Exception e)
			{
				NxCore.getInstance().config.logger.log("FlushDaos failed... status passive data lost");
			}
			try
			{
				((CachedRepository)logDatabase.logSystem).flushAll();
				((CachedRepository)logDatabase.logRadio).flushAll();
				((CachedRepository)logDatabase.logRadioExtended).flushAll();
				((CachedRepository)logDatabase.logIp).flushAll();
			}
			catch (Exception e)
			{
				NxCore.getInstance().config.logger.log("FlushDaos failed... second-to-second passive data lost");
			}
			try
			{
				((CachedRepository)logDatabase.logLocation).flushAll();
				((CachedRepository)logDatabase.logLocationSummary).flushAll();
			}
			catch (Exception e)
			{
				NxCore.getInstance().config.logger.log("FlushDaos failed... location passive data lost");
			}
			try
			{
				((CachedRepository)logDatabase.logEvents).flushAll();
				((CachedRepository)logDatabase.logLocatedEvents).flushAll();
			}
			catch (Exception e)
			{
				NxCore.getInstance().config.logger.log("FlushDaos failed... events passive data lost");
			}
			// The pcap group runs last. tcpReportBatch uses flushIfNeeded(), not flushAll().
			try
			{
				((CachedRepository)logDatabase.logIpPcap).flushAll();
				((CachedRepository)logDatabase.logL3Info).flushAll();
				((CachedRepository)logDatabase.logL3Pcap).flushAll();
				((CachedRepository)logDatabase.logRwinZero).flushAll();
				((CachedRepository)logDatabase.logTcpReport).flushIfNeeded();
			}
			catch (Exception e)
			{
				NxCore.getInstance().config.logger.log("FlushDaos failed... pcap passive data lost");
			}
		}
		// coverageDatabase is null in snapshots, so only the live instance flushes it.
		if (coverageDatabase != null && coverageDatabase.db != null)
		{
			try
			{
				((CachedRepository)coverageDatabase.twoG).flushIfNeeded();
				((CachedRepository)coverageDatabase.threeG).flushIfNeeded();
				((CachedRepository)coverageDatabase.fourG).flushIfNeeded();
				((CachedRepository)coverageDatabase.levels).flushIfNeeded();
			}
			catch (Exception e)
			{
				NxCore.getInstance().config.logger.log("FlushDaos failed... local coverage map data lost");
			}
		}
	}

	/**
	 * Returns the current data as a separate runtime, and this instance continues with fresh
	 * storage.
	 */
	@Override
	public final AbstractNxCoreRuntime createRuntime()
	{	return snapshot();
	}
}
