package ch.dorlevan.nxdroid.core.event;

/**
 * Type of  {@link SystemEvent2}
 */
public enum SystemEventType {
  SetPreferredNetworkType,
  SystemShutdown,
  SystemStart,
  BackgroundMonitoringEnabled,
  BackgroundMonitoringDisabled,
  BatteryLow,
  OperatorNotSupported,
  SystemShutdownHard,
  ProcessKilled,
  UpgradeVersion,
  UserProfileChange,
  MemoryLow,
  BatteryDrainage,
  FirmwareChanged,
  OsChanged,
  ApnChanged,
  DataEnabled,
  DataDisabled,
  TetheringEnabled,
  TetheringDisabled,
  RoamingActivated,
  RoamingDeactivated,
  SimStatusChanged,
  ApplicationUpdated,
  ApplicationInstalled,
  VpnActivated,
  VpnDeactivated,
  HighTemperatureStarted,
  HighTemperatureFinished,
  ApplicationUninstalled,
  SessionEnd,
  LowAvailableStorage,
  DataPlanLimitReached,
  DataPlanThresholdReached
}
