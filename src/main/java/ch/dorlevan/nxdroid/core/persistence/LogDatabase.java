/*
 * Keeps one data-access object per log entity type on a single SQLite database and drives table
 * creation and version migration for them. The constructor builds each object, either a plain
 * SqliteTable or a SizedCachedDao given a size, and leaves seven Plus-edition objects null in
 * other editions. onCreate and onUpgrade first store the database handle they receive, then call
 * reset, commit or discard on the objects, null-checking the edition-dependent ones. onUpgrade
 * applies cumulative version-gated steps and, if any step throws, discards every table and runs
 * onCreate again. upgradeDatabase hands the current target version to the inherited upgrade
 * routine.
 */
package ch.dorlevan.nxdroid.core.persistence;

import android.database.sqlite.SQLiteDatabase;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActiveCall;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActivity;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActivityPlus;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogCall;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogDevice;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogEvents;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogFtp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogHttp;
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
import ch.dorlevan.nxdroid.core.persistence.logentities.LogPing;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRadio;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRadioExtended;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRwinZero;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSession;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSystem;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogTcpReport;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogVideoStreaming;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogWebBrowsing;
import ch.dorlevan.nxdroid.core.types.SessionEvent;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SizedCachedDao;
import ch.dorlevan.persistence.cache.SqliteTable;

import java.util.List;

public final class LogDatabase extends DatabaseHelper {
    /**
     * All fields are public and mutable; the constructor assigns each one it builds, and onCreate,
     * onUpgrade and the recovery path call them without null checks except for the Plus-only ones.
     */
    public DataAccess nxRayTable = null;
    public DataAccess activityTable = null;
    public DataAccess operatorTable = null;
    public DataAccess deviceTable = null;
    public DataAccess osTable = null;
    public DataAccess systemTable = null;
    public DataAccess mobileTable = null;
    public DataAccess sessionTable = null;
    public DataAccess radioTable = null;
    public DataAccess ipTable = null;
    public DataAccess locationTable = null;
    public DataAccess locationSummaryTable = null;
    public DataAccess ftpTable = null;
    public DataAccess pingTable = null;
    public DataAccess httpTable = null;
    public DataAccess webBrowsingTable = null;
    public DataAccess activeCallTable = null;
    public DataAccess videoStreamingTable = null;
    public DataAccess callLogRepo = null;
    /**
     * This field, the next five and radioExtendedTable are assigned only for the NxDroidPlus
     * edition and stay null otherwise, so any caller must null-check them as onCreate and
     * onUpgrade do.
     */
    public DataAccess activityPlusTable = null;
    public DataAccess ipPcapTable = null;
    public DataAccess l3InfoTable = null;
    public DataAccess l3PcapTable = null;
    public DataAccess rwinZeroTable = null;
    public DataAccess tcpReportTable = null;
    public DataAccess locatedEventsTable = null;
    public DataAccess eventsTable = null;
    public DataAccess radioExtendedTable = null;
    
