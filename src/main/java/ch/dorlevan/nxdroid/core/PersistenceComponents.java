/*
 * Creates every persistence record manager once, when NxCore.create builds the singleton, and
 * exposes them through NxCore.persistence. Every field is non-null after construction unless a
 * caller replaces it. NxCore.initDatabases and AbstractNxCoreModule.onSetup read the client
 * through persistenceDao, so these objects already exist before the database is opened.
 */
package ch.dorlevan.nxdroid.core;

import ch.dorlevan.nxdroid.core.persistence.records.CallDataManager;
import ch.dorlevan.nxdroid.core.persistence.records.ClientManager;
import ch.dorlevan.nxdroid.core.persistence.records.ConfigManager;
import ch.dorlevan.nxdroid.core.persistence.records.DeviceStatsRepository;
import ch.dorlevan.nxdroid.core.persistence.records.JobRepository;
import ch.dorlevan.nxdroid.core.persistence.records.LogPacketManager;
import ch.dorlevan.nxdroid.core.persistence.records.OperatorWhiteListCache;
import ch.dorlevan.nxdroid.core.persistence.records.ReportEventRecorder;
import ch.dorlevan.nxdroid.core.persistence.records.SessionManager;
import ch.dorlevan.nxdroid.core.persistence.records.SessionRecorder;
import ch.dorlevan.nxdroid.core.persistence.records.TrafficRepository;

/**
 * Core component holders. It does not guarantee thread safety.
 */
public final class PersistenceComponents {
	final NxCore core;

	/**
	 * Field names do not follow their types: persistenceDao holds the ClientManager, clientStore
	 * the JobRepository, settingsStore the ConfigManager and logStore the SessionManager.
	 */
	public ClientManager persistenceDao;
	public JobRepository clientStore;
	public ConfigManager settingsStore;
	public SessionManager logStore;
	public LogPacketManager logPacketManager;
	public SessionRecorder sessionRecorder;
	public OperatorWhiteListCache operatorWhiteListCache;
	public TrafficRepository trafficRepository;
	public CallDataManager callDataManager;
	public ReportEventRecorder reportEventRecorder;
	public DeviceStatsRepository deviceStatsRepository;

	public PersistenceComponents(NxCore core) {
		this.core = core;

		persistenceDao = new ClientManager();
		clientStore = new JobRepository();
		settingsStore = new ConfigManager();
		logStore = new SessionManager();
		logPacketManager = new LogPacketManager();
		sessionRecorder = new SessionRecorder();
		operatorWhiteListCache = new OperatorWhiteListCache();
		trafficRepository = new TrafficRepository();
		
		callDataManager = new CallDataManager();
		reportEventRecorder = new ReportEventRecorder();
		deviceStatsRepository = new DeviceStatsRepository();		
	}
}
