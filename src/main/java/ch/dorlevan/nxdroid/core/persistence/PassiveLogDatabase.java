/*
 * Declares the passive-log SQLite database. Each public field pairs one log entity class with a
 * DAO, either a plain SqliteTable or a SizedCachedDao. The seven NxDroidPlus-only tables are built
 * only for that edition and stay null otherwise. open() passes a file name and the newest schema
 * number to the DatabaseHelper base, which calls onCreate or onUpgrade. onCreate resets every
 * present table. onUpgrade runs the version steps in ascending order. If any step throws, it
 * discards every table and rebuilds them all through onCreate.
 */
package ch.dorlevan.nxdroid.core.persistence;

import android.database.sqlite.SQLiteDatabase;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActivity;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActivityPlus;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogCall;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogDevice;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogEvents;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogIp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogIpPcap;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogL3Info;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogL3Pcap;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocatedEvents;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocation;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocationSummary;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogMobile;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogNxRay;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogOperator;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogOs;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogProcessTraffic;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRadio;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRadioExtended;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRwinZero;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSession;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSystem;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogTcpReport;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SizedCachedDao;
import ch.dorlevan.persistence.cache.SqliteTable;

import java.util.List;

public final class PassiveLogDatabase extends DatabaseHelper {
    /**
     * Each DAO receives this helper and a ReflectiveDefinition built from its entity class. The
     * ones wrapped in SizedCachedDao also take a number, here 20, 100, 10 or 2, which varies per
     * table.
     */
    public DataAccess logNxRay = new SqliteTable(this, new ReflectiveDefinition(LogNxRay.class));
    public DataAccess logActivity = new SizedCachedDao(this, new ReflectiveDefinition(LogActivity.class), 20);
    public DataAccess logOperator = new SizedCachedDao(this, new ReflectiveDefinition(LogOperator.class), 20);
    public DataAccess logDevice = new SqliteTable(this, new ReflectiveDefinition(LogDevice.class));
    public DataAccess logOs = new SqliteTable(this, new ReflectiveDefinition(LogOs.class));
    public DataAccess logSystem = new SizedCachedDao(this, new ReflectiveDefinition(LogSystem.class), 100);
    public DataAccess logMobile = new SqliteTable(this, new ReflectiveDefinition(LogMobile.class));
    public DataAccess logSession = new SqliteTable(this, new ReflectiveDefinition(LogSession.class));
    public DataAccess logRadio = new SizedCachedDao(this, new ReflectiveDefinition(LogRadio.class), 100);
    public DataAccess logIp = new SizedCachedDao(this, new ReflectiveDefinition(LogIp.class), 100);
    public DataAccess logLocation = new SizedCachedDao(this, new ReflectiveDefinition(LogLocation.class), 10);
    public DataAccess logLocationSummary = new SizedCachedDao(this, new ReflectiveDefinition(LogLocationSummary.class), 100);
    public DataAccess logLocatedEvents = new SizedCachedDao(this, new ReflectiveDefinition(LogLocatedEvents.class), 20);
    public DataAccess logEvents = new SizedCachedDao(this, new ReflectiveDefinition(LogEvents.class), 20);
    public DataAccess logCall = new SqliteTable(this, new ReflectiveDefinition(LogCall.class));
    public DataAccess logProcessTraffic = new SizedCachedDao(this, new ReflectiveDefinition(LogProcessTraffic.class), 100);
    /**
     * These seven stay null unless the constructor receives Edition.NxDroidPlus. Every use of them
     * in this class checks for null first, so any new use must do the same.
     */
    public DataAccess logActivityPlus = null;
    public DataAccess logIpPcap = null;
    public DataAccess logL3Info = null;
    public DataAccess logL3Pcap = null;
    public DataAccess logRwinZero = null;
    public DataAccess logTcpReport = null;
    public DataAccess logRadioExtended = null;