    /**
     * Constructs the access objects only; no table is touched here, as reset and commit calls
     * happen later in onCreate and onUpgrade.
     */
    public LogDatabase(Edition edition) {
        // The context comes from the NxCore singleton, so NxCore must already hold an appContext
        // before a LogDatabase is constructed.
        super(NxCore.getInstance().appContext);
        nxRayTable           = new SqliteTable(this, new ReflectiveDefinition(LogNxRay.class));
        // SizedCachedDao takes a size as its third argument; all such objects here use 100 except
        // tcpReportTable, which uses 2.
        activityTable        = new SizedCachedDao(this, new ReflectiveDefinition(LogActivity.class), 100);
        operatorTable        = new SizedCachedDao(this, new ReflectiveDefinition(LogOperator.class), 100);
        deviceTable          = new SqliteTable(this, new ReflectiveDefinition(LogDevice.class));      
        osTable              = new SqliteTable(this, new ReflectiveDefinition(LogOs.class));
        systemTable          = new SizedCachedDao(this, new ReflectiveDefinition(LogSystem.class), 100);
        mobileTable          = new SqliteTable(this, new ReflectiveDefinition(LogMobile.class));
        sessionTable         = new SqliteTable(this, new ReflectiveDefinition(LogSession.class));
        radioTable           = new SizedCachedDao(this, new ReflectiveDefinition(LogRadio.class), 100);
        ipTable              = new SizedCachedDao(this, new ReflectiveDefinition(LogIp.class), 100);
        locationTable        = new SizedCachedDao(this, new ReflectiveDefinition(LogLocation.class), 100);
        locationSummaryTable = new SizedCachedDao(this, new ReflectiveDefinition(LogLocationSummary.class), 100);
        ftpTable             = new SqliteTable(this, new ReflectiveDefinition(LogFtp.class));
        pingTable            = new SqliteTable(this, new ReflectiveDefinition(LogPing.class));
        httpTable            = new SqliteTable(this, new ReflectiveDefinition(LogHttp.class));
        webBrowsingTable     = new SqliteTable(this, new ReflectiveDefinition(LogWebBrowsing.class));
        activeCallTable      = new SqliteTable(this, new ReflectiveDefinition(LogActiveCall.class));
        videoStreamingTable  = new SqliteTable(this, new ReflectiveDefinition(LogVideoStreaming.class));
        callLogRepo          = new SqliteTable(this, new ReflectiveDefinition(LogCall.class));
        locatedEventsTable   = new SizedCachedDao(this, new ReflectiveDefinition(LogLocatedEvents.class), 100);
        eventsTable          = new SizedCachedDao(this, new ReflectiveDefinition(LogEvents.class), 100);
        // Any edition other than NxDroidPlus skips this block, leaving the seven Plus-only fields
        // null.
        if (edition == Edition.NxDroidPlus) {
            activityPlusTable    = new SizedCachedDao(this, new ReflectiveDefinition(LogActivityPlus.class), 100);
            ipPcapTable          = new SizedCachedDao(this, new ReflectiveDefinition(LogIpPcap.class), 100);
            l3InfoTable          = new SizedCachedDao(this, new ReflectiveDefinition(LogL3Info.class), 100);
            l3PcapTable          = new SizedCachedDao(this, new ReflectiveDefinition(LogL3Pcap.class), 100);
            rwinZeroTable        = new SizedCachedDao(this, new ReflectiveDefinition(LogRwinZero.class), 100);
            tcpReportTable       = new SizedCachedDao(this, new ReflectiveDefinition(LogTcpReport.class), 2);
            radioExtendedTable   = new SizedCachedDao(this, new ReflectiveDefinition(LogRadioExtended.class), 100);
        }
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // The handle is stored in the inherited field before any reset, so the access objects, all
        // built with this helper, run against the database passed to this callback.
        this.db = db;
        nxRayTable.reset();
        activityTable.reset();
        operatorTable.reset();
        deviceTable.reset();
        osTable.reset();
        systemTable.reset();
        mobileTable.reset();
        sessionTable.reset();
        radioTable.reset();
        ipTable.reset();
        locationTable.reset();
        locationSummaryTable.reset();
        ftpTable.reset();
        pingTable.reset();
        httpTable.reset();
        webBrowsingTable.reset();
        activeCallTable.reset();
        videoStreamingTable.reset();
        callLogRepo.reset();
        locatedEventsTable.reset();
        eventsTable.reset();
        // These guards match the edition check in the constructor; without them a non-Plus edition
        // would throw a NullPointerException here.
        if (activityPlusTable != null) activityPlusTable.reset();
        if (ipPcapTable != null) ipPcapTable.reset();
        if (l3InfoTable != null) l3InfoTable.reset();
        if (l3PcapTable != null) l3PcapTable.reset();
        if (rwinZeroTable != null) rwinZeroTable.reset();
        if (tcpReportTable != null) tcpReportTable.reset();
		if (radioExtendedTable != null) radioExtendedTable.reset();
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, final String name, final int oldVersion, int newVersion) {
        final NxCore core = NxCore.getInstance();
        core.config.logger.log("Upgrading " + name + " database from version " + oldVersion + " to " + newVersion);
        // As in onCreate, the handle is stored before any table call; the recovery path relies on
        // the same field when it calls onCreate(db).
        this.db = db;
        
        try {
            // Each block runs whenever the stored version is below its key, so steps accumulate:
            // with oldVersion 4000051 the first four blocks are skipped (4000051 is not below
            // 4000051) and every block from 4001000 onward runs, in order.
            if (oldVersion < 3002000) {
                core.config.logger.log("Upgrading to 3002000");
                // A fresh SqliteTable is built for LogOperator here even though operatorTable is a
                // SizedCachedDao; the migration step works on that separate object.
                new SqliteTable(this, new ReflectiveDefinition(LogOperator.class)).commit();
                new SqliteTable(this, new ReflectiveDefinition(LogActiveCall.class)).reset();
            }
            if (oldVersion < 3003000) {
                core.config.logger.log("Upgrading to 3003000");
                // Both tables exist only in the Plus edition, so the null checks let other
                // editions pass this step.
                if (rwinZeroTable != null) rwinZeroTable.reset();
                if (tcpReportTable != null) tcpReportTable.reset();
                new SqliteTable(this, new ReflectiveDefinition(LogActiveCall.class)).commit();
                // The HTTP table is committed first and then read back through the same object, so
                // loadAll runs against the table as that commit leaves it.
                DataAccess httpTbl = new SqliteTable(this, new ReflectiveDefinition(LogHttp.class));
                httpTbl.commit();
                // loadAll is cast unchecked to a list of LogHttp; each loaded row gets isStreams
                // set to false and is handed back through cacheEntry on the same object.
                List<LogHttp> oldHttpData = (List<LogHttp>) httpTbl.loadAll();
                for (LogHttp r : oldHttpData) {
                    r.setIsStreams(false);
                    httpTbl.cacheEntry(r);
                }
                new SqliteTable(this, new ReflectiveDefinition(LogLocationSummary.class)).commit();
                new SqliteTable(this, new ReflectiveDefinition(LogRadio.class)).commit();
                new SqliteTable(this, new ReflectiveDefinition(LogSystem.class)).commit();
            }
            if (oldVersion < 4000000) {
                core.config.logger.log("Upgrading to 4000000");
                // discard followed by reset on the field object applies to the location summary
                // table, unlike the earlier step that committed a fresh SqliteTable for
                // LogLocationSummary.
                locationSummaryTable.discard();
                locationSummaryTable.reset();
            }
            if (oldVersion < 4000051) {
                core.config.logger.log("Upgrading to 4000051");
                // Existing pcap entries are assigned to the first session found with an end status
                LogSession session = (LogSession) sessionTable.createEntity();
                session.setStatus(SessionEvent.SessionEnd);
                List<LogSession> sessions = sessionTable.findRelated(session);
                // An empty result gives a null id, which sends control to the else branch; a null
                // id from the first session does the same.
                Integer sessionId = sessions.size() > 0 ? sessions.get(0).getSessionId() : null;
                if (sessionId != null) {
                    if (ipPcapTable != null) {
                        // Old rows are read through a plain SqliteTable before the new 200-size
                        // SizedCachedDao commits; only secsElapsed and offset are copied, each
                        // copy gets the found session id, and flush runs once after the loop.
                        SqliteTable oldIpPcapTable = new SqliteTable(this, new ReflectiveDefinition(LogIpPcap.class));
                        List<LogIpPcap> oldIpPcapData = oldIpPcapTable.selectAll();
                        SizedCachedDao newIpPcapTable = new SizedCachedDao(this, new ReflectiveDefinition(LogIpPcap.class), 200);
                        newIpPcapTable.commit();
                        for (LogIpPcap r : oldIpPcapData) {
                            LogIpPcap c = (LogIpPcap) newIpPcapTable.createEntity();
                            c.setSessionId(sessionId);
                            c.setSecsElapsed(r.getSecsElapsed());
                            c.setOffset(r.getOffset());
                            newIpPcapTable.cacheEntry(c);
                        }
                        newIpPcapTable.flush();
                    }
                    // Same copy as for IP pcap rows: read old rows, commit the new object, cache
                    // one entity per row with the session id, then flush.
                    if (l3PcapTable != null) {
                        SqliteTable oldL3PcapTable = new SqliteTable(this, new ReflectiveDefinition(LogL3Pcap.class));
                        List<LogL3Pcap> oldL3PcapData = oldL3PcapTable.selectAll();
                        SizedCachedDao newL3PcapTable = new SizedCachedDao(this, new ReflectiveDefinition(LogL3Pcap.class), 200);
                        newL3PcapTable.commit();
                        for (LogL3Pcap r : oldL3PcapData) {
                            LogL3Pcap c = (LogL3Pcap) newL3PcapTable.createEntity();
                            c.setSessionId(sessionId);
                            c.setSecsElapsed(r.getSecsElapsed());
                            c.setOffset(r.getOffset());
                            newL3PcapTable.cacheEntry(c);
                        }
                        newL3PcapTable.flush();
                    }
                } else {
                    // With no session to attach rows to, the pcap tables are only committed and no
                    // old rows are copied.
                    if (ipPcapTable != null) {
                        new SizedCachedDao(this, new ReflectiveDefinition(LogIpPcap.class), 200).commit();
                    }
                    if (l3PcapTable != null) {
                        new SizedCachedDao(this, new ReflectiveDefinition(LogL3Pcap.class), 200).commit();
                    }
                }
            }
            if (oldVersion < 4001000) {
                core.config.logger.log("Upgrading to 4001000");
                new SqliteTable(this, new ReflectiveDefinition(LogActiveCall.class)).commit();
                new SqliteTable(this, new ReflectiveDefinition(LogOs.class)).commit();
                new SqliteTable(this, new ReflectiveDefinition(LogNxRay.class)).commit();
            }
            // This step only writes a log line; no table is touched.
            if (oldVersion < 4001001) {
                core.config.logger.log("Upgrading to 4001001");
            }
            if (oldVersion < 4001002) {
                core.config.logger.log("Upgrading to 4001002");
                new SqliteTable(this, new ReflectiveDefinition(LogNxRay.class)).commit();
            }
            // radioTable is committed by this block and again by the 4003001 and 5000002 blocks,
            // so a database older than 4001003 gets three commits of the radio table in a row.
            if (oldVersion < 4001003) {
                core.config.logger.log("Upgrading to 4001003");
                radioTable.commit();
            }
            if (oldVersion < 4003001) {
                core.config.logger.log("Upgrading to 4003001");
                radioTable.commit();
            }
            // Several tables are handled here: device, events and located events are committed
            // through fresh objects, while video streaming and, in Plus, radio extended are reset
            // through their fields.
            if (oldVersion < 5000000) {
                core.config.logger.log("Upgrading to 5000000");
                new SqliteTable(this, new ReflectiveDefinition(LogDevice.class)).commit();
                if (radioExtendedTable != null) radioExtendedTable.reset();
                videoStreamingTable.reset();
                new SqliteTable(this, new ReflectiveDefinition(LogEvents.class)).commit();
                new SqliteTable(this, new ReflectiveDefinition(LogLocatedEvents.class)).commit();
            }
            if (oldVersion < 5000002) {
                core.config.logger.log("Upgrading to 5000002");
                radioTable.commit();
            }
        } catch (Exception ex) {
            // Migration failed: drop every table and create them again
            core.config.logger.log(ex);
            // Any exception from any step lands here; each table is discarded in the same order
            // onCreate resets them, with the same null checks for Plus-only tables.
            nxRayTable.discard();
            activityTable.discard();
            operatorTable.discard();
            deviceTable.discard();
            osTable.discard();
            systemTable.discard();
            mobileTable.discard();
            sessionTable.discard();
            radioTable.discard();
            ipTable.discard();
            locationTable.discard();
            locationSummaryTable.discard();
            ftpTable.discard();
            pingTable.discard();
            httpTable.discard();
            webBrowsingTable.discard();
            activeCallTable.discard();
            videoStreamingTable.discard();
            callLogRepo.discard();
            locatedEventsTable.discard();
            eventsTable.discard();
            if (activityPlusTable != null) activityPlusTable.discard();
            if (ipPcapTable != null) ipPcapTable.discard();
            if (l3InfoTable != null) l3InfoTable.discard();
            if (l3PcapTable != null) l3PcapTable.discard();
            if (rwinZeroTable != null) rwinZeroTable.discard();
            if (tcpReportTable != null) tcpReportTable.discard();
    		if (radioExtendedTable != null) radioExtendedTable.discard();
            // Rebuilds all tables through onCreate, which stores the handle again and resets each
            // access object.
            onCreate(db);
        }
    }

    public final void upgradeDatabase(final String name) {
        // Compared as a plain int against the version keys used in onUpgrade.
        int version = 5002000;
        // The target is passed to the inherited upgrade method; whenever onUpgrade receives an
        // oldVersion of 5000002 or higher, none of its blocks runs.
        upgrade(name, version);
    }
}
