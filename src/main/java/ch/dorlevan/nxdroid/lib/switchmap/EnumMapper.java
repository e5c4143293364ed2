/*
 * Converts values between the library's public enums, which are nested in Types, and the enums of
 * the core packages. There is one static method per type and direction: the first group turns
 * public values into core values, and the second turns core values back into public values. The
 * class has no fields and no method calls another, so no call depends on an earlier one. Every
 * method is a single switch over its input, and constants whose names differ are renamed along the
 * way, such as LowRam and MemoryLow. What happens on null or on an unlisted constant differs by
 * method: some return null and others return a fallback such as Unknown, UnknownError or
 * OtherEvent.
 */
package ch.dorlevan.nxdroid.lib.switchmap;

import ch.dorlevan.nxdroid.core.connectivity.ConnectivityError;
import ch.dorlevan.nxdroid.core.connectivity.ConnectivityWarning;
import ch.dorlevan.nxdroid.core.event.EventCategory;
import ch.dorlevan.nxdroid.core.event.FeedbackType;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.Issue;
import ch.dorlevan.nxdroid.core.types.JobStatus;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.types.StateFilter;
import ch.dorlevan.nxdroid.core.types.TestType;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.Types.CallAccessStatus;
import ch.dorlevan.nxdroid.lib.Types.ConnectivityTaskType;
import ch.dorlevan.nxdroid.lib.Types.ConnectivityTestError;
import ch.dorlevan.nxdroid.lib.Types.ConnectivityTestWarning;
import ch.dorlevan.nxdroid.lib.Types.CycleStatus;
import ch.dorlevan.nxdroid.lib.Types.DataTechnology;
import ch.dorlevan.nxdroid.lib.Types.EventType;
import ch.dorlevan.nxdroid.lib.Types.RadioAccessTechnology;
import ch.dorlevan.nxdroid.lib.Types.RoamingStatus;
import ch.dorlevan.nxdroid.lib.Types.TaskType;
import ch.dorlevan.nxdroid.lib.Types.UserFeedbackCategory;
import ch.dorlevan.nxdroid.lib.Types.UserFeedbackType;

/**
 * Mapping between library public enums and enums used in core 
 *
 */
public final class EnumMapper {
	
	/***************** Public to Core *****************/
	
	public static FeedbackType toCoreFeedbackType(UserFeedbackType input) {
		// Null input is treated like OtherEvent, and so is any constant not listed, so this method
		// never returns null.
		if (input == null) {
			return FeedbackType.OtherEvent;
		} else {
			switch (input) {
			case DropCall:
				return FeedbackType.DropCall;
			case EchoInCall:
				return FeedbackType.EchoInCall;
			case ImpossibleToHear:
				return FeedbackType.ImpossibleToHear;
			case ImpossibleToCall:
				return FeedbackType.ImpossibleToCall;
			case SlowConnection:
				return FeedbackType.SlowConnection;
			case ImpossibleToConnect:
				return FeedbackType.ImpossibleToConnect;
			case DataConnectionDropped:
				return FeedbackType.DataConnectionDropped;
			case BadVideoQuality:
				return FeedbackType.BadVideoQuality;
			case OtherEvent:
				default:
				return FeedbackType.OtherEvent;
			}
		}
	}
	
	/**
	 * Only Data and Voice have core counterparts here, so null, Unknown and any other constant all
	 * reach the shared return null at the end. The reverse method turns null into Unknown instead.
	 */
	public static EventCategory toCoreFeedbackCategory(UserFeedbackCategory input) {
		if (input != null) {
			switch (input) {
			case Data:
				return EventCategory.Data;
			case Voice:
				return EventCategory.Voice;
			// These cases leave the switch without returning and fall through to the return null
			// after it.
			case Unknown:
			default:
			// return null
			}
		}
		return null;
	}
	
	/**
	 * Null gives null, but every non-null constant other than Moc, Unknown included, becomes Mtc.
	 * For example, a core null turned into public Unknown by fromCoreCallDirection comes back from
	 * this method as Mtc.
	 */
	public static CallDirection toCoreCallDirection(Types.CallDirection input) {
		if (input == null) {
			return null;
		} else {
			switch (input) {
			case Moc:
				return CallDirection.Moc;
			case Mtc:
			default:
				return CallDirection.Mtc;
			}
		}
	}
	
