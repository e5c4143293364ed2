/*
 * Converts stored device statistics into parcelable report values whose counters are never null.
 * findFromDateToDate chooses the source: when isDailRequest is true, hourly rows queried through
 * hourlyStatsDao with an inclusive timestamp range; otherwise the rows returned by
 * DeviceStatsRepository.getStatsBetween. The two private constructors apply the same null-to-zero
 * and CPU averaging rules and differ only in the fixed period they record. The Parcel constructor
 * and writeToParcel share one field order.
 */
package ch.dorlevan.nxdroid.lib.reports;

import android.os.Parcel;
import android.os.Parcelable;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.records.DeviceStatsRepository;
import ch.dorlevan.nxdroid.core.persistence.entities.DeviceStats;
import ch.dorlevan.nxdroid.core.persistence.entities.HourlyDeviceStats;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.WhereClause;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DeviceStatsReport implements Parcelable {
    private final Integer batteryLevel;
    private final Integer cpu;
    private final Integer noServiceSeconds;
    private final Integer period;
    private final Integer rscpSeconds;
    private final Integer rsrpSeconds;
    private final Integer rxLevSeconds;
    private final Long timestamp;

    /**
     * Builds a report from a DeviceStats row with period fixed at 120. cpu is the stored total
     * divided by the sample count using integer division, so a total of 250 over 3 samples gives
     * 83; a null total, a null sample count or zero samples give 0. Battery level and the signal
     * and no-service counters become 0 when null; only timestamp is copied unchanged.
     */
    private DeviceStatsReport(DeviceStats stats) {
        int cpuValue;
        int noServiceValue = 0;
        this.timestamp = stats.getTimestamp();
        this.period = Integer.valueOf(120);
        if (stats.getCpu() == null || stats.getCpuSamples() == null) {
            cpuValue = 0;
        } else if (stats.getCpu() == null || stats.getCpuSamples().intValue() != 0) {
            cpuValue = stats.getCpu().intValue() / stats.getCpuSamples().intValue();
        } else {
            cpuValue = 0;
        }
        this.cpu = Integer.valueOf(cpuValue);
        this.batteryLevel = stats.getBatteryLevel() == null ? Integer.valueOf(0) : stats.getBatteryLevel();
        this.rxLevSeconds = stats.getRxLevSeconds() == null ? Integer.valueOf(0) : stats.getRxLevSeconds();
        this.rscpSeconds = stats.getRscpSeconds() == null ? Integer.valueOf(0) : stats.getRscpSeconds();
        this.rsrpSeconds = stats.getRsrpSeconds() == null ? Integer.valueOf(0) : stats.getRsrpSeconds();
        if (stats.getNoServiceSeconds() != null) {
            noServiceValue = stats.getNoServiceSeconds().intValue();
        }
        this.noServiceSeconds = Integer.valueOf(noServiceValue);
    }

    /**
     * Applies the same rules as the DeviceStats constructor, but reads an HourlyDeviceStats row
     * and records a period of 3600.
     */
    private DeviceStatsReport(HourlyDeviceStats stats) {
        int cpuValue;
        int noServiceValue = 0;
        this.timestamp = stats.getTimestamp();
        this.period = Integer.valueOf(3600);
        if (stats.getCpu() == null || stats.getCpuSamples() == null) {
            cpuValue = 0;
        } else if (stats.getCpu() == null || stats.getCpuSamples().intValue() != 0) {
            cpuValue = stats.getCpu().intValue() / stats.getCpuSamples().intValue();
        } else {
            cpuValue = 0;
        }
        this.cpu = Integer.valueOf(cpuValue);
        this.batteryLevel = stats.getBatteryLevel() == null ? Integer.valueOf(0) : stats.getBatteryLevel();
        this.rxLevSeconds = stats.getRxLevSeconds() == null ? Integer.valueOf(0) : stats.getRxLevSeconds();
        this.rscpSeconds = stats.getRscpSeconds() == null ? Integer.valueOf(0) : stats.getRscpSeconds();
        this.rsrpSeconds = stats.getRsrpSeconds() == null ? Integer.valueOf(0) : stats.getRsrpSeconds();
        if (stats.getNoServiceSeconds() != null) {
            noServiceValue = stats.getNoServiceSeconds().intValue();
        }
        this.noServiceSeconds = Integer.valueOf(noServiceValue);
    }

    /**
     * Returns an empty list when NxCore.getInstance() is null. On the hourly path both bounds are
     * inclusive, and from and to must be non-null because getTime is called on each. Rows are
     * added in the order the query returns them.
     */
    public static List findFromDateToDate(Date from, Date to, boolean isDailRequest) {
        NxCore core = NxCore.getInstance();
        List result = new ArrayList();
        if (core != null) {
            if (isDailRequest) {
                DeviceStatsRepository repository = core.persistence.deviceStatsRepository;
                WhereClause where = new WhereClause();
                Criterion c = NxCore.getInstance().runtime.deviceStatsDatabase.hourlyStatsDao.createCriterion();
                where.addAnd(c.greaterOrEqual(HourlyDeviceStats.TIMESTAMP, Long.valueOf(from.getTime())));
                where.addAnd(c.lessOrEqual(HourlyDeviceStats.TIMESTAMP, Long.valueOf(to.getTime())));
                for (HourlyDeviceStats stat : NxCore.getInstance().runtime.deviceStatsDatabase.hourlyStatsDao.findAll(where)) {
                    result.add(new DeviceStatsReport(stat));
                }
            } else {
                DeviceStatsRepository repository = core.persistence.deviceStatsRepository;
                // On this path the dates go straight to the static getStatsBetween, and the
                // returned list is cast to DeviceStats without a check.
                for (DeviceStats stat : (List<DeviceStats>) DeviceStatsRepository.getStatsBetween(from, to)) {
                    result.add(new DeviceStatsReport(stat));
                }
            }
        }
        return result;
    }

    /**
     * Uses this class's loader for every readValue. The order must match writeToParcel: timestamp,
     * period, cpu, battery, rxLev, rscp, rsrp, no-service.
     */
    private DeviceStatsReport(Parcel in) {
        ClassLoader loader = DeviceStatsReport.class.getClassLoader();
        this.timestamp = (Long) in.readValue(loader);
        this.period = (Integer) in.readValue(loader);
        this.cpu = (Integer) in.readValue(loader);
        this.batteryLevel = (Integer) in.readValue(loader);
        this.rxLevSeconds = (Integer) in.readValue(loader);
        this.rscpSeconds = (Integer) in.readValue(loader);
        this.rsrpSeconds = (Integer) in.readValue(loader);
        this.noServiceSeconds = (Integer) in.readValue(loader);
    }

    public static final Parcelable.Creator<DeviceStatsReport> CREATOR = new Parcelable.Creator<DeviceStatsReport>() {
        @Override
        public DeviceStatsReport createFromParcel(Parcel in) {
            return new DeviceStatsReport(in);
        }

        @Override
        public DeviceStatsReport[] newArray(int size) {
            return new DeviceStatsReport[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getBatteryLevel() {
        return this.batteryLevel;
    }

    public Integer getCpu() {
        return this.cpu;
    }

    public Integer getNoServiceSeconds() {
        return this.noServiceSeconds;
    }

    public Integer getPeriod() {
        return this.period;
    }

    public Integer getRscpSeconds() {
        return this.rscpSeconds;
    }

    public Integer getRsrpSeconds() {
        return this.rsrpSeconds;
    }

    public Integer getRxLevSeconds() {
        return this.rxLevSeconds;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Keep this order in step with the Parcel constructor; writeValue also carries a null
     * timestamp.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.timestamp);
        dest.writeValue(this.period);
        dest.writeValue(this.cpu);
        dest.writeValue(this.batteryLevel);
        dest.writeValue(this.rxLevSeconds);
        dest.writeValue(this.rscpSeconds);
        dest.writeValue(this.rsrpSeconds);
        dest.writeValue(this.noServiceSeconds);
    }
}
