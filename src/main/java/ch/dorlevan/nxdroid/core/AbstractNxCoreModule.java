package ch.dorlevan.nxdroid.core;

import ch.dorlevan.nxdroid.core.jobs.TriggerScheduler;
import ch.dorlevan.nxdroid.core.logging.ActiveLogWriter;
import ch.dorlevan.nxdroid.core.logging.SessionReporter;
import ch.dorlevan.nxdroid.core.persistence.LogDatabase;

/**
 * Edition-specific NxDroid module whose lifecycle is driven by {@link NxCore}.
 */
public abstract class AbstractNxCoreModule implements CoreLifecycle {

	public LogDatabase logDatabase = null;
	public SessionReporter sessionReporter = null;
	public ActiveLogWriter dataLogger = null;
	public TriggerScheduler jobScheduler = null;

	/**
	 * Writes what the edition holds in memory to its databases.
	 */
	public abstract void flush();

	/**
	 * Runs from NxCore.start after initDatabases. The current client read here may be absent if
	 * initDatabases found none.
	 */
	@Override
	public void onSetup() {
		jobScheduler = new TriggerScheduler(NxCore.getInstance().persistence.persistenceDao
				.getCurrentClient());
	}

	
}