    /**
     * Reads appContext from the NxCore singleton, so NxCore must already be set up before a
     * PassiveLogDatabase is built. The NxDroidPlus tables are assigned after field initialisation,
     * so the null defaults above are replaced only for that edition.
     */
    public PassiveLogDatabase(Edition edition) {
        super(NxCore.getInstance().appContext);
        
        if(edition == Edition.NxDroidPlus) {
            this.logActivityPlus = new SizedCachedDao(this, new ReflectiveDefinition(LogActivityPlus.class), 100);
            this.logIpPcap = new SizedCachedDao(this, new ReflectiveDefinition(LogIpPcap.class), 100);
            this.logL3Info = new SizedCachedDao(this, new ReflectiveDefinition(LogL3Info.class), 100);
            this.logL3Pcap = new SizedCachedDao(this, new ReflectiveDefinition(LogL3Pcap.class), 100);
            this.logRwinZero = new SizedCachedDao(this, new ReflectiveDefinition(LogRwinZero.class), 100);
            this.logTcpReport = new SizedCachedDao(this, new ReflectiveDefinition(LogTcpReport.class), 2);
            this.logRadioExtended = new SizedCachedDao(this, new ReflectiveDefinition(LogRadioExtended.class), 100);
        }    
    }

    /**
     * 5002001 equals the highest threshold tested in onUpgrade. Raising it without adding a
     * matching `oldVersion <` step leaves the new version with nothing to run, and adding a step
     * without raising it means the step never runs on existing files.
     */
    public final void open(String name) {
        upgrade(name, 5002001);
    }


