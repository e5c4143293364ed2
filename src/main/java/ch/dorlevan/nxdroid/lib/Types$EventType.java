package ch.dorlevan.nxdroid.lib;

/**
 * Unknown sits mid-list, so the ordinals of later constants depend on its position.
 */
public enum Types$EventType {
    LowRam,
    BatteryDrainage,
    HighTemperature,
    Unknown,
    CallDrop,
    CallFail,
    PdpDrop,
    PdpFail,
    LowStorageAvailable,
    DataPlanLimit,
    DataPlanThresholdReached
}
