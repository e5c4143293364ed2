package ch.dorlevan.nxdroid.core.persistence;

import android.database.sqlite.SQLiteDatabase;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.DeviceStats;
import ch.dorlevan.nxdroid.core.persistence.entities.HourlyDeviceStats;
import ch.dorlevan.nxdroid.core.persistence.entities.SecondsDeviceStats;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SqliteTable;

/**
 * Device statistics: per-second samples, the minute rows folded from them and hourly rows. Nothing
 * flushes these tables, so they write straight to SQLite.
 */
public final class DeviceStatsDatabase extends DatabaseHelper {

	public DataAccess<DeviceStats> deviceStatsDao = new SqliteTable<DeviceStats>(this,
			new ReflectiveDefinition<DeviceStats>(DeviceStats.class));
	public DataAccess<HourlyDeviceStats> hourlyStatsDao = new SqliteTable<HourlyDeviceStats>(this,
			new ReflectiveDefinition<HourlyDeviceStats>(HourlyDeviceStats.class));
	public DataAccess<SecondsDeviceStats> secondsStatsDao = new SqliteTable<SecondsDeviceStats>(this,
			new ReflectiveDefinition<SecondsDeviceStats>(SecondsDeviceStats.class));

	/**
	 * NxCore.getInstance() must already hold an appContext when this is constructed.
	 */
	public DeviceStatsDatabase() {
		super(NxCore.getInstance().appContext);
	}

	public void open() {
		upgrade("NxDroidDeviceStats.sqlite", 5002001);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Set before any table call, since the tables are built on this helper.
		this.db = database;
		deviceStatsDao.reset();
		hourlyStatsDao.reset();
		secondsStatsDao.reset();
	}

	/**
	 * Brings every table to the columns its entity declares now. A failing step drops all tables
	 * and creates them again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, String name, int oldVersion, int newVersion) {
		NxCore core = NxCore.getInstance();
		core.config.logger.log("Upgrading " + name + " database from version " + oldVersion + " to " + newVersion);
		this.db = database;
		try {
			onCreate(database);
			deviceStatsDao.commit();
			hourlyStatsDao.commit();
			secondsStatsDao.commit();
		} catch (Exception e) {
			core.config.logger.log(e);
			deviceStatsDao.discard();
			hourlyStatsDao.discard();
			secondsStatsDao.discard();
			onCreate(database);
		}
	}
}
