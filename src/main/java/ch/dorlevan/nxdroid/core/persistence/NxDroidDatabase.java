package ch.dorlevan.nxdroid.core.persistence;

import android.database.sqlite.SQLiteDatabase;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.Job;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;
import ch.dorlevan.nxdroid.core.persistence.entities.OperatorWhiteList;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportEvent;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportSession;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportTask;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.persistence.entities.SessionPart;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SizedCachedDao;
import ch.dorlevan.persistence.cache.SqliteTable;

/**
 * The main database: clients, configs, sessions and their parts, log packets, jobs, report events,
 * report sessions and tasks, and operator white lists. Clients and configs are cached, since their
 * managers write them through with flushIfNeeded; every other table writes straight to SQLite.
 */
public final class NxDroidDatabase extends DatabaseHelper {

	public DataAccess<Client> clients = new SizedCachedDao<Client>(this,
			new ReflectiveDefinition<Client>(Client.class), 10);
	public DataAccess<Config> configs = new SizedCachedDao<Config>(this,
			new ReflectiveDefinition<Config>(Config.class), 10);
	public DataAccess<Session> sessions = new SqliteTable<Session>(this,
			new ReflectiveDefinition<Session>(Session.class));
	public DataAccess<SessionPart> sessionParts = new SqliteTable<SessionPart>(this,
			new ReflectiveDefinition<SessionPart>(SessionPart.class));
	public DataAccess<LogPacket> logPackets = new SqliteTable<LogPacket>(this,
			new ReflectiveDefinition<LogPacket>(LogPacket.class));
	public DataAccess<Job> dao = new SqliteTable<Job>(this,
			new ReflectiveDefinition<Job>(Job.class));
	public DataAccess<ReportEvent> reportEvents = new SqliteTable<ReportEvent>(this,
			new ReflectiveDefinition<ReportEvent>(ReportEvent.class));
	public DataAccess<ReportSession> reportSessionRepo = new SqliteTable<ReportSession>(this,
			new ReflectiveDefinition<ReportSession>(ReportSession.class));
	public DataAccess<ReportTask> reportTaskRepo = new SqliteTable<ReportTask>(this,
			new ReflectiveDefinition<ReportTask>(ReportTask.class));
	public DataAccess<OperatorWhiteList> operatorWhiteListDao = new SqliteTable<OperatorWhiteList>(this,
			new ReflectiveDefinition<OperatorWhiteList>(OperatorWhiteList.class));

	/**
	 * NxCore.getInstance() must already hold an appContext when this is constructed.
	 */
	public NxDroidDatabase() {
		super(NxCore.getInstance().appContext);
	}

	/**
	 * The file name is the one DataBackup copies.
	 */
	public void open() {
		// Called again on every tick that reads the IMSI: an open handle is kept, so a transaction
		// running on another thread ends on the handle it began on.
		if (db == null || !db.isOpen())
			upgrade("NxDroid.sqlite", 5002001);
	}

	private DataAccess[] tables() {
		return new DataAccess[] { clients, configs, sessions, sessionParts, logPackets, dao,
				reportEvents, reportSessionRepo, reportTaskRepo, operatorWhiteListDao };
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Set before any table call, since the tables are built on this helper.
		this.db = database;
		for (DataAccess table : tables())
			table.reset();
	}

	/**
	 * Brings every table to the columns its entity declares now. A failing step drops all tables
	 * and creates them again, as the other databases do.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, String name, int oldVersion, int newVersion) {
		NxCore core = NxCore.getInstance();
		core.config.logger.log("Upgrading " + name + " database from version " + oldVersion + " to " + newVersion);
		this.db = database;
		try {
			for (DataAccess table : tables()) {
				table.reset();
				table.commit();
			}
		} catch (Exception e) {
			core.config.logger.log(e);
			for (DataAccess table : tables())
				table.discard();
			onCreate(database);
		}
	}
}
