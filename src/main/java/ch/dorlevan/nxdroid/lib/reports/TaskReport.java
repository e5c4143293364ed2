/*
 * Turns finished measurement tasks of the current client into immutable, parcelable snapshots;
 * CycleReport also builds them for a session's tasks. find filters ReportTask rows by the client's
 * install id and the ended flag, adds a condition for each non-null criteria field, and wraps each
 * matching row; the findAll overloads fix some of its arguments. Enum values are mapped from core
 * types by EnumMapper. They are parcelled as ordinals through writeValue, alongside the boxed
 * numbers, in one order shared by writeToParcel and the Parcel constructor.
 */
package ch.dorlevan.nxdroid.lib.reports;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.TestType;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportTask;
import ch.dorlevan.nxdroid.lib.Location;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.criteria.TaskReportCriteria;
import ch.dorlevan.nxdroid.lib.switchmap.EnumMapper;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.WhereClause;

import java.util.LinkedList;
import java.util.List;

public final class TaskReport implements Parcelable {
    private final Integer average;
    private final Types.ConnectivityType connectivityType;
    private Integer failedAccessibility;
    private Integer failedRetainability;
    private final Integer failedRepetitions;
    private final Integer executedRepetitions;
    private final Double horizontalAccuracy;
    private final Double latitude;
    private final Double longitude;
    private final Integer maximum;
    private final Types.NetDirection netDirection;
    private final Integer numberOfRepetitions;
    private final Integer sustainedThroughput;
    private final Long timestamp;
    private final Types.TaskType taskType;
    private final Integer transferDuration;

    /**
     * Copies the task's values, mapping type, direction and connectivity to library enums;
     * failedAccessibility and failedRetainability are copied as they are.
     */
    TaskReport(ReportTask task) {
        this.taskType = EnumMapper.fromCoreTaskType(task.getType());
        this.average = task.getAverage();
        this.maximum = task.getMaximum();
        this.transferDuration = task.getTransferDuration();
        this.netDirection = EnumMapper.fromCoreNetDirection(task.getDirection());
        this.numberOfRepetitions = task.getRepetitions();
        this.executedRepetitions = task.getExecRepetitions();
        this.failedRepetitions = task.getFailedRepetitions();
        this.latitude = task.getLatitude();
        this.longitude = task.getLongitude();
        this.horizontalAccuracy = task.getHorizontalAccuracy();
        this.sustainedThroughput = task.getTransferSpeed();
        this.connectivityType = EnumMapper.fromCoreConnectivityType(task.getConnectivityType());
        this.failedAccessibility = task.getFailedAccessibility();
        this.failedRetainability = task.getFailedRetainability();
        // The stored timestamp is text: null stays null, "4200" becomes 4200L, and non-numeric
        // text makes Long.parseLong throw NumberFormatException.
        if (task.getTimestamp() != null) {
            this.timestamp = Long.parseLong(task.getTimestamp());
        } else {
            this.timestamp = null;
        }
    }

    /**
     * Returns an empty list when there is no current client. Otherwise only tasks with that
     * client's install id and TASK_ENDED true can match.
     */
    public static List find(Integer limit, boolean isFullMatch, TaskReportCriteria criteria) {
        NxCore core = NxCore.getInstance();
        Client client = core.persistence.persistenceDao.getCurrentClient();
        if (client == null) {
            return new LinkedList();
        }
        WhereClause where = new WhereClause();
        Criterion c = core.database.reportTaskRepo.createCriterion();
        where.addAnd(c.equalTo(ReportTask.INSTALL_ID, client.getInstallId()));
        where.addAnd(c.equalTo(ReportTask.TASK_ENDED, true));
        // Each criterion is translated from the library enum to the core enum and then to the
        // encoding stored in its column (TestType.toCode, ConnectivityType.toParcel,
        // NetDirection.toParcelValue, CallDirection.toCode). Call direction can be filtered on
        // even though a TaskReport keeps no call direction.
        if (criteria != null) {
            if (criteria.getType() != null) {
                where.addAnd(c.equalTo(ReportTask.TYPE, TestType.toCode(EnumMapper.toCoreTaskType(criteria.getType()))));
            }
            if (criteria.getConnectivityType() != null) {
                where.addAnd(c.equalTo(ReportTask.CONNECTIVITY_TYPE, ConnectivityType.toParcel(EnumMapper.toCoreConnectivityType(criteria.getConnectivityType()))));
            }
            if (criteria.getNetDirection() != null) {
                where.addAnd(c.equalTo(ReportTask.DIRECTION, NetDirection.toParcelValue(EnumMapper.toCoreNetDirection(criteria.getNetDirection()))));
            }
            if (criteria.getCallDirection() != null) {
                where.addAnd(c.equalTo(ReportTask.CALL_DIRECTION, CallDirection.toCode(EnumMapper.toCoreCallDirection(criteria.getCallDirection()))));
            }
        }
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
        // Each row is wrapped before prepare is called on it, so its values are copied first.
        for (ReportTask mm : core.database.reportTaskRepo.findAll(where)) {
            reports.add(new TaskReport(mm));
            core.database.reportTaskRepo.prepare(mm);
        }
        return reports;
    }