	/**
	 * The result starts as null and stays null for null input or for any constant without a case.
	 * The eleven listed statuses keep the same names in both enums.
	 */
	public static AccessStatus toCoreCallAccessStatus(CallAccessStatus input) {
		AccessStatus response = null;
		if (input == null) {
			return response;
		} else {
			switch (input) {
			case Ok:
				response = AccessStatus.Ok;
				break;
			case UnknownError:
				response = AccessStatus.UnknownError;
				break;
			case Fail:
				response = AccessStatus.Fail;
				break;
			case UserAbort:
				response = AccessStatus.UserAbort;
				break;
			case CancelAfterNoAlerting:
				response = AccessStatus.CancelAfterNoAlerting;
				break;
			case BBusy:
				response = AccessStatus.BBusy;
				break;
			case IncomingMissed:
				response = AccessStatus.IncomingMissed;
				break;
			case IncomingRejected:
				response = AccessStatus.IncomingRejected;
				break;
			case AccessTimeout:
				response = AccessStatus.AccessTimeout;
				break;
			case JobDurationExceeded:
				response = AccessStatus.JobDurationExceeded;
				break;
			case NoService:
				response = AccessStatus.NoService;
				break;
			default:
				break;
			}
		}
		return response;
	}
	
	/**
	 * This follows the same pattern as the access-status method: the eight listed constants carry
	 * over by name, while null or an unlisted constant returns null. fromCoreRetainabilityStatus
	 * maps null to UnknownError instead.
	 */
	public static RetainabilityStatus toCoreRetainabilityStatus(Types.RetainabilityStatus input) {
		RetainabilityStatus response = null;
		if (input == null) {
			return response;
		} else {
			switch (input) {
			case Ok:
				response = RetainabilityStatus.Ok;
				break;
			case UnknownError:
				response = RetainabilityStatus.UnknownError;
				break;
			case Drop:
				response = RetainabilityStatus.Drop;
				break;
			case CancelledUser:
				response = RetainabilityStatus.CancelledUser;
				break;
			case NoAnswer:
				response = RetainabilityStatus.NoAnswer;
				break;
			case BReject:
				response = RetainabilityStatus.BReject;
				break;
			case TaskTimeout:
				response = RetainabilityStatus.TaskTimeout;
				break;
			case JobDurationExceeded:
				response = RetainabilityStatus.JobDurationExceeded;
				break;
			default:
				break;
			}
		}
		return response;
	}
	
	/**
	 * Unknown is listed only so that it reaches the default. It and null both leave the result
	 * null, so a core value is produced only for Mobile and Wifi.
	 */
	public static ConnectivityType toCoreConnectivityType(Types.ConnectivityType input) {
		ConnectivityType response = null;
		if (input != null) {
			switch (input) {
			case Mobile:
				response = ConnectivityType.Mobile;
				break;
			case Wifi:
				response = ConnectivityType.Wifi;
				break;
			case Unknown:
				default:
				break;
			}
		}
		return response;
	}
	
	/**
	 * Two names change: LowRam becomes MemoryLow and DataPlanThresholdReached becomes
	 * DataPlanThreshold. fromCoreEventType applies the inverse renames. The public Unknown has no
	 * case here, so it yields null, as does null input.
	 */
	public static Issue toCoreEventType(EventType input) {
		Issue response = null;
		if (input != null) {
			switch (input) {
			case BatteryDrainage:
				response = Issue.BatteryDrainage;
				break;
			case HighTemperature:
				response = Issue.HighTemperature;
				break;
			case LowRam:
				response = Issue.MemoryLow;
				break;
			case PdpDrop:
				response = Issue.PdpDrop;
				break;
			case PdpFail:
				response = Issue.PdpFail;
				break;
			case CallDrop:
				response = Issue.CallDrop;
				break;
			case CallFail:
				response = Issue.CallFail;
				break;
			case LowStorageAvailable:
				response = Issue.LowStorageAvailable;
				break;
			case DataPlanLimit:
				response = Issue.DataPlanLimit;
				break;
			case DataPlanThresholdReached:
				response = Issue.DataPlanThreshold;
				break;
			default:
				break;
			}
		}
		return response;
	}
	
	/**
	 * Unlike most public-to-core methods, this one never returns null. Null input, UnknownError
	 * and any unlisted constant all give JobStatus.UnknownError, which is also the value the local
	 * starts with.
	 */
	public static JobStatus toCoreCycleStatus(CycleStatus input) {
		JobStatus response = JobStatus.UnknownError;
		if (input == null)
			return response;
		else {
			switch (input) {
			case Ok:
				response = JobStatus.Ok;
				break;
			case CancelledUser:
				response = JobStatus.CancelledUser;
				break;
			case JobDurationExceeded:
				response = JobStatus.JobDurationExceeded;
				break;
			case UnknownError:
			default:
				response = JobStatus.UnknownError;
				break;
			}
		}
		return response;
	}
	
