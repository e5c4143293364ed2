/*
 * Turns finished report sessions of the current client into immutable, parcelable cycle snapshots.
 * find builds a WhereClause from the client's install id, the ended flag and optional job-name and
 * status criteria, then wraps every matching ReportSession; the findAll overloads only fix some of
 * its arguments. Each snapshot keeps installId and sessionId so getTaskReportList can later fetch
 * that session's tasks as TaskReport objects. writeToParcel and the Parcel constructor share one
 * fixed field order, so a change to either must be mirrored in the other.
 */
package ch.dorlevan.nxdroid.lib.reports;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.types.JobStatus;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportSession;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportTask;
import ch.dorlevan.nxdroid.lib.Location;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.criteria.CycleReportCriteria;
import ch.dorlevan.nxdroid.lib.switchmap.EnumMapper;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.WhereClause;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("rawtypes")
public final class CycleReport implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CycleReportCreator();
    private final Types.CycleStatus cycleStatus;
    private final Integer dataTechnologies;
    private final Double horizontalAccuracy;
    private final String installId;
    private final String jobName;
    private final Double latitude;
    private final Double longitude;
    private final Integer sessionId;
    private final Long timestamp;

    /**
     * Copies the session's values into final fields, mapping the core status to the library enum
     * through EnumMapper.
     */
    private CycleReport(ReportSession session) {
        installId = session.getInstallId();
        sessionId = session.getSessionId();
        jobName = session.getJobName();
        cycleStatus = EnumMapper.fromCoreCycleStatus(session.getStatus());
        latitude = session.getLatitude();
        longitude = session.getLongitude();
        horizontalAccuracy = session.getHorizontalAccuracy();
        dataTechnologies = session.getDataTechnologies();
        // The session stores the timestamp as text: a null stays null, a value such as "123456"
        // becomes 123456L, and non-numeric text makes Long.parseLong throw NumberFormatException.
        if (session.getTimestamp() == null) {
            timestamp = null;
        } else {
            timestamp = Long.parseLong(session.getTimestamp());
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: installId, sessionId, timestamp, jobName,
     * status ordinal, longitude, latitude, accuracy, technologies; readValue gives back null
     * wherever null was written.
     */
    private CycleReport(Parcel source) {
        installId = (String) source.readValue(String.class.getClassLoader());
        sessionId = (Integer) source.readValue(Integer.class.getClassLoader());
        timestamp = (Long) source.readValue(Long.class.getClassLoader());
        jobName = (String) source.readValue(String.class.getClassLoader());
        // The status travels as its ordinal, so reordering the Types.CycleStatus constants changes
        // which status a parcel decodes to.
        cycleStatus = Types.CycleStatus.values()[(Integer) source.readValue(Integer.class.getClassLoader())];
        longitude = (Double) source.readValue(Double.class.getClassLoader());
        latitude = (Double) source.readValue(Double.class.getClassLoader());
        horizontalAccuracy = (Double) source.readValue(Double.class.getClassLoader());
        dataTechnologies = (Integer) source.readValue(Integer.class.getClassLoader());
    }

    /**
     * The byte argument is never read; it only gives this package-visible entry to the private
     * Parcel constructor a distinct signature.
     */
    CycleReport(Parcel parcel, byte b) {
        this(parcel);
    }

    /**
     * Returns an empty list when there is no current client. Otherwise only sessions with that
     * client's install id and REPORT_ENDED true can match, narrowed further by each non-null
     * criteria field.
     */
    public static List find(Integer limit, boolean isFullMatch, CycleReportCriteria criteria) {
        NxCore core = NxCore.getInstance();
        Client client = core.persistence.persistenceDao.getCurrentClient();
        if (client == null) {
            return new LinkedList();
        }
        WhereClause where = new WhereClause();
        Criterion c = core.database.reportSessionRepo.createCriterion();
        where.addAnd(c.equalTo(ReportSession.INSTALL_ID, client.getInstallId()));
        where.addAnd(c.equalTo(ReportSession.REPORT_ENDED, true));
        if (criteria != null) {
            if (criteria.getJobName() != null) {
                where.addAnd(c.equalTo(ReportSession.JOB_NAME, criteria.getJobName()));
            }
            // The library status is converted to the core enum and then to the code stored in the
            // STATUS column before it is compared.
            if (criteria.getCycleStatus() != null) {
                where.addAnd(c.equalTo(ReportSession.STATUS, JobStatus.toCode(EnumMapper.toCoreCycleStatus(criteria.getCycleStatus()))));
            }
        }
        // The conditions added above are the same either way; isFullMatch only chooses whether the
        // clause receives disable() or enable().
        if (isFullMatch) {
            where.disable();
        } else {
            where.enable();
        }
        // With a null limit, setKey is never called on the clause.
        if (limit != null) {
            where.setKey(limit.intValue());
        }
        List reports = new LinkedList();
        // Each session is wrapped before prepare is called on it, so the snapshot copies its
        // values first.
        for (ReportSession session : core.database.reportSessionRepo.findAll(where)) {
            reports.add(new CycleReport(session));
            core.database.reportSessionRepo.prepare(session);
        }
        return reports;
    }

    /**
     * Every ended session of the current client, with no limit and no criteria.
     */
    public static List findAll() {
        return find(null, true, null);
    }

    public static List findAll(int limit) {
        return find(Integer.valueOf(limit), true, null);
    }

    public static List findAll(int limit, boolean isFullMatch) {
        return find(Integer.valueOf(limit), isFullMatch, null);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final Types.CycleStatus getCycleStatus() {
        return cycleStatus;
    }

    /**
     * Decodes the dataTechnologies bitmask by testing each NetworkType bit in a fixed order, so
     * the list follows that order rather than the bit positions; a mask with both the Gprs and Lte
     * bits set yields [Gprs, Lte]. A null mask, or one with none of these bits set, yields an
     * empty list.
     */
    public final List getDataTechnologyList() {
        List result = new LinkedList();
        if (dataTechnologies != null) {
            if ((NetworkType.toBitmask(NetworkType.Gprs) & dataTechnologies.intValue()) != 0) {
                result.add(Types.DataTechnology.Gprs);
            }
            if ((NetworkType.toBitmask(NetworkType.Edge) & dataTechnologies.intValue()) != 0) {
                result.add(Types.DataTechnology.Edge);
            }
            if ((NetworkType.toBitmask(NetworkType.UmtsR99) & dataTechnologies.intValue()) != 0) {
                result.add(Types.DataTechnology.UmtsR99);
            }
            if ((NetworkType.toBitmask(NetworkType.Hsdpa) & dataTechnologies.intValue()) != 0) {
                result.add(Types.DataTechnology.Hsdpa);
            }
            if ((NetworkType.toBitmask(NetworkType.Hsupa) & dataTechnologies.intValue()) != 0) {
                result.add(Types.DataTechnology.Hsupa);
            }
            if ((NetworkType.toBitmask(NetworkType.HspaPlus) & dataTechnologies.intValue()) != 0) {
                result.add(Types.DataTechnology.HspaPlus);
            }
            if ((NetworkType.toBitmask(NetworkType.Wifi) & dataTechnologies.intValue()) != 0) {
                result.add(Types.DataTechnology.Wifi);
            }
            if ((NetworkType.toBitmask(NetworkType.HspaDC) & dataTechnologies.intValue()) != 0) {
                result.add(Types.DataTechnology.HspaDC);
            }
            if ((NetworkType.toBitmask(NetworkType.Lte) & dataTechnologies.intValue()) != 0) {
                result.add(Types.DataTechnology.Lte);
            }
        }
        return result;
    }

    public final String getJobName() {
        return jobName;
    }

    /**
     * A new Location is built on every call from the stored coordinates, which may be null.
     */
    public final Location getLocation() {
        return new Location(latitude, longitude, horizontalAccuracy);
    }

    /**
     * Queries the database on every call: a filter entity carrying this report's installId and
     * sessionId selects the related ReportTask rows, each of which is wrapped as a TaskReport.
     * prepare is called on the filter once the loop has finished.
     */
    public final List getTaskReportList() {
        List result = new ArrayList();
        NxCore core = NxCore.getInstance();
        ReportTask filter = core.database.reportTaskRepo.createEntity();
        filter.setInstallId(installId);
        filter.setSessionId(sessionId);
        for (ReportTask task : core.database.reportTaskRepo.findRelated(filter)) {
            result.add(new TaskReport(task));
        }
        core.database.reportTaskRepo.prepare(filter);
        return result;
    }

    public final Long getTimestamp() {
        return timestamp;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(installId);
        dest.writeValue(sessionId);
        dest.writeValue(timestamp);
        dest.writeValue(jobName);
        dest.writeValue(cycleStatus.ordinal());
        dest.writeValue(longitude);
        dest.writeValue(latitude);
        dest.writeValue(horizontalAccuracy);
        dest.writeValue(dataTechnologies);
    }
}
