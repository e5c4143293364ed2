package ch.dorlevan.nxdroid.core.datastore;

import ch.dorlevan.nxdroid.core.AbstractNxCoreModule;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.logging2.ExtendedLogPacketWriter;
import ch.dorlevan.nxdroid.core.logging2.PcapLogWriter;
import ch.dorlevan.nxdroid.core.persistence.LogDatabase;
import ch.dorlevan.persistence.cache.CachedRepository;

/**
 * The PcapDataStore holds database objects which contain data obtained by a PCAP log
 * application.
 */
public final class PcapDataStore extends AbstractNxCoreModule
{	private static PcapDataStore instance;

	/**
	 * Instances come only from getInstance().
	 */
	private PcapDataStore()
	{
	}

	/**
	 * Creates the single instance on the first call, along with a LogDatabase for the current
	 * NxCore.mode. Later calls return that same object.
	 */
	public static PcapDataStore getInstance()
	{	if (instance == null)
		{
			instance = new PcapDataStore();
			((AbstractNxCoreModule)instance).logDatabase = new LogDatabase(NxCore.mode);
		}
		return instance;
	}

	@Override
	public final void onSetup()
	{	super.onSetup();
		// The writers are created after the base setup has run.
		primaryWriter = new PcapLogWriter();
		secondaryWriter = new ExtendedLogPacketWriter();
	}

	/**
	 * Only drops the writers. The database and its tables stay as they are.
	 */
	@Override
	public final void close()
	{	primaryWriter = null;
		secondaryWriter = null;
	}

	/**
	 * Each group of tables is flushed in its own try. If one table fails, the rest of its group is
	 * skipped and logged, but the later groups still flush.
	 */
	@Override
	public final void flush()
	{	try
		{
			((CachedRepository)createState.activityPlusTable).flushAll();
			((CachedRepository)createState.operatorTable).flushAll();
		}
		catch (Exception e)
		{
			NxCore.getInstance().config.logger.log("FlushDaos failed... status active data lost");
		}
		try
		{
			((CachedRepository)createState.systemTable).flushAll();
			((CachedRepository)createState.radioTable).flushAll();
			((CachedRepository)createState.radioExtendedTable).flushAll();
			((CachedRepository)createState.ipTable).flushAll();
		}
		catch (Exception e)
		{
			NxCore.getInstance().config.logger.log("FlushDaos failed... second-to-second active data lost");
		}
		try
		{
			((CachedRepository)createState.locationTable).flushAll();
			((CachedRepository)createState.locationSummaryTable).flushAll();
		}
		catch (Exception e)
		{
			NxCore.getInstance().config.logger.log("FlushDaos failed... location active data lost");
		}
		try
		{
			((CachedRepository)createState.eventsTable).flushAll();
			((CachedRepository)createState.locatedEventsTable).flushAll();
		}
		catch (Exception e)
		{
			NxCore.getInstance().config.logger.log("FlushDaos failed... events active data lost");
		}
		// The pcap group runs last. tcpReportTable uses flushIfNeeded() here, not flushAll().
		try
		{
			((CachedRepository)createState.ipPcapTable).flushAll();
			((CachedRepository)createState.l3InfoTable).flushAll();
			((CachedRepository)createState.l3PcapTable).flushAll();
			((CachedRepository)createState.rwinZeroTable).flushAll();
			((CachedRepository)createState.tcpReportTable).flushIfNeeded();
		}
		catch (Exception e)
		{
			NxCore.getInstance().config.logger.log("FlushDaos failed... pcap active data lost");
		}
	}
}
