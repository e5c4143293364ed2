/*
 * Stores per-process daily traffic in SQLite through cached data-access objects built on the
 * helper base class. open() asks the base class to upgrade the named file to version 5002001.
 * onCreate and onUpgrade both store the handed database in db before any DAO is used. onUpgrade
 * runs a chain of version-gated migration steps in ascending order; each step after the first
 * builds its own DAO or table over DayProcessTraffic and rewrites rows. Any exception in the chain
 * is logged, both DAOs are discarded, and onCreate runs on the same database.
 */
package ch.dorlevan.nxdroid.core.persistence;

import android.database.sqlite.SQLiteDatabase;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.DayProcessTraffic;
import ch.dorlevan.nxdroid.core.persistence.entities.MonthProcessTraffic;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SizedCachedDao;
import ch.dorlevan.persistence.cache.SqliteTable;

import java.util.List;

/**
 * This class manages disk persistence of process traffic data.
 */
public final class ProcessTrafficDatabase extends DatabaseHelper {

	/**
	 * Built with this helper, a reflection-based definition of DayProcessTraffic and the number
	 * 100. Field initializers run after the super call in the constructor, so this helper already
	 * holds the application context when the DAO is created.
	 */
	public DataAccess<DayProcessTraffic> dayTrafficDao = new SizedCachedDao<DayProcessTraffic>(this,
			new ReflectiveDefinition<DayProcessTraffic>(DayProcessTraffic.class), 100);

	/**
	 * In the code shown, this DAO is only used by the discard calls in onUpgrade.
	 */
	private DataAccess<MonthProcessTraffic> monthTrafficDao = new SizedCachedDao<MonthProcessTraffic>(this,
			new ReflectiveDefinition<MonthProcessTraffic>(MonthProcessTraffic.class), 100);

	/**
	 * NxCore must already hold appContext when this runs, since the super call reads it from the
	 * singleton.
	 */
	public ProcessTrafficDatabase() {
		super(NxCore.getInstance().appContext);
	}

