package ch.dorlevan.nxdroid.core.persistence;

import android.database.sqlite.SQLiteDatabase;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal2g1000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal2g8000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal2g64000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal3g1000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal3g8000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal3g64000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal4g1000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal4g8000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal4g64000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobalAggregated1000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobalAggregated8000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobalAggregated64000;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.HeatMapTileEntity;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.IndexedDao;
import ch.dorlevan.persistence.cache.IndexedDaoImpl;
import ch.dorlevan.persistence.cache.SizedCachedDao;

/**
 * The global coverage map loaded from the server: one table of cells per network generation and
 * grid size (1000, 8000 and 64000 microdegrees), and the heat-map tiles already fetched. The cell
 * tables are indexed in memory on their bounds, so the heat map can ask for the cells of a box.
 */
public final class CoverageGlobalDatabase extends DatabaseHelper {

	public DataAccess coverageGlobal2g1000 = new IndexedDaoImpl(this, new ReflectiveDefinition(CoverageGlobal2g1000.class));
	public DataAccess coverageGlobal2g8000 = new IndexedDaoImpl(this, new ReflectiveDefinition(CoverageGlobal2g8000.class));
	public DataAccess coverageGlobal2g64000 = new IndexedDaoImpl(this, new ReflectiveDefinition(CoverageGlobal2g64000.class));
	public DataAccess coverageGlobal3g1000 = new IndexedDaoImpl(this, new ReflectiveDefinition(CoverageGlobal3g1000.class));
	public DataAccess coverageGlobal3g8000 = new IndexedDaoImpl(this, new ReflectiveDefinition(CoverageGlobal3g8000.class));
	public DataAccess coverageGlobal3g64000 = new IndexedDaoImpl(this, new ReflectiveDefinition(CoverageGlobal3g64000.class));
	public DataAccess coverageGlobal4g1000 = new IndexedDaoImpl(this, new ReflectiveDefinition(CoverageGlobal4g1000.class));
	public DataAccess coverageGlobal4g8000 = new IndexedDaoImpl(this, new ReflectiveDefinition(CoverageGlobal4g8000.class));
	public DataAccess coverageGlobal4g64000 = new IndexedDaoImpl(this, new ReflectiveDefinition(CoverageGlobal4g64000.class));
	public DataAccess coverageGlobalAggregated1000 = new IndexedDaoImpl(this, new ReflectiveDefinition(CoverageGlobalAggregated1000.class));
	public DataAccess coverageGlobalAggregated8000 = new IndexedDaoImpl(this, new ReflectiveDefinition(CoverageGlobalAggregated8000.class));
	public DataAccess coverageGlobalAggregated64000 = new IndexedDaoImpl(this, new ReflectiveDefinition(CoverageGlobalAggregated64000.class));
	public DataAccess heatMapTiles = new SizedCachedDao(this, new ReflectiveDefinition(HeatMapTileEntity.class), 100);

	/**
	 * NxCore.getInstance() must already hold an appContext when this is constructed.
	 */
	public CoverageGlobalDatabase() {
		super(NxCore.getInstance().appContext);
	}

	private DataAccess[] cellTables() {
		return new DataAccess[] { coverageGlobal2g1000, coverageGlobal2g8000, coverageGlobal2g64000, coverageGlobal3g1000, coverageGlobal3g8000, coverageGlobal3g64000, coverageGlobal4g1000, coverageGlobal4g8000, coverageGlobal4g64000, coverageGlobalAggregated1000, coverageGlobalAggregated8000, coverageGlobalAggregated64000 };
	}

	/**
	 * Opens the file, then indexes every cell table on left, right, top and bottom and reads its
	 * rows into memory, since queryIndexed answers from the in-memory index alone.
	 */
	public void open() {
		upgrade("NxDroidCoverageGlobal.sqlite", 5002001);
		for (DataAccess table : cellTables()) {
			IndexedDao dao = (IndexedDao) table;
			try {
				Class entityClass = dao.getEntityClass();
				dao.createIndex(entityClass.getField("LEFT").get(null));
				dao.createIndex(entityClass.getField("RIGHT").get(null));
				dao.createIndex(entityClass.getField("TOP").get(null));
				dao.createIndex(entityClass.getField("BOTTOM").get(null));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			dao.findAll(new WhereClause());
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Set before any table call, since the tables are built on this helper.
		this.db = database;
		for (DataAccess table : cellTables())
			table.reset();
		heatMapTiles.reset();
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
			for (DataAccess table : cellTables())
				table.commit();
			heatMapTiles.commit();
		} catch (Exception e) {
			core.config.logger.log(e);
			for (DataAccess table : cellTables())
				table.discard();
			heatMapTiles.discard();
			onCreate(database);
		}
	}
}
