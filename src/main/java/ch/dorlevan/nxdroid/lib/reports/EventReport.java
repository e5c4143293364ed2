/*
 * Wraps stored ReportEvents as parcelable snapshots and sends delete and read-status changes back
 * to the report event recorder. The recorder identifies each event only by its core event type and
 * timestamp string. findAll, delete and updateReadStatus all synchronize on EventReport.class, so
 * their recorder calls run one at a time among these methods. The parcel carries the read flag,
 * userId, timestamp, type ordinal and a param count, then one param-plus-key-ordinal pair per
 * entry.
 */
package ch.dorlevan.nxdroid.lib.reports;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportEvent;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.switchmap.EnumMapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Snapshot of one stored event. Optional values live in params keyed by Types.EventParamType, and
 * a value absent from the event has no entry at all.
 */
public class EventReport implements Parcelable {
    public static final Parcelable.Creator CREATOR = new EventReportCreator();
    private HashMap params;
    private Boolean read;
    private String timestamp;
    private Types.EventType type;
    private String userId;

    /**
     * Each non-null event value becomes one param, with numbers converted through toString.
     * FreeStorage and TotalStorage are added only as a pair: if either is null, neither key is
     * present. The timestamp appears both as a field and as the Timestamp param.
     */
    EventReport(ReportEvent mMEvent) {
        this.type = EnumMapper.fromCoreEventType(mMEvent.getType());
        this.userId = mMEvent.getUserId();
        this.timestamp = mMEvent.getTimestamp();
        this.read = mMEvent.isRead();
        this.params = new HashMap();
        if (mMEvent.getBatteryLevel() != null) {
            this.params.put(Types.EventParamType.BatteryLevel, new EventReport$EventParam(Types.EventParamType.BatteryLevel, mMEvent.getBatteryLevel().toString()));
        }
        if (mMEvent.getCpu() != null) {
            this.params.put(Types.EventParamType.Cpu, new EventReport$EventParam(Types.EventParamType.Cpu, mMEvent.getCpu().toString()));
        }
        if (mMEvent.getDrainagePeriod() != null) {
            this.params.put(Types.EventParamType.DrainagePeriod, new EventReport$EventParam(Types.EventParamType.DrainagePeriod, mMEvent.getDrainagePeriod().toString()));
        }
        if (mMEvent.getInitBattery() != null) {
            this.params.put(Types.EventParamType.InitBatteryLevel, new EventReport$EventParam(Types.EventParamType.InitBatteryLevel, mMEvent.getInitBattery().toString()));
        }
        if (mMEvent.getTimestamp() != null) {
            this.params.put(Types.EventParamType.Timestamp, new EventReport$EventParam(Types.EventParamType.Timestamp, mMEvent.getTimestamp()));
        }
        if (mMEvent.getUsedApp() != null) {
            this.params.put(Types.EventParamType.UsedApp, new EventReport$EventParam(Types.EventParamType.UsedApp, mMEvent.getUsedApp()));
        }
        if (mMEvent.getUptimeMillis() != null) {
            this.params.put(Types.EventParamType.UptimeMillis, new EventReport$EventParam(Types.EventParamType.UptimeMillis, mMEvent.getUptimeMillis().toString()));
        }
        if (mMEvent.getDataEnabled() != null) {
            this.params.put(Types.EventParamType.DataEnabled, new EventReport$EventParam(Types.EventParamType.DataEnabled, mMEvent.getDataEnabled().toString()));
        }
        if (mMEvent.getPdpCause() != null) {
            this.params.put(Types.EventParamType.FailCause, new EventReport$EventParam(Types.EventParamType.FailCause, mMEvent.getPdpCause()));
        }
        if (!(mMEvent.getFreeStorage() == null || mMEvent.getTotalStorage() == null)) {
            this.params.put(Types.EventParamType.FreeStorage, new EventReport$EventParam(Types.EventParamType.FreeStorage, mMEvent.getFreeStorage().toString()));
            this.params.put(Types.EventParamType.TotalStorage, new EventReport$EventParam(Types.EventParamType.TotalStorage, mMEvent.getTotalStorage().toString()));
        }
        if (mMEvent.getDataConsumed() != null) {
            this.params.put(Types.EventParamType.DataPlanConsumed, new EventReport$EventParam(Types.EventParamType.DataPlanConsumed, mMEvent.getDataConsumed().toString()));
        }
        if (mMEvent.getAPN() != null) {
            this.params.put(Types.EventParamType.Apn, new EventReport$EventParam(Types.EventParamType.Apn, mMEvent.getAPN()));
        }
        if (mMEvent.getDataPlan() != null) {
            this.params.put(Types.EventParamType.DataPlan, new EventReport$EventParam(Types.EventParamType.DataPlan, mMEvent.getDataPlan().toString()));
        }
    }