	/**
	 * Upload becomes Up. Download, Unknown and any other constant become Down, while null gives
	 * null. For example, Types.NetDirection.Unknown maps to NetDirection.Down.
	 */
	public static NetDirection toCoreNetDirection(Types.NetDirection input) {
		if (input == null) {
			return null;
		} else {
			switch (input) {
			case Upload:
				return NetDirection.Up;
			case Download:
			default:
				return NetDirection.Down;
			}
		}
	}
	
	/**
	 * The roaming status becomes a three-valued StateFilter: Disabled maps to OFF and Enabled to
	 * ON. Null, Unknown and any other constant all map to ALL, so this method never returns null.
	 */
	public static StateFilter toCoreRoamingStatus(RoamingStatus input) {
		if (input == null) {
			return StateFilter.ALL;
		} else {
			switch (input) {
			case Disabled:
				return StateFilter.OFF;
			case Enabled:
				return StateFilter.ON;
			case Unknown:
			default:
				return StateFilter.ALL;
			}
		}
	}

	/**
	 * The call tests change spelling: MocCall becomes MOCall and MtcCall becomes MTCall. The other
	 * listed types keep their names. Null and unlisted constants give TestType.Unknown, never
	 * null.
	 */
	public static TestType toCoreTaskType(TaskType input) {
		if (input == null) {
			return TestType.Unknown;
		} else {
			switch (input) {
			case Ftp:
				return TestType.Ftp;
			case Http:
				return TestType.Http;
			case HttpStreams:
				return TestType.HttpStreams;
			case Ping:
				return TestType.Ping;
			case Browsing:
				return TestType.Browsing;
			case MocCall:
				return TestType.MOCall;
			case MtcCall:
				return TestType.MTCall;
			case VideoStreaming:
				return TestType.VideoStreaming;
			case Unknown:
			default:
				return TestType.Unknown;
			}
		}
	}
	

	
	/***************** Core to Public *****************/

	public static UserFeedbackType fromCoreFeedbackType(FeedbackType input) {
		// This mirrors toCoreFeedbackType. Null and unlisted constants give OtherEvent, so the
		// result is never null.
		if (input == null) {
			return UserFeedbackType.OtherEvent;
		} else {
			switch (input) {
			case DropCall:
				return UserFeedbackType.DropCall;
			case EchoInCall:
				return UserFeedbackType.EchoInCall;
			case ImpossibleToHear:
				return UserFeedbackType.ImpossibleToHear;
			case ImpossibleToCall:
				return UserFeedbackType.ImpossibleToCall;
			case SlowConnection:
				return UserFeedbackType.SlowConnection;
			case ImpossibleToConnect:
				return UserFeedbackType.ImpossibleToConnect;
			case DataConnectionDropped:
				return UserFeedbackType.DataConnectionDropped;
			case BadVideoQuality:
				return UserFeedbackType.BadVideoQuality;
			case OtherEvent:
			default:
				return UserFeedbackType.OtherEvent;
			}
		}
	}
	
	/**
	 * Unlike toCoreFeedbackCategory, this method maps null to Unknown instead of null, so it never
	 * returns null.
	 */
	public static UserFeedbackCategory fromCoreFeedbackCategory(EventCategory input) {
		if (input == null) {
			return UserFeedbackCategory.Unknown;
		} else {
			switch (input) {
			case Data:
				return UserFeedbackCategory.Data;
			case Voice:
				return UserFeedbackCategory.Voice;
			default:
				return UserFeedbackCategory.Unknown;
			}
		}
	}
	
	/**
	 * Null and unlisted constants give Unknown. Passing that Unknown back through
	 * toCoreCallDirection yields Mtc, not the original null.
	 */
	public static Types.CallDirection fromCoreCallDirection(CallDirection input) {
		if (input == null) {
			return Types.CallDirection.Unknown;
		} else {
			switch (input) {
			case Moc:
				return Types.CallDirection.Moc;
			case Mtc:
				return Types.CallDirection.Mtc;
				default:
				return Types.CallDirection.Unknown;
			}
		}
	}
	
