/*
 * Copies one core CacheEntry into SDK-facing fields and converts core enums to SDK enums on the
 * way. It stores the signal-strength reading that matches the reported network generation. The
 * constructor runs populate, which reads the entry's network block and also takes device,
 * connectivity and battery values from NxCore.getInstance() at that moment. Most getters return
 * those stored values. The manufacturer, model, OS version, default browser and IMEI getters
 * instead read the core instance on every call.
 */
package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.lib.Types.ConnectivityType;
import ch.dorlevan.nxdroid.lib.Types.DataTechnology;
import ch.dorlevan.nxdroid.lib.Types.RadioAccessTechnology;
import ch.dorlevan.nxdroid.lib.switchmap.EnumMapper;

/**
 * A cache of NX data.
 */
public final class Cache {
    // Network
    Integer signalStrength;
    String operatorName;
    Integer mcc;
    Integer mnc;
    Integer lac;
    Integer cellId;
    Integer psc;
    String simOperatorName;
    Integer simMcc;
    Integer simMnc;
    RadioAccessTechnology rat;
    /**
     * Stays null when the core reports no downlink data technology.
     */
    DataTechnology downlinkDataTechnology;

    // Device
    String imsi;
    Integer cpuLoad;
    Integer ramUsage;
    Integer runningProcesses;
    Long mobileTrafficDown;
    Long mobileTrafficUp;
    Long wifiTrafficDown;
    Long wifiTrafficUp;
    Long totalThroughputDown;
    Long totalThroughputUp;
    Long freeStorageSpace;
    Long totalStorageSpace;
    Long deviceMemory;
    ConnectivityType connectivityType;
    String mobileIpAddress;
    /**
     * Null when the entry carries no location; otherwise built from latitude, longitude and
     * horizontal accuracy.
     */
    Location location;
    Integer batteryLevel;
    Boolean acPlugged;


    /**
     * Package-private, so only code in this package creates snapshots; all field assignment
     * happens in populate.
     */
    Cache(CacheEntry entry) {
        populate(entry);
    }

    /**
     * Converts the data model object as passed by the nxSDK Core to the data model object
     * that is actually used. If the format of either the core's or the SDK's data model changes,
     * this method must be adjusted.
     */
    final void populate(CacheEntry entry) {
        // Depending on the connection technology, we store the signal strength in different fields
        if (entry.network.generation != null) {
            // Each generation has its own signal measure: for example, a _3g entry stores
            // entry.rscp, a _4g entry stores entry.rsrp, and any other generation value leaves the
            // field null. entry and entry.network are dereferenced without checks, so both must be
            // non-null.
            switch (entry.network.generation) {
                case _2g:
                    this.signalStrength = entry.rxLevel;
                    break;
                case _3g:
                    this.signalStrength = entry.rscp;
                    break;
                case _4g:
                    this.signalStrength = entry.rsrp;
                    break;
                default:
                    this.signalStrength = null;
                    break;
            }
        }
        else {
            // Without a known generation there is no way to choose between rxLevel, rscp and rsrp,
            // so no strength is stored.
            this.signalStrength = null;
        }

        this.imsi = entry.imsi;
        this.cpuLoad = entry.cpuLoad;
        this.ramUsage = entry.ramUsage;
        this.operatorName = entry.network.name;
        this.mcc = entry.network.mcc;
        this.mnc = entry.network.mnc;
        this.lac = entry.network.lac;
        this.cellId = entry.network.cellId;
        this.psc = entry.network.psc;
        this.simOperatorName = entry.network.simOperatorName;
        this.simMcc = entry.network.simMcc;
        this.simMnc = entry.network.simMnc;
        this.runningProcesses = entry.runningProcesses;

        // Map core network generation / datatech to SDK values
        if (entry.network.generation != null) {
            // When generation is null, rat is not assigned and keeps its previous value, which is
            // null on a fresh instance.
            this.rat = EnumMapper.fromCoreRadioAccessTechnology(entry.network.generation);
        }
        if (entry.network.dataTechnologyDownlink != null) {
            this.downlinkDataTechnology = EnumMapper.fromCoreDataTechnology(entry.network.dataTechnologyDownlink);
        }

        this.mobileTrafficDown = entry.mobileTrafficDown;
        this.mobileTrafficUp = entry.mobileTrafficUp;
        this.wifiTrafficDown = entry.wifiTrafficDown;
        this.wifiTrafficUp = entry.wifiTrafficUp;
        this.totalThroughputDown = entry.totalThroughputDown;
        this.totalThroughputUp = entry.totalThroughputUp;
        this.freeStorageSpace = entry.freeStorageSpace;
        this.totalStorageSpace = entry.totalStorageSpace;
        // These two defaults hold when no core is running, and mobileIpAddress also stays empty
        // for any non-mobile connectivity.
        this.mobileIpAddress = "";
        this.connectivityType = ConnectivityType.Unknown;
        if (entry.location != null) {
            this.location = new Location(entry.location.latitude, entry.location.longitude, entry.location.horizontalAccuracy);
        } else {
            this.location = null;
        }

        // Device and connectivity values are read from the running core instance
        NxCore core = NxCore.getInstance();
        // With no core instance, deviceMemory, batteryLevel and acPlugged are never assigned and
        // stay at their previous values (null on a fresh instance).
        if (core != null) {
            this.deviceMemory = core.monitor.device.totalRam;
            this.connectivityType = EnumMapper.fromCoreConnectivityType(core.utilities.connectivityMonitor.getConnectivityType());
            // The IP address is only fetched for mobile connectivity; on Wi-Fi or unknown
            // connectivity the empty string from above remains.
            if (this.connectivityType == ConnectivityType.Mobile) {
                this.mobileIpAddress = core.utilities.connectivityMonitor.getIpAddress();
            }
        }

        // Battery values are sampled once here, so later reads return this moment's level rather
        // than the current one.
        if (core != null) {
            this.batteryLevel = core.utilities.batteryMonitor.getBatteryLevel();
            this.acPlugged = core.utilities.batteryMonitor.isPlugged();
        }
    }

