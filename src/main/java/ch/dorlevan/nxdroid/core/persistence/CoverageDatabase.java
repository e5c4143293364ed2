package ch.dorlevan.nxdroid.core.persistence;

import android.database.sqlite.SQLiteDatabase;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.Coverage2g;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.Coverage3g;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.Coverage4g;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.LevelIndex;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SizedCachedDao;

/**
 * The local coverage map: one table of cells per network generation and the level index that
 * numbers them. All four tables are cached; the runtime's flush writes them through with
 * flushIfNeeded.
 */
public final class CoverageDatabase extends DatabaseHelper {

	public DataAccess twoG = new SizedCachedDao(this, new ReflectiveDefinition(Coverage2g.class), 100);
	public DataAccess threeG = new SizedCachedDao(this, new ReflectiveDefinition(Coverage3g.class), 100);
	public DataAccess fourG = new SizedCachedDao(this, new ReflectiveDefinition(Coverage4g.class), 100);
	public DataAccess levels = new SizedCachedDao(this, new ReflectiveDefinition(LevelIndex.class), 100);

	/**
	 * NxCore.getInstance() must already hold an appContext when this is constructed.
	 */
	public CoverageDatabase() {
		super(NxCore.getInstance().appContext);
	}

	public void open() {
		upgrade("NxDroidCoverage.sqlite", 5002001);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Set before any table call, since the tables are built on this helper.
		this.db = database;
		twoG.reset();
		threeG.reset();
		fourG.reset();
		levels.reset();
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
			twoG.commit();
			threeG.commit();
			fourG.commit();
			levels.commit();
		} catch (Exception e) {
			core.config.logger.log(e);
			twoG.discard();
			threeG.discard();
			fourG.discard();
			levels.discard();
			onCreate(database);
		}
	}
}
