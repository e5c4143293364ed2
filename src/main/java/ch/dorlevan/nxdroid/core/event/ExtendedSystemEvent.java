/*
 * A system event tagged with a SystemEventType. fill copies the downlink and uplink data
 * technologies from a cache entry and, only for OperatorNotSupported, also adds MCC and MNC.
 * toString maps each type to a fixed uppercase label. Besides the type, the event carries a start
 * time and a network id; both are boxed Longs that may be null and can be changed through setters
 * after construction.
 */
package ch.dorlevan.nxdroid.core.event;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;

/**
 * Extended system event
 */
public final class ExtendedSystemEvent extends BaseEvent {
  /**
   * Null until setStartTime is called, since nothing else here assigns it, so callers of
   * getStartTime must handle null.
   */
  private Long startTime = null;
  private Long networkId = null;
  /**
   * Public and final: it chooses which extra fields fill adds and which label toString returns,
   * and it cannot change after construction.
   */
  public final SystemEventType eventType;

  public ExtendedSystemEvent(long time, SystemEventType eventType) {
    this(time, eventType, false);
  }

  /**
   * The network id holds the data plan (bytes) as set at construction, not when fill runs;
   * startTime stays null until setStartTime.
   */
  public ExtendedSystemEvent(long time, SystemEventType eventType, boolean appHasFix) {
    super(time, appHasFix);

    this.eventType = eventType;
    this.setNetworkId(NxSettings.getDataPlan());
  }

  @Override
  public final void fill(CacheEntry cacheEntry) {
    // A null technology is passed to addField as a null value rather than skipped, so both tech
    // fields are added for every event type; cacheEntry.network must be non-null here.
    this.addField("DOWNLINK_DATA_TECH", cacheEntry.network.dataTechnologyDownlink != null ? cacheEntry.network.dataTechnologyDownlink.toString() : null);
    this.addField("UPLINK_DATA_TECH", cacheEntry.network.dataTechnologyUplink != null ? cacheEntry.network.dataTechnologyUplink.toString() : null);

    // Operator codes are added only for this type; for example, a SystemStart event gets just the
    // two tech fields.
    if (eventType == SystemEventType.OperatorNotSupported) {
      this.addField("MCC", cacheEntry.network.mcc);
      this.addField("MNC", cacheEntry.network.mnc);
    }
  }

  public final void setStartTime(Long startTime) {
    this.startTime = startTime;
  }

  /**
   * Overwrites the data plan value that the constructor stored; null is accepted.
   */
  public final void setNetworkId(Long networkId) {
    this.networkId = networkId;
  }

  public final Long getStartTime() {
    return this.startTime;
  }

  public final Long getNetworkId() {
    return this.networkId;
  }

  @Override
  public final String toString() {
    String eventString;

    // Each of the 34 SystemEventType constants has a case here, and a null eventType throws
    // NullPointerException at the switch itself. Labels do not follow the constant names:
    // MemoryLow gives MEMORY WARNING, and SessionEnd gives SESSION_END with an underscore, so
    // anything matching on these strings must use them exactly.
    switch (eventType) {
      case SystemStart:
        eventString = "SYSTEM START";
        break;
      case SystemShutdown:
        eventString = "SYSTEM SHUTDOWN";
        break;
      case SystemShutdownHard:
        eventString = "SYSTEM SHUTDOWN HARD";
        break;
      case SetPreferredNetworkType:
        eventString = "SET PREFERRED NETWORK TYPE";
        break;
      case BackgroundMonitoringEnabled:
        eventString = "BACKGROUND MONITORING ENABLED";
        break;
      case BackgroundMonitoringDisabled:
        eventString = "BACKGROUND MONITORING DISABLED";
        break;
      case BatteryLow:
        eventString = "BATTERY LOW";
        break;
      case BatteryDrainage:
        eventString = "BATTERY DRAINAGE";
        break;
      case ProcessKilled:
        eventString = "PROCESS KILLED";
        break;
      case UpgradeVersion:
        eventString = "NXDROID VERSION UPGRADE";
        break;
      case OperatorNotSupported:
        eventString = "OPERATOR NOT SUPPORTED";
        break;
      case UserProfileChange:
        eventString = "USER PROFILE CHANGED";
        break;
      case MemoryLow:
        eventString = "MEMORY WARNING";
        break;
      case OsChanged:
        eventString = "OPERATING SYSTEM UPDATED";
        break;
      case FirmwareChanged:
        eventString = "FIRMWARE UPDATED";
        break;
      case ApnChanged:
        eventString = "APN CHANGED";
        break;
      case DataEnabled:
        eventString = "DATA ENABLED";
        break;
      case DataDisabled:
        eventString = "DATA DISABLED";
        break;
      case TetheringEnabled:
        eventString = "TETHERING ENABLED";
        break;
      case TetheringDisabled:
        eventString = "TETHERING DISABLED";
        break;
      case RoamingActivated:
        eventString = "ROAMING ACTIVATED";
        break;
      case RoamingDeactivated:
        eventString = "ROAMING DEACTIVATED";
        break;
      case SimStatusChanged:
        eventString = "SIM STATUS CHANGED";
        break;
      case ApplicationInstalled:
        eventString = "APPLICATION INSTALLED";
        break;
      case ApplicationUpdated:
        eventString = "APPLICATION UPDATED";
        break;
      case HighTemperatureStarted:
        eventString = "HIGH TEMPERATURE STATE STARTED";
        break;
      case HighTemperatureFinished:
        eventString = "HIGH TEMPERATURE STATE FINISHED";
        break;
      case VpnActivated:
        eventString = "VPN ACTIVATED";
        break;
      case VpnDeactivated:
        eventString = "VPN DEACTIVATED";
        break;
      case ApplicationUninstalled:
        eventString = "APPLICATION UNINSTALLED";
        break;
      case SessionEnd:
        eventString = "SESSION_END";
        break;
      case LowAvailableStorage:
        eventString = "LOW AVAILABLE STORAGE";
        break;
      case DataPlanLimitReached:
        eventString = "DATA PLAN LIMIT";
        break;
      case DataPlanThresholdReached:
        eventString = "DATA PLAN THRESHOLD";
        break;
      default:
        // Reached only if a constant is added to SystemEventType without a matching case, which
        // turns every toString call for it into a RuntimeException.
        throw new RuntimeException("Unknown system event:" + this.eventType.name());
    }

    return eventString;
  }

  /**
   * Type of  {@link ExtendedSystemEvent}
   */
  public enum SystemEventType {
    /**
     * Declaration order sets the order of ordinal() and values(), and it differs from the case
     * order in toString; any new constant also needs a case there.
     */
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
}