    /**
     * Every ended task of the current client, with no limit and no criteria.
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

    /**
     * Reads in writeToParcel's order. The three enums arrive as Integer ordinals that index
     * values(), so reordering the TaskType, NetDirection or ConnectivityType constants changes
     * what an existing parcel decodes to. The boxed numbers may come back null.
     */
    private TaskReport(Parcel in) {
        ClassLoader cl = TaskReport.class.getClassLoader();
        this.timestamp = (Long) in.readValue(cl);
        this.taskType = Types.TaskType.values()[((Integer) in.readValue(cl)).intValue()];
        this.average = (Integer) in.readValue(cl);
        this.maximum = (Integer) in.readValue(cl);
        this.transferDuration = (Integer) in.readValue(cl);
        this.netDirection = Types.NetDirection.values()[((Integer) in.readValue(cl)).intValue()];
        this.numberOfRepetitions = (Integer) in.readValue(cl);
        this.executedRepetitions = (Integer) in.readValue(cl);
        this.failedRepetitions = (Integer) in.readValue(cl);
        this.latitude = (Double) in.readValue(cl);
        this.longitude = (Double) in.readValue(cl);
        this.horizontalAccuracy = (Double) in.readValue(cl);
        this.sustainedThroughput = (Integer) in.readValue(cl);
        this.connectivityType = Types.ConnectivityType.values()[((Integer) in.readValue(cl)).intValue()];
        this.failedAccessibility = (Integer) in.readValue(cl);
        this.failedRetainability = (Integer) in.readValue(cl);
    }

    public static final Parcelable.Creator<TaskReport> CREATOR = new Parcelable.Creator<TaskReport>() {
        @Override
        public TaskReport createFromParcel(Parcel in) {
            return new TaskReport(in);
        }

        @Override
        public TaskReport[] newArray(int size) {
            return new TaskReport[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    public final Integer getAverage() {
        return this.average;
    }

    public final Types.ConnectivityType getConnectivityType() {
        return this.connectivityType;
    }

    public final Integer getExecutedRepetitions() {
        return this.executedRepetitions;
    }

    public final Integer getFailedAccessibility() {
        return this.failedAccessibility;
    }

    public final Integer getFailedRepetitions() {
        return this.failedRepetitions;
    }

    public final Integer getFailedRetainability() {
        return this.failedRetainability;
    }

    /**
     * Builds a new Location on every call from the stored coordinates, which may be null.
     */
    public final Location getLocation() {
        return new Location(this.latitude, this.longitude, this.horizontalAccuracy);
    }

    public final Integer getMaximum() {
        return this.maximum;
    }

    public final Types.NetDirection getNetDirection() {
        return this.netDirection;
    }

    public final Integer getNumberOfRepetitions() {
        return this.numberOfRepetitions;
    }

    /**
     * Executed minus failed repetitions, so 10 executed with 3 failed gives 7. Both counts must be
     * non-null, or unboxing throws NullPointerException.
     */
    public final Integer getSuccessfulRepetitions() {
        return this.executedRepetitions.intValue() - this.failedRepetitions.intValue();
    }

    public final Integer getSustainedThroughput() {
        return this.sustainedThroughput;
    }

    public final Long getTimestamp() {
        return this.timestamp;
    }

    public final Integer getTransferDuration() {
        return this.transferDuration;
    }

    public final Types.TaskType getType() {
        return this.taskType;
    }

    /**
     * The order must match the Parcel constructor; each enum is boxed as its ordinal so it can
     * travel through writeValue.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.timestamp);
        dest.writeValue(Integer.valueOf(this.taskType.ordinal()));
        dest.writeValue(this.average);
        dest.writeValue(this.maximum);
        dest.writeValue(this.transferDuration);
        dest.writeValue(Integer.valueOf(this.netDirection.ordinal()));
        dest.writeValue(this.numberOfRepetitions);
        dest.writeValue(this.executedRepetitions);
        dest.writeValue(this.failedRepetitions);
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeValue(this.horizontalAccuracy);
        dest.writeValue(this.sustainedThroughput);
        dest.writeValue(Integer.valueOf(this.connectivityType.ordinal()));
        dest.writeValue(this.failedAccessibility);
        dest.writeValue(this.failedRetainability);
    }
}