    // Getters for all values

    public final Integer getSignalStrength() {
        return signalStrength;
    }

    public final String getImsi() {
        return imsi;
    }

    public final Integer getCpuLoad() {
        return cpuLoad;
    }

    public final Integer getRamUsage() {
        return ramUsage;
    }

    public final String getOperatorName() {
        return operatorName;
    }

    public final Integer getMcc() {
        return mcc;
    }

    public final Integer getMnc() {
        return mnc;
    }

    public final Integer getLac() {
        return lac;
    }

    public final Integer getCellId() {
        return cellId;
    }

    public final Integer getPsc() {
        return psc;
    }

    public final String getSimOperatorName() {
        return simOperatorName;
    }

    public final Integer getSimMcc() {
        return simMcc;
    }

    public final Integer getSimMnc() {
        return simMnc;
    }

    public final Integer getRunningProcesses() {
        return runningProcesses;
    }

    public final RadioAccessTechnology getRat() {
        return rat;
    }

    public final DataTechnology getDownlinkDataTechnology() {
        return downlinkDataTechnology;
    }

    public final String getManufacturer() {
        // Read live from the core instance on each call, not from the snapshot, so this
        // dereferences NxCore.getInstance() directly and needs the core to be running.
        return NxCore.getInstance().monitor.device.manufacturer;
    }

    public final String getModel() {
        return NxCore.getInstance().monitor.device.model;
    }

    public final String getOsVersion() {
        return NxCore.getInstance().monitor.device.osVersion;
    }

    public final Long getMobileTrafficDown() {
        return mobileTrafficDown;
    }

    public final Long getMobileTrafficUp() {
        return mobileTrafficUp;
    }

    public final Long getWifiTrafficDown() {
        return wifiTrafficDown;
    }

    public final Long getWifiTrafficUp() {
        return wifiTrafficUp;
    }

    public final Long getTotalThroughputDown() {
        return totalThroughputDown;
    }

    public final Long getTotalThroughputUp() {
        return totalThroughputUp;
    }
    public final Long getFreeStorageSpace() {
        return freeStorageSpace;
    }

    public final Long getTotalStorageSpace() {
        return totalStorageSpace;
    }

    public final Long getDeviceMemory() {
        return deviceMemory;
    }

    public final ConnectivityType getConnectivityType() {
        return connectivityType;
    }

    public final String getMobileIpAddress() {
        return mobileIpAddress;
    }

    /**
     * Null when the source entry had no location.
     */
    public final Location getLocation() { return location; }

    public final String getDefaultWebBrowser() {
        // Like the other device-info getters, reads the current core instance rather than stored
        // state.
        return NxCore.getInstance().monitor.device.defaultWebBrowser;
    }

    public final String getImei() {
        return NxCore.getInstance().monitor.device.imei;
    }

    public final Integer getBatteryLevel() {
        return this.batteryLevel;
    }

    /**
     * Returns a Boolean, which is null when no core was running during populate.
     */
    public final Boolean isAcPlugged() {
        return this.acPlugged;
    }
}