    @Override
    public final void onCreate(SQLiteDatabase db) {
        // db is stored before any DAO call, as onUpgrade also does, so every reset below follows
        // the assignment.
        this.db = db;
        logNxRay.reset();
        logActivity.reset();
        logOperator.reset();
        logDevice.reset();
        logOs.reset();
        logSystem.reset();
        logMobile.reset();
        logSession.reset();
        logRadio.reset();
        logIp.reset();
        logLocation.reset();
        logLocationSummary.reset();
        logLocatedEvents.reset();
        logEvents.reset();
        logCall.reset();
        logProcessTraffic.reset();
        // The NxDroidPlus tables are reset only when the edition created them.
        if (logActivityPlus != null) {
            logActivityPlus.reset();
        }
        if (logIpPcap != null) {
            logIpPcap.reset();
        }
        if (logL3Info != null) {
            logL3Info.reset();
        }
        if (logL3Pcap != null) {
            logL3Pcap.reset();
        }
        if (logRwinZero != null) {
            logRwinZero.reset();
        }
        if (logTcpReport != null) {
            logTcpReport.reset();
        }
        if (logRadioExtended != null) {
            logRadioExtended.reset();
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, String dbName, int oldVersion, int newVersion) {
        NxCore core = NxCore.getInstance();
        core.config.logger.log("Upgrading " + dbName + " database from version " + oldVersion + " to " + newVersion);
        this.db = db;

        try {
            if (oldVersion < 3002000) {
                core.config.logger.log("Upgrading to 3002000");
                // A throwaway SqliteTable over the LogOperator definition is committed, instead of
                // the cached logOperator field.
                new SqliteTable(this, new ReflectiveDefinition(LogOperator.class)).commit();
            }

            if (oldVersion < 3003000) {
                core.config.logger.log("Upgrading to 3003000");
                
                // Within the 3003000 step, the Plus-only tables are reset only if this edition
                // created them.
                if (logRwinZero != null) {
                    logRwinZero.reset();
                }
                if (logTcpReport != null) {
                    logTcpReport.reset();
                }
                new SqliteTable(this, new ReflectiveDefinition(LogLocationSummary.class)).commit();
                new SqliteTable(this, new ReflectiveDefinition(LogRadio.class)).commit();
                new SqliteTable(this, new ReflectiveDefinition(LogSystem.class)).commit();
            }

            if (oldVersion < 4000000) {
                core.config.logger.log("Upgrading to 4000000");
                // discard runs before reset, so this step applies both calls to the location
                // summary table in that order.
                logLocationSummary.discard();
                logLocationSummary.reset();
                new SqliteTable(this, new ReflectiveDefinition(LogProcessTraffic.class)).commit();
            }

            if (oldVersion < 4000035) {
                core.config.logger.log("Upgrading to 4000035");
                // Copies every process-traffic row read through a plain SqliteTable into entities
                // obtained from a new SizedCachedDao. commit is called on the new DAO before the
                // loop.
                SqliteTable oldP = new SqliteTable(this, new ReflectiveDefinition(LogProcessTraffic.class));
                List<LogProcessTraffic> oldTL = oldP.loadAll();
                SizedCachedDao newP = new SizedCachedDao(this, new ReflectiveDefinition(LogProcessTraffic.class), 100);
                newP.commit();
                for (LogProcessTraffic old : oldTL) {
                    // Each new entity comes from newP.newEntity() and is filled field by field.
                    // Identity fields, package name and the foreground-seconds values are copied
                    // unchanged, while each byte counter passes through the null and negative
                    // checks.
                    LogProcessTraffic nP = (LogProcessTraffic) newP.newEntity();
                    nP.setSecsElapsed(old.getSecsElapsed());
                    nP.setSessionId(old.getSessionId());
                    nP.setUid(old.getUid());
                    nP.setPackageName(old.getPackageName());
                    // Missing counters become 0, negative ones are replaced by Integer.MAX_VALUE
                    long valTrunc;

                    // For example, a null getWifiUp() becomes 0, -5 becomes 2147483647, and 1200
                    // stays 1200. Every counter below follows the same pattern with its own getter
                    // and setter.
                    valTrunc = (old.getWifiUp() != null ? old.getWifiUp() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;
                    }
                    nP.setWifiUp(valTrunc);
                    valTrunc = (old.getWifiDown() != null ? old.getWifiDown() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;
                    }
                    nP.setWifiDown(valTrunc);
                    valTrunc = (old.get3gUp() != null ? old.get3gUp() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;
                    }

                    nP.set3gUp(valTrunc);
                    valTrunc = (old.get3gDown() != null ? old.get3gDown() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;
                    }
                    nP.set3gDown(valTrunc);
                    valTrunc = (old.get2gUp() != null ? old.get2gUp() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;
                    }

                    nP.set2gUp(valTrunc);
                    valTrunc = (old.get2gDown() != null ? old.get2gDown() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;
                    }
                    nP.set2gDown(valTrunc);
                    valTrunc = (old.get4gUp() != null ? old.get4gUp() : 0L);

                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;
                    }
                    nP.set4gUp(valTrunc);
                    valTrunc = old.get4gDown() != null ? old.get4gDown() : 0L;
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;

                    }
                    nP.set4gDown(valTrunc);

                    // The two foreground-seconds fields are copied as they are, without the null
                    // or negative checks applied to the byte counters.
                    nP.setSecsForegroundWifi(old.getSecsForegroundWifi());
                    valTrunc = (old.getBytesDownForegroundWifi() != null ? old.getBytesDownForegroundWifi() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;
                    }
                    nP.setBytesDownForegroundWifi(valTrunc);
                    valTrunc = (old.getBytesUpForegroundWifi() != null ? old.getBytesUpForegroundWifi() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;

                    }
                    nP.setByteUpForegroundWifi(valTrunc);
                    valTrunc = (old.getBytesDownBackgroundWifi() != null ? old.getBytesDownBackgroundWifi() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;

                    }
                    nP.setBytesDownBackgroundWifi(valTrunc);
                    valTrunc = (old.getBytesUpBackgroundWifi() != null ? old.getBytesUpBackgroundWifi() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;

                    }
                    nP.setByteUpBackgroundWifi(valTrunc);
                    nP.setSecsForegroundCellular(old.getSecsForegroundCellular());
                    valTrunc = (old.getBytesDownForegroundCellular() != null ? old.getBytesDownForegroundCellular() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;

                    }
                    nP.setBytesDownForegroundCellular(valTrunc);
                    valTrunc = (old.getBytesUpForegroundCellular() != null ? old.getBytesUpForegroundCellular() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;

                    }
                    nP.setByteUpForegroundCellular(valTrunc);
                    valTrunc = (old.getBytesDownBackgroundCellular() != null ? old.getBytesDownBackgroundCellular() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;

                    }
                    nP.setBytesDownBackgroundCellular(valTrunc);
                    valTrunc = (old.getBytesUpBackgroundCellular() != null ? old.getBytesUpBackgroundCellular() : 0L);
                    if (valTrunc < 0L) {
                        valTrunc = 2147483647L;

                    }
                    nP.setByteUpBackgroundCellular(valTrunc);
                    // Rows are only queued here. flushAll is called once, after the loop has
                    // queued every row.
                    newP.addPending(nP);
                }

                // Runs once, after every old row has been queued.
                newP.flushAll();
            }

            if (oldVersion < 4001000) {
                core.config.logger.log("Upgrading to 4001000");
                new SqliteTable(this, new ReflectiveDefinition(LogOs.class)).commit();

                // Within the same step, LogNxRay is also committed through a fresh SqliteTable.
                core.config.logger.log("Upgrading to 4001000");
                new SqliteTable(this, new ReflectiveDefinition(LogNxRay.class)).commit();
            }

            if (oldVersion < 4001001) {
                core.config.logger.log("Upgrading to 4001001");
                new SqliteTable(this, new ReflectiveDefinition(LogProcessTraffic.class)).commit();
            }

            if (oldVersion < 4001002) {
                core.config.logger.log("Upgrading to 4001002");
                new SqliteTable(this, new ReflectiveDefinition(LogNxRay.class)).commit();
            }

            if (oldVersion < 4001003) {
                core.config.logger.log("Upgrading to 4001013");
                // Unlike most steps, this one calls commit on the logRadio field itself rather
                // than on a new SqliteTable.
                logRadio.commit();
            }

            if (oldVersion < 4002000) {
                core.config.logger.log("Upgrading to 4002000");
                new SqliteTable(this, new ReflectiveDefinition(LogCall.class)).commit();
            }

            if (oldVersion < 4003001) {
                core.config.logger.log("Upgrading to 4003001");
                logRadio.commit();
            }

            if (oldVersion < 5000000) {
                core.config.logger.log("Upgrading to 5000000");
                new SqliteTable(this, new ReflectiveDefinition(LogProcessTraffic.class)).commit();
                new SqliteTable(this, new ReflectiveDefinition(LogDevice.class)).commit();
                new SqliteTable(this, new ReflectiveDefinition(LogEvents.class)).commit();
                new SqliteTable(this, new ReflectiveDefinition(LogLocatedEvents.class)).commit();

                // logRadioExtended exists only in the NxDroidPlus edition, so it is reset here
                // only when present.
                if (logRadioExtended != null) {
                    logRadioExtended.reset();
                }
            }

            if (oldVersion < 5000002) {
                core.config.logger.log("Upgrading to 5000002");
                logRadio.commit();
            }

            if (oldVersion < 5002000) {
                core.config.logger.log("Upgrading to 5002000");

                // Re-key the existing process traffic rows
                SqliteTable oldP = new SqliteTable(this, new ReflectiveDefinition(LogProcessTraffic.class));
                // oldTL is fully read into memory before newP.clearCache() and newP.reset() are
                // called, so the rows are held before either call runs.
                List<LogProcessTraffic> oldTL = oldP.selectAll();

                SizedCachedDao newP = new SizedCachedDao(this, new ReflectiveDefinition(LogProcessTraffic.class), 100);
                newP.clearCache();
                newP.reset();
                for (LogProcessTraffic old : oldTL) {
                    // Each row's key is rebuilt from its own secsElapsed, sessionId and uid. For
                    // example, a row with 3600, 7 and 10123 gets setKey(3600, 7, 10123) and is
                    // then queued on the new DAO.
                    old.setKey(old.getSecsElapsed(), old.getSessionId(), old.getUid());
                    newP.addPending(old);
                }

                // Writes the queued re-keyed rows after the loop.
                newP.flushAll();

            }

            if (oldVersion < 5002001) {
                core.config.logger.log("Upgrading to 5002001");

                // The last step commits the logCall and logProcessTraffic fields directly. Its
                // threshold equals the number passed in open().
                logCall.commit();
                logProcessTraffic.commit();
            }
        } catch (Exception e) {
            // Any exception from any step ends up here. Remaining steps are skipped, the error is
            // logged, every present table is discarded, and onCreate resets them all, so data in
            // the file does not survive a failed upgrade.
            core.config.logger.log(e);
            logNxRay.discard();
            logActivity.discard();
            logOperator.discard();
            logDevice.discard();
            logOs.discard();
            logSystem.discard();
            logMobile.discard();
            logSession.discard();
            logRadio.discard();
            logIp.discard();
            logLocation.discard();
            logLocationSummary.discard();
            logLocatedEvents.discard();
            logEvents.discard();
            logCall.discard();
            logProcessTraffic.discard();
            if (logActivityPlus != null) {
                logActivityPlus.discard();
            }
            if (logIpPcap != null) {
                logIpPcap.discard();
            }
            if (logL3Info != null) {
                logL3Info.discard();
            }
            if (logL3Pcap != null) {
                logL3Pcap.discard();
            }
            if (logRwinZero != null) {
                logRwinZero.discard();
            }
            if (logTcpReport != null) {
                logTcpReport.discard();
            }
            if (logRadioExtended != null) {
                logRadioExtended.discard();
            }

            // Passes the same db, so onCreate reassigns this.db and resets every table that the
            // catch block just discarded, including the Plus ones when present.
            onCreate(db);
        }
    }

}
