/*
 * Keeps one module instance that owns a LogDatabase for active logging. Setup creates its session
 * and packet writers, teardown drops them, and flush or shutdown writes cached table rows to
 * storage. getInstance() must run before the other methods, since it supplies the logDatabase that
 * flush() reads.
 */
package ch.dorlevan.nxdroid.core.datastore;

import ch.dorlevan.nxdroid.core.AbstractNxCoreModule;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.logging2.LogPacketWriter;
import ch.dorlevan.nxdroid.core.logging2.SessionLogWriter;
import ch.dorlevan.nxdroid.core.persistence.LogDatabase;
import ch.dorlevan.persistence.cache.CachedRepository;

/**
 * The ActiveDataStore holds database objects which contain data obtained by an active log
 * application.
 */
public final class ActiveDataStore extends AbstractNxCoreModule
{	private static ActiveDataStore instance;

	private ActiveDataStore()
	{
	}

	public static ActiveDataStore getInstance()
	{	if (instance == null)
		{
			// Created on the first call only, and the LogDatabase for NxCore.mode is attached
			// right after. Later calls return this same instance and database.
			instance = new ActiveDataStore();
			((AbstractNxCoreModule)instance).logDatabase = new LogDatabase(NxCore.mode);
		}
		return instance;
	}

	@Override
	public final void onSetup()
	{	super.onSetup();
		// The base setup runs before the writers are created, and onTeardown() nulls both writers
		// again.
		sessionReporter = new SessionLogWriter();
		dataLogger = new LogPacketWriter();
	}

	@Override
	public final void onTeardown()
	{	sessionReporter = null;
		dataLogger = null;
	}

	/**
	 * Writes the data held in memory before the device shuts down.
	 */
	@Override
	public final void onShutdown()
	{	flush();
	}

	/**
	 * Flushes the tables in four groups, each in its own try block. An exception in one group is
	 * logged and the later groups still run, so a failure in the status tables does not lose the
	 * location or event rows.
	 */
	@Override
	public final void flush()
	{	try
		{
			((CachedRepository)logDatabase.activityTable).flushAll();
			((CachedRepository)logDatabase.operatorTable).flushAll();
		}
		catch (Exception e)
		{
			NxCore.getInstance().config.logger.log("FlushDaos failed... status active data lost");
		}
		try
		{
			((CachedRepository)logDatabase.systemTable).flushAll();
			((CachedRepository)logDatabase.radioTable).flushAll();
			((CachedRepository)logDatabase.ipTable).flushAll();
		}
		catch (Exception e)
		{
			NxCore.getInstance().config.logger.log("FlushDaos failed... second-to-second active data lost");
		}
		try
		{
			((CachedRepository)logDatabase.locationTable).flushAll();
			((CachedRepository)logDatabase.locationSummaryTable).flushAll();
		}
		catch (Exception e)
		{
			NxCore.getInstance().config.logger.log("FlushDaos failed... location active data lost");
		}
		try
		{
			((CachedRepository)logDatabase.eventsTable).flushAll();
			((CachedRepository)logDatabase.locatedEventsTable).flushAll();
		}
		catch (Exception e)
		{
			NxCore.getInstance().config.logger.log("FlushDaos failed... events active data lost");
		}
	}
}