	/**
	 * This direction never returns null: null and any unlisted constant give UnknownError.
	 * toCoreCallAccessStatus returns null for the same unmatched cases.
	 */
	public static CallAccessStatus fromCoreCallAccessStatus(AccessStatus input) {
		if (input == null) {
			return CallAccessStatus.UnknownError;
		} else {
			switch (input) {
			case Ok:
				return CallAccessStatus.Ok;
			case UnknownError:
				return CallAccessStatus.UnknownError;
			case Fail:
				return CallAccessStatus.Fail;
			case UserAbort:
				return CallAccessStatus.UserAbort;
			case CancelAfterNoAlerting:
				return CallAccessStatus.CancelAfterNoAlerting;
			case BBusy:
				return CallAccessStatus.BBusy;
			case IncomingMissed:
				return CallAccessStatus.IncomingMissed;
			case IncomingRejected:
				return CallAccessStatus.IncomingRejected;
			case AccessTimeout:
				return CallAccessStatus.AccessTimeout;
			case JobDurationExceeded:
				return CallAccessStatus.JobDurationExceeded;
			case NoService:
				return CallAccessStatus.NoService;
			default:
				return CallAccessStatus.UnknownError;
			}
		}
	}
	
	/**
	 * The parameter is the connectivity package's TestType, not the core.types TestType that the
	 * task-type methods use, so the fully qualified name keeps the two apart. Null and unlisted
	 * constants give null.
	 */
	public static ConnectivityTaskType fromCoreConnectivityTask(ch.dorlevan.nxdroid.core.connectivity.TestType input) {
		ConnectivityTaskType response = null;
		if (input != null) {
			switch (input) {
			case DataTransfer:
				response = ConnectivityTaskType.DataTransfer;
				break;
			case MobileSettings:
				response =  ConnectivityTaskType.MobileSettings;
				break;
			case NetworkAvailability:
				response = ConnectivityTaskType.NetworkAvailability;
				break;
			case SignalLevel:
				response = ConnectivityTaskType.SignalLevel;
				break;
			default:
				break;
			}
		}
		return response;
	}
	
	/**
	 * Every listed error keeps its name except ErrorNoWifiEstablish, which becomes
	 * ErrorNoWifiEstablished. Null or an unlisted error returns null.
	 */
	public static ConnectivityTestError fromCoreConnectivityTestError(ConnectivityError input) {
		ConnectivityTestError response = null;
		if (input != null) {
			switch (input) {
			case ErrorAirplaneMode:
				response = ConnectivityTestError.ErrorAirplaneMode;
				break;
			case ErrorDataDisabled:
				response = ConnectivityTestError.ErrorDataDisabled;
				break;
			case ErrorEmergencyOnly:
				response = ConnectivityTestError.ErrorEmergencyOnly;
				break;
			case ErrorNoIpAllocated:
				response = ConnectivityTestError.ErrorNoIpAllocated;
				break;
			case ErrorNoNetOperatorName:
				response = ConnectivityTestError.ErrorNoNetOperatorName;
				break;
			case ErrorNoService:
				response = ConnectivityTestError.ErrorNoService;
				break;
			case ErrorNoSim:
				response = ConnectivityTestError.ErrorNoSim;
				break;
			case ErrorSimLocked:
				response = ConnectivityTestError.ErrorSimLocked;
				break;
			case ErrorSimPinRequired:
				response = ConnectivityTestError.ErrorSimPinRequired;
				break;
			case ErrorSimPukRequired:
				response = ConnectivityTestError.ErrorSimPukRequired;
				break;
			case ErrorSimStatusUnknown:
				response = ConnectivityTestError.ErrorSimStatusUnknown;
				break;
			case ErrorDataTransfer:
				response = ConnectivityTestError.ErrorDataTransfer;
				break;
			case ErrorPdpDrop:
				response = ConnectivityTestError.ErrorPdpDrop;
				break;
			case ErrorPdpFail:
				response = ConnectivityTestError.ErrorPdpFail;
				break;
			case ErrorNoConnectivity:
				response = ConnectivityTestError.ErrorNoConnectivity;
				break;
			case ErrorNoWifiEstablish:
				response = ConnectivityTestError.ErrorNoWifiEstablished;
				break;
			case ErrorNoWifiSSIDDetected:
				response = ConnectivityTestError.ErrorNoWifiSSIDDetected;
				break;
			case ErrorNoDataTechnologyDetected:
				response = ConnectivityTestError.ErrorNoDataTechnologyDetected;
				break;
			default:
				break;
			}
		}
		return response;
	}
	
