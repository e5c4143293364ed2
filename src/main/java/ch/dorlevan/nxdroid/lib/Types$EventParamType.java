package ch.dorlevan.nxdroid.lib;

/**
 * DataPlanLimit here is a parameter key; Types$EventType has a separate DataPlanLimit event.
 */
public enum Types$EventParamType {
    Timestamp,
    InitBatteryLevel,
    DrainagePeriod,
    BatteryLevel,
    Cpu,
    UsedApp,
    UptimeMillis,
    FailCause,
    DataEnabled,
    FreeStorage,
    TotalStorage,
    DataPlanConsumed,
    DataPlanLimit, 
    Apn,
    DataPlan
}