    /**
     * Mirrors writeToParcel: 1 decodes as read and any other int as unread. Each param is followed
     * by its key ordinal, so the loop reads the param before its key.
     */
    private EventReport(Parcel source) {
        this.read = source.readInt() == 1;
        this.userId = source.readString();
        this.timestamp = source.readString();
        this.type = Types.EventType.values()[source.readInt()];
        this.params = new HashMap();
        int num = source.readInt();
        for (int i = 0; i < num; i++) {
            EventReport$EventParam tmp = (EventReport$EventParam) source.readParcelable(EventReport$EventParam.class.getClassLoader());
            this.params.put(Types.EventParamType.values()[source.readInt()], tmp);
        }
    }

    /**
     * The byte argument is never read; it only separates this package-visible constructor from the
     * private one.
     */
    EventReport(Parcel parcel, byte b) {
        this(parcel);
    }

    /**
     * The recorder receives only the mapped core type and the timestamp, not userId.
     */
    public static void delete(EventReport eventReport) {
        synchronized (EventReport.class) {
            NxCore.getInstance().persistence.reportEventRecorder.deleteReportEvents(EnumMapper.toCoreEventType(eventReport.getType()), eventReport.timestamp);
        }
    }

    /**
     * Builds a new list on every call from the recorder's current events; the returned snapshots
     * do not follow later changes to the records.
     */
    public static List findAll() {
        List result;
        synchronized (EventReport.class) {
            result = new LinkedList();
            for (ReportEvent event : NxCore.getInstance().persistence.reportEventRecorder.listReportEvents()) {
                result.add(new EventReport(event));
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null when the event had no value for that parameter type.
     */
    public EventReport$EventParam getParams(Types.EventParamType Parameter) {
        return (EventReport$EventParam) this.params.get(Parameter);
    }

    public Types.EventType getType() {
        return this.type;
    }

    public boolean isRead() {
        return this.read.booleanValue();
    }

    /**
     * Only the stored record changes; this snapshot's read field keeps its old value, so isRead
     * still reports the state at load time.
     */
    public void updateReadStatus(boolean read) {
        synchronized (EventReport.class) {
            NxCore.getInstance().persistence.reportEventRecorder.markReportEventsRead(EnumMapper.toCoreEventType(getType()), this.timestamp, read);
        }
    }

    /**
     * HashMap key order is unspecified, which does no harm because every param is written with its
     * own key ordinal. The count comes first so the reader knows how many pairs follow.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.read.booleanValue() ? 1 : 0);
        dest.writeString(this.userId);
        dest.writeString(this.timestamp);
        dest.writeInt(this.type.ordinal());
        dest.writeInt(this.params.size());
        for (Types.EventParamType Parameter : (Set<Types.EventParamType>) this.params.keySet()) {
            dest.writeParcelable((EventReport$EventParam) this.params.get(Parameter), flags);
            dest.writeInt(Parameter.ordinal());
        }
    }
}