	public void open() {
		// The target version equals the last migration gate in onUpgrade, so a database already at
		// 5002001 runs none of the steps.
		upgrade("NxDroidProcess.sqlite", 5002001);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// db is assigned before reset so the day DAO works against the database just handed in.
		this.db = database;

		this.dayTrafficDao.reset();		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, String packageName, int oldVersion, int newVersion) {		
		NxCore core = NxCore.getInstance();
		
		// The gates below are independent ifs, not else-if, so every later step also runs. For
		// example, oldVersion 4000030 skips the first two steps and runs the 4000035, 5000000,
		// 5002000 and 5002001 steps in that order.
		core.config.logger.log("Upgrading " + packageName + " database from version " + oldVersion + " to " + newVersion);

		// Stored before any DAO call so that both the migration DAOs and the field DAOs use this
		// handle.
		this.db = database;

		try {
			// The oldest data is not converted: both DAOs are discarded, and only the day DAO is
			// flushed afterward.
			if (oldVersion < 4000000) {				
				this.dayTrafficDao.discard();
				this.monthTrafficDao.discard();
								
				this.dayTrafficDao.flush();
			}
			
			if (oldVersion < 4000020) {
				core.config.logger.log("Upgrading to " + 4000020);
								
				SqliteTable<DayProcessTraffic> table = new SqliteTable<DayProcessTraffic>(this, 
						new ReflectiveDefinition<DayProcessTraffic>(DayProcessTraffic.class));
				// Old rows are read into memory before the new DAO is created and committed. Each
				// row is then re-added through addPending and written once by flushAll.
				List<DayProcessTraffic> old = table.selectAll();
				
				SizedCachedDao<DayProcessTraffic> ddao = new SizedCachedDao<DayProcessTraffic>(this,
						new ReflectiveDefinition<DayProcessTraffic>(DayProcessTraffic.class), 100);
				ddao.commit();
				
				for (DayProcessTraffic process : old) {
					DayProcessTraffic np = ddao.newEntity();
					// The key has the form installId/dayId/uid/roaming, with roaming fixed at 0.
					// For example, install a, day 17 and uid 10010 give a/17/10010/0.
					np.setKey(process.getInstallId() + "/" + process.getDayId() + "/" + process.getUid() + "/" + 0);
					np.setInstallId(process.getInstallId());
					np.setDayId(process.getDayId());
					np.setUid(process.getUid());
					np.setRoaming(0);
					np.setPackageName(process.getPackageName());
					np.setWifiUp(process.getWifiUp());
					np.setWifiDown(process.getWifiDown());
					np.set3gUp(process.get3gUp());
					np.set3gDown(process.get3gDown());
					np.set2gUp(process.get2gUp());
					np.set2gDown(process.get2gDown());
					np.set4gUp(process.get4gUp());
					np.set4gDown(process.get4gDown());
					
					ddao.addPending(np);
				}
				
				ddao.flushAll();
			}
			
			if (oldVersion < 4000035) {
				core.config.logger.log("Upgrading to " + 4000035);
			
				SqliteTable<DayProcessTraffic> table = new SqliteTable<DayProcessTraffic>(this, 
						new ReflectiveDefinition<DayProcessTraffic>(DayProcessTraffic.class));
				// Rows are read here with loadAll, whereas the 4000020 step uses selectAll.
				List<DayProcessTraffic> old = table.loadAll();
				
				SizedCachedDao<DayProcessTraffic> ddao = new SizedCachedDao<DayProcessTraffic>(this,
						new ReflectiveDefinition<DayProcessTraffic>(DayProcessTraffic.class), 100);
				ddao.commit();
				
				for (DayProcessTraffic process : old) {
					DayProcessTraffic np = ddao.newEntity();
					np.setKey(process.getKey());
					np.setInstallId(process.getInstallId());
					np.setDayId(process.getDayId());
					np.setUid(process.getUid());
					np.setRoaming(process.getRoaming());
					np.setPackageName(process.getPackageName());

					// A null counter becomes 0 and a negative one becomes Integer.MAX_VALUE,
					// 2147483647. For example, a stored -5 is written as 2147483647. The same rule
					// is repeated for each of the eight counters below.
					long wifiUp = process.getWifiUp() != null ? process.getWifiUp().longValue() : 0L;
					if (wifiUp < 0L) wifiUp = Integer.MAX_VALUE;
					np.setWifiUp(wifiUp);
					
					long wifiDown = process.getWifiDown() != null ? process.getWifiDown().longValue() : 0L;
					if (wifiDown < 0L) wifiDown = Integer.MAX_VALUE;
					np.setWifiDown(wifiDown);
					
					long g3Up = process.get3gUp() != null ? process.get3gUp().longValue() : 0L;
					if (g3Up < 0L) g3Up = Integer.MAX_VALUE;
					np.set3gUp(g3Up);
					
					long g3Down = process.get3gDown() != null ? process.get3gDown().longValue() : 0L;
					if (g3Down < 0L) g3Down = Integer.MAX_VALUE;
					np.set3gDown(g3Down);
					
					long g2Up = process.get2gUp() != null ? process.get2gUp().longValue() : 0L;
					if (g2Up < 0L) g2Up = Integer.MAX_VALUE;
					np.set2gUp(g2Up);
					
					long g2Down = process.get2gDown() != null ? process.get2gDown().longValue() : 0L;
					if (g2Down < 0L) g2Down = Integer.MAX_VALUE;
					np.set2gDown(g2Down);
					
					long g4Up = process.get4gUp() != null ? process.get4gUp().longValue() : 0L;
					if (g4Up < 0L) g4Up = Integer.MAX_VALUE;
					np.set4gUp(g4Up);
					
					long g4Down = process.get4gDown() != null ? process.get4gDown().longValue() : 0L;
					if (g4Down < 0L) g4Down = Integer.MAX_VALUE;
					np.set4gDown(g4Down);

					ddao.addPending(np);
				}
				
				ddao.flushAll();
			}
			
			if (oldVersion < 5000000) {
				core.config.logger.log("Upgrading to " + 5000000);
				
				SizedCachedDao<DayProcessTraffic> ddao = new SizedCachedDao<DayProcessTraffic>(this,
						new ReflectiveDefinition<DayProcessTraffic>(DayProcessTraffic.class), 20);
				ddao.commit();
				
				// Rows are loaded through the DAO itself, updated in place and re-queued, not
				// copied into new entities.
				List<DayProcessTraffic> list = ddao.loadAll();
				
				for (DayProcessTraffic dayTraffic : list) {
					// Foreground cellular gets the sum of the 2g, 3g and 4g counters, treating
					// null as 0, and background cellular is set to 0. For example, 2gUp 100, 3gUp
					// 200 and a null 4gUp give 300 up.
					long up = 0L;
					up += (dayTraffic.get2gUp() != null ? dayTraffic.get2gUp().longValue() : 0L);
					up += (dayTraffic.get3gUp() != null ? dayTraffic.get3gUp().longValue() : 0L);
					dayTraffic.setBytesUpForegroundCellular(up + (dayTraffic.get4gUp() != null ? dayTraffic.get4gUp().longValue() : 0L));
					dayTraffic.setBytesUpBackgroundCellular(0L);
					
					long down = 0L;
					down += (dayTraffic.get2gDown() != null ? dayTraffic.get2gDown().longValue() : 0L);
					down += (dayTraffic.get3gDown() != null ? dayTraffic.get3gDown().longValue() : 0L);
					dayTraffic.setBytesDownForegroundCellular(down + (dayTraffic.get4gDown() != null ? dayTraffic.get4gDown().longValue() : 0L));			
					dayTraffic.setBytesDownBackgroundCellular(0L);

					ddao.addPending(dayTraffic);
				}
				
				ddao.flushAll();
			}
			
			if (oldVersion < 5002000) {
				// This step only builds a table over DayProcessTraffic and calls commit, without
				// touching any rows.
				core.config.logger.log("Upgrading to " + 5002000);		
				SqliteTable<DayProcessTraffic> usage = new SqliteTable<DayProcessTraffic>(this,
						new ReflectiveDefinition<DayProcessTraffic>(DayProcessTraffic.class));	
				usage.commit();
			}
			
			if (oldVersion < 5002001) {
				// Builds total rows with uid -1 and an empty package name, keyed
				// installId/dayId/-1/roaming. Rows are grouped as they come from loadAll: a new
				// total starts whenever dayId, installId or roaming differs from the current
				// total.
				core.config.logger.log("Upgrading to " + 5002001);
				
				SizedCachedDao<DayProcessTraffic> ddao = new SizedCachedDao<DayProcessTraffic>(this,
						new ReflectiveDefinition<DayProcessTraffic>(DayProcessTraffic.class), 100);
				ddao.commit();
				
				List<DayProcessTraffic> list = ddao.loadAll();
				// A null or empty list adds no total and flushes nothing.
				if(list != null && list.size() > 0) {
					DayProcessTraffic dayTraffic = ddao.newEntity();
					// The first total takes its key fields from the first row, so the first loop
					// pass matches it and only adds to it.
					dayTraffic.setKey(list.get(0).getInstallId() + "/" + list.get(0).getDayId() + "/" + -1 + "/" + list.get(0).getRoaming());
					dayTraffic.setInstallId(list.get(0).getInstallId());
					dayTraffic.setDayId(list.get(0).getDayId());
					dayTraffic.setUid(-1);
					dayTraffic.setRoaming(list.get(0).getRoaming());
					dayTraffic.setPackageName("");			
					
					for (DayProcessTraffic dpt : list) {
						// If not the same day, roaming or installId we need to push the current pending and create a new one
						if (!dpt.getDayId().equals(dayTraffic.getDayId()) || 
							!dpt.getInstallId().equals(dayTraffic.getInstallId()) || 
							!dpt.getRoaming().equals(dayTraffic.getRoaming())) {
							
							// The finished total is queued before the next one is started.
							ddao.addPending(dayTraffic);		
							ddao.verifyMode();	
							
							// A fresh entity starts with null counters, so the row that opens a
							// group supplies the starting values.
							dayTraffic = ddao.newEntity();
							dayTraffic.setKey(dpt.getInstallId() + "/" + dpt.getDayId() + "/" + -1 + "/" + dpt.getRoaming());
							
							// When the DAO returns an entity for the same key, that entity
							// replaces the fresh one, and its counters keep accumulating from
							// their current values. For example, a group that reappears later in
							// the list continues its earlier total.
							DayProcessTraffic cached = ddao.lookupCached(dayTraffic);
							if (cached != null) {
								dayTraffic = cached;
								dayTraffic.setInstallId(dpt.getInstallId());
								dayTraffic.setDayId(dpt.getDayId());
								dayTraffic.setUid(-1);
								dayTraffic.setRoaming(dpt.getRoaming());
								dayTraffic.setPackageName("");		
							}
						}
						
						// A counter the total has no value for yet takes the row's value. A null
						// counter in a source row throws, and the catch block below
						// applies.
						dayTraffic.setWifiUp(dayTraffic.getWifiUp() != null ? dayTraffic.getWifiUp().longValue() + dpt.getWifiUp().longValue() : dpt.getWifiUp().longValue());
						// Same sum-or-take rule as the line above. For example, a total 2gUp of
						// 500 plus a row's 200 gives 700.
						dayTraffic.set2gUp(dayTraffic.get2gUp() != null ? dayTraffic.get2gUp().longValue() + dpt.get2gUp().longValue() : dpt.get2gUp().longValue());
						dayTraffic.set3gUp(dayTraffic.get3gUp() != null ? dayTraffic.get3gUp().longValue() + dpt.get3gUp().longValue() : dpt.get3gUp().longValue());
						dayTraffic.set4gUp(dayTraffic.get4gUp() != null ? dayTraffic.get4gUp().longValue() + dpt.get4gUp().longValue() : dpt.get4gUp().longValue());
						dayTraffic.setWifiDown(dayTraffic.getWifiDown() != null ? dayTraffic.getWifiDown().longValue() + dpt.getWifiDown().longValue() : dpt.getWifiDown().longValue());
						dayTraffic.set2gDown(dayTraffic.get2gDown() != null ? dayTraffic.get2gDown().longValue() + dpt.get2gDown().longValue() : dpt.get2gDown().longValue());
						dayTraffic.set3gDown(dayTraffic.get3gDown() != null ? dayTraffic.get3gDown().longValue() + dpt.get3gDown().longValue() : dpt.get3gDown().longValue());
						dayTraffic.set4gDown(dayTraffic.get4gDown() != null ? dayTraffic.get4gDown().longValue() + dpt.get4gDown().longValue() : dpt.get4gDown().longValue());
						
						// The eight foreground/background counters follow the same rule.
						dayTraffic.setBytesUpForegroundWifi(dayTraffic.getBytesUpForegroundWifi() != null ? dayTraffic.getBytesUpForegroundWifi().longValue() + dpt.getBytesUpForegroundWifi().longValue() : dpt.getBytesUpForegroundWifi().longValue());
						dayTraffic.setBytesUpForegroundCellular(dayTraffic.getBytesUpForegroundCellular() != null ? dayTraffic.getBytesUpForegroundCellular().longValue() + dpt.getBytesUpForegroundCellular().longValue() : dpt.getBytesUpForegroundCellular().longValue());
						
						dayTraffic.setBytesUpBackgroundWifi(dayTraffic.getBytesUpBackgroundWifi() != null ? dayTraffic.getBytesUpBackgroundWifi().longValue() + dpt.getBytesUpBackgroundWifi().longValue() : dpt.getBytesUpBackgroundWifi().longValue());
						dayTraffic.setBytesUpBackgroundCellular(dayTraffic.getBytesUpBackgroundCellular() != null ? dayTraffic.getBytesUpBackgroundCellular().longValue() + dpt.getBytesUpBackgroundCellular().longValue() : dpt.getBytesUpBackgroundCellular().longValue());
						
						dayTraffic.setBytesDownBackgroundWifi(dayTraffic.getBytesDownBackgroundWifi() != null ? dayTraffic.getBytesDownBackgroundWifi().longValue() + dpt.getBytesDownBackgroundWifi().longValue() : dpt.getBytesDownBackgroundWifi().longValue());
						dayTraffic.setBytesDownForegroundWifi(dayTraffic.getBytesDownForegroundWifi() != null ? dayTraffic.getBytesDownForegroundWifi().longValue() + dpt.getBytesDownForegroundWifi().longValue() : dpt.getBytesDownForegroundWifi().longValue());
						dayTraffic.setBytesDownForegroundCellular(dayTraffic.getBytesDownForegroundCellular() != null ? dayTraffic.getBytesDownForegroundCellular().longValue() + dpt.getBytesDownForegroundCellular().longValue() : dpt.getBytesDownForegroundCellular().longValue());
						dayTraffic.setBytesDownBackgroundCellular(dayTraffic.getBytesDownBackgroundCellular() != null ? dayTraffic.getBytesDownBackgroundCellular().longValue() + dpt.getBytesDownBackgroundCellular().longValue() : dpt.getBytesDownBackgroundCellular().longValue());					
					}
					
					// The loop only queues a total when the group changes, so the last group is
					// queued here before the single flush.
					ddao.addPending(dayTraffic);
					ddao.flushAll();
				}
				
			}

		} catch (Exception e) {
			// Any step's failure lands here. After logging, both DAOs are discarded and onCreate
			// runs, which stores the database again and resets the day DAO.
			core.config.logger.log(e);
			this.dayTrafficDao.discard();
			this.monthTrafficDao.discard();
			onCreate(database);
		}
	}


}