	/**
	 * Two names change: WarningRATchanged becomes WarningRATChanged, and
	 * WarningWifiHotSpotDetected becomes WarningWifiHotSpot. The other eight warnings keep their
	 * names. Null or an unlisted warning returns null.
	 */
	public static ConnectivityTestWarning fromCoreConnectivityTestWarning(ConnectivityWarning input) {
		ConnectivityTestWarning response = null;
		if (input != null) {
			switch (input) {
			case Warning2gDetected:
				response = ConnectivityTestWarning.Warning2gDetected;
				break;
			case WarningDataRoamingDetected:
				response = ConnectivityTestWarning.WarningDataRoamingDetected;
				break;
			case WarningTetheringEnabled:
				response = ConnectivityTestWarning.WarningTetheringEnabled;
				break;
			case WarningVpnDetected:
				response = ConnectivityTestWarning.WarningVpnDetected;
				break;
			case WarningRATchanged:
				response = ConnectivityTestWarning.WarningRATChanged;
				break;
			case WarningWifiHotSpotDetected:
				response = ConnectivityTestWarning.WarningWifiHotSpot;
				break;
			case WarningNoApnDetected:
				response = ConnectivityTestWarning.WarningNoApnDetected;
				break;
			case WarningPoorCoverage:
				response = ConnectivityTestWarning.WarningPoorCoverage;
				break;
			case WarningDataRoamingDisabled:
				response = ConnectivityTestWarning.WarningDataRoamingDisabled;
				break;
			case WarningNetworkSelectionManual:
				response = ConnectivityTestWarning.WarningNetworkSelectionManual;
				break;
			default:
				break;
			}
		}
		return response;
	}
	
	/**
	 * Null and any constant other than Mobile or Wifi give Unknown, so this method never returns
	 * null. toCoreConnectivityType turns that Unknown back into null.
	 */
	public static Types.ConnectivityType fromCoreConnectivityType(ConnectivityType input) {
		if (input == null) {
			return Types.ConnectivityType.Unknown;
		} else {
			switch (input) {
			case Mobile:
				return Types.ConnectivityType.Mobile;
			case Wifi:
				return Types.ConnectivityType.Wifi;
			default:
				return Types.ConnectivityType.Unknown;
				
			}
		}
	}
	
	/**
	 * This is the inverse of toCoreCycleStatus: Ok, CancelledUser and JobDurationExceeded map back
	 * and forth unchanged. Null and every other constant give UnknownError, which is the value the
	 * local starts with.
	 */
	public static CycleStatus fromCoreCycleStatus(JobStatus input) {
		CycleStatus response = CycleStatus.UnknownError;
		if (input == null)
			return response;
		else {
			switch (input) {
			case Ok:
				response = CycleStatus.Ok;
				break;
			case CancelledUser:
				response = CycleStatus.CancelledUser;
				break;
			case JobDurationExceeded:
				response = CycleStatus.JobDurationExceeded;
				break;
			default:
				response = CycleStatus.UnknownError;
				break;
			}
		}
		return response;
	}
	
	/**
	 * The ten listed network types carry over by name, Wifi included. Null or an unlisted type
	 * leaves the starting value DataTechnology.Unknown. This type is converted only from core to
	 * public in this class.
	 */
	public static DataTechnology fromCoreDataTechnology(NetworkType coreDataTechnology) {
		DataTechnology response = DataTechnology.Unknown;
		if (coreDataTechnology == null) {
			return response;
		} else {
			switch (coreDataTechnology) {
			case None:
				response = DataTechnology.None;
				break;
			case Gprs:
				response = DataTechnology.Gprs;
				break;
			case Edge:
				response = DataTechnology.Edge;
				break;
			case UmtsR99:
				response = DataTechnology.UmtsR99;
				break;
			case Hsdpa:
				response = DataTechnology.Hsdpa;
				break;
			case Hsupa:
				response = DataTechnology.Hsupa;
				break;
			case HspaPlus:
				response = DataTechnology.HspaPlus;
				break;
			case Wifi:
				response = DataTechnology.Wifi;
				break;
			case HspaDC:
				response = DataTechnology.HspaDC;
				break;
			case Lte:
				response = DataTechnology.Lte;
				break;
			default:
				break;
			}
		}
		return response;
	}
	
	/**
	 * This is the inverse of toCoreEventType: MemoryLow becomes LowRam and DataPlanThreshold
	 * becomes DataPlanThresholdReached. Null and any unlisted issue give null.
	 */
	public static EventType fromCoreEventType(Issue input) {
		EventType response = null;
		if (input != null) {
			switch (input) {
			case  BatteryDrainage:
				response = EventType.BatteryDrainage;
				break;
			case HighTemperature:
				response = EventType.HighTemperature;
				break;
			case MemoryLow:
				response = EventType.LowRam;
				break;
			case PdpDrop:
				response = EventType.PdpDrop;
				break;
			case PdpFail:
				response = EventType.PdpFail;
				break;
			case CallDrop:
				response = EventType.CallDrop;
				break;
			case CallFail:
				response = EventType.CallFail;
				break;
			case LowStorageAvailable:
				response = EventType.LowStorageAvailable;
				break;
			case DataPlanLimit:
				response = EventType.DataPlanLimit;
				break;
			case DataPlanThreshold:
				response = EventType.DataPlanThresholdReached;
				break;
			// There is no break here, so control falls into the default, which only breaks. The
			// Unknown just assigned is therefore what gets returned.
			case Unknown:
				response = EventType.Unknown;
			default:
				break;
			}
		}
		return response;
	}
	
	/**
	 * Down becomes Download and Up becomes Upload. Null and unlisted constants give Unknown, which
	 * toCoreNetDirection would turn into Down.
	 */
	public static Types.NetDirection fromCoreNetDirection(NetDirection input) {
		if (input == null) {
			return Types.NetDirection.Unknown;
		} else {
			switch (input) {
			case Down:
				return Types.NetDirection.Download;
			case Up:
				return Types.NetDirection.Upload;
			default:
				return Types.NetDirection.Unknown;
			}
		}
		
	}
	
	/**
	 * The generation constants keep their names, the underscore-prefixed ones included. Null and
	 * unlisted values give Unknown. This type is converted only from core to public in this class.
	 */
	public static RadioAccessTechnology fromCoreRadioAccessTechnology(MobileGeneration input) {
		if (input == null) {
			return RadioAccessTechnology.Unknown;
		} else {
			switch (input) {
			case None:
				return RadioAccessTechnology.None;
			case _2g:
				return RadioAccessTechnology._2g;			
			case _3g:
				return RadioAccessTechnology._3g;				
			case _4g:
				return RadioAccessTechnology._4g;			
			default:
				return RadioAccessTechnology.Unknown;
			}
		}
	}
	
	/**
	 * This is the inverse of toCoreRetainabilityStatus, except that null and unlisted constants
	 * give UnknownError instead of null.
	 */
	public static Types.RetainabilityStatus fromCoreRetainabilityStatus(RetainabilityStatus input) {
		if (input == null) {
			return Types.RetainabilityStatus.UnknownError;
		} else {
			switch (input) {
			case Ok:
				return Types.RetainabilityStatus.Ok;
			case UnknownError:
				return Types.RetainabilityStatus.UnknownError;
			case Drop:
				return Types.RetainabilityStatus.Drop;
			case CancelledUser:
				return Types.RetainabilityStatus.CancelledUser;
			case NoAnswer:
				return Types.RetainabilityStatus.NoAnswer;
			case BReject:
				return Types.RetainabilityStatus.BReject;
			case TaskTimeout:
				return Types.RetainabilityStatus.TaskTimeout;
			case JobDurationExceeded:
				return Types.RetainabilityStatus.JobDurationExceeded;
			default:
				return Types.RetainabilityStatus.UnknownError;
			}
		}
	}
	
	/**
	 * This is the inverse of toCoreTaskType, turning MOCall and MTCall back into MocCall and
	 * MtcCall. Null and unlisted constants give TaskType.Unknown.
	 */
	public static TaskType fromCoreTaskType(TestType input) {
		if (input == null) {
			return TaskType.Unknown;
		} else {
			switch (input) {
			case Ftp:
				return TaskType.Ftp;
			case Http:
				return TaskType.Http;
			case HttpStreams:
				return TaskType.HttpStreams;
			case Ping:
				return TaskType.Ping;
			case Browsing:
				return TaskType.Browsing;
			case MOCall:
				return TaskType.MocCall;
			case MTCall:
				return TaskType.MtcCall;
			case VideoStreaming:
				return TaskType.VideoStreaming;
			case Unknown:
			default:
				return TaskType.Unknown;
			}
		}
	}
}
