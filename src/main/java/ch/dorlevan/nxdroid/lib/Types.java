/*
 * Groups the library's public enums as nested types of one holder class, so callers name them as
 * Types.X. Most are plain constant lists; HttpResponse alone stores a value, an HTTP-style status
 * code, and offers a reverse lookup from code to constant. UsageCounters reads ConnectivityType
 * and NetDirection to choose which traffic counters to sum, and UserFeedback derives a Voice or
 * Data category from UserFeedbackType.
 */
package ch.dorlevan.nxdroid.lib;

/**
 * Holds the SDK's public enums as nested types.
 */
public class Types {
    /**
     * Enum ordinal() values follow declaration order, so inserting a constant mid-list shifts the
     * ordinals of all constants after it.
     */
    public enum CallAccessStatus {
        Ok, UnknownError, Fail, UserAbort, CancelAfterNoAlerting, BBusy,
    	IncomingMissed, IncomingRejected, AccessTimeout, JobDurationExceeded, NoService
    }

    public enum CallDirection {
        Moc, Mtc, Unknown;
    }

    public enum ConnectivityTaskType{
        NetworkAvailability, MobileSettings, SignalLevel, DataTransfer
    }

    /**
     * enum of errors that can appear during testing connectivity
     */
    public enum ConnectivityTestError {
    	ErrorNoSim, ErrorNoWifiEstablished, ErrorSimPinRequired, ErrorNoWifiSSIDDetected, ErrorSimPukRequired, ErrorSimStatusUnknown, ErrorSimLocked, ErrorAirplaneMode, ErrorNoNetOperatorName, ErrorNoService, ErrorEmergencyOnly, ErrorNoIpAllocated, ErrorDataDisabled, ErrorNoConnectivity, ErrorPdpDrop, ErrorPdpFail, ErrorDataTransfer, ErrorNoDataTechnologyDetected
    }

    /**
     * enum of warnings that can appear during testing connectivity
     */
    public enum ConnectivityTestWarning {
    	WarningPoorCoverage, WarningNetworkSelectionManual, Warning2gDetected, WarningRATChanged, WarningNoApnDetected, WarningDataRoamingDetected, WarningDataRoamingDisabled, WarningVpnDetected, WarningWifiHotSpot, WarningTetheringEnabled
    }

    /**
     * In UsageCounters, Unknown means both links: mobile and Wi-Fi byte counts are added together,
     * and Wifi or Unknown reads both the ON and OFF counter sets for Wi-Fi totals.
     */
    public enum ConnectivityType {
        Mobile, Wifi, Unknown
    }

    public enum CycleStatus {
        Ok, UnknownError, JobDurationExceeded, CancelledUser
    }

    public enum DataTechnology {
        Gprs, Edge, UmtsR99, Hsdpa, Hsupa, HspaPlus, Wifi, HspaDC, Lte, None, Unknown
    }

    /**
     * DataPlanLimit here is a parameter key; EventType has a separate DataPlanLimit event.
     */
    public enum EventParamType {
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

    public enum EventType {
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

    /**
     * Constants are declared out of numeric order (464 comes before 442), so ordinal() and
     * values() order do not follow the status code.
     */
    public enum HttpResponse {
        ResponseUnknown(0), ResponseOk(200), ResponseInvalidRequest(400), ResponseUnauthorized(
                        401), ResponseNotFound(404), ResponseAlreadyRegistered(406), ResponseInvalidXml(
    									427), ResponseInvalidInstallId(436), ResponseTooManyRegisteredUsers(
    									440), ResponseUserProfileIncompatiblity(464), ResponseMissingMessages(
    									442), ResponseInvalidAccessToCompany(445), ResponseUserBlacklisted(
    									447), ResponseUnsupportedDevice(480), ResponseUnsupportedOperator(
    									481), ResponseInternalServerException(500), ResponseServerNotAvailable(
    									502), ResponseServerTemporarilyUnavailable(503);

        /**
         * Status code bound to each constant; 0 belongs to ResponseUnknown.
         */
        private final int statusCode;

        /**
         * Enum constructors are implicitly private, so codes are fixed to the constants listed
         * above.
         */
        HttpResponse(int statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * Package-private lookup where an unmatched code falls to ResponseUnknown: fromCode(418)
         * and fromCode(0) both give ResponseUnknown, while fromCode(447) gives
         * ResponseUserBlacklisted.
         */
        static HttpResponse fromCode(int statusCode) { // includes static reverse
            // mapping!
            HttpResponse ret;
            // Cases are kept in step with the constant list by hand; a new constant without its
            // own case comes back from this lookup as ResponseUnknown.
            switch (statusCode) {
            case 0:
                ret = ResponseUnknown;
                break;
            case 200:
                ret = ResponseOk;
                break;
            case 400:
                ret = ResponseInvalidRequest;
                break;
            case 401:
                ret = ResponseUnauthorized;
                break;
            case 404:
                ret = ResponseNotFound;
                break;
            case 406:
                ret = ResponseAlreadyRegistered;
                break;
            case 427:
                ret = ResponseInvalidXml;
                break;
            case 436:
                ret = ResponseInvalidInstallId;
                break;
            case 440:
                ret = ResponseTooManyRegisteredUsers;
                break;
            case 442:
                ret = ResponseMissingMessages;
                break;
            case 445:
                ret = ResponseInvalidAccessToCompany;
                break;
            case 447:
                ret = ResponseUserBlacklisted;
                break;
            case 464:
                ret = ResponseUserProfileIncompatiblity;
                break;
            case 480:
                ret = ResponseUnsupportedDevice;
                break;
            case 481:
                ret = ResponseUnsupportedOperator;
                break;
            case 500:
                ret = ResponseInternalServerException;
                break;
            case 502:
                ret = ResponseServerNotAvailable;
                break;
            case 503:
                ret = ResponseServerTemporarilyUnavailable;
                break;
            default:
                ret = ResponseUnknown;
            }
            return ret;
        }
    }

    /**
     * In UsageCounters, Unknown sums Upload and Download; for example, 100 bytes down plus 40
     * bytes up gives 140.
     */
    public enum NetDirection {
        Upload, Download, Unknown
    }

    public enum OverlayType {
        Global2g, Global3g, Global4g, GlobalAggregated,
        Local2g, Local3g, Local4g, LocalAggregated
    }

    public enum RadioAccessTechnology {
        /**
         * Leading underscores are required because Java identifiers cannot start with a digit.
         */
        _2g, _3g, _4g, None, Unknown;
    }

    public enum RetainabilityStatus{
        Ok, UnknownError, Drop, CancelledUser, NoAnswer, BReject, TaskTimeout, JobDurationExceeded
    }

    public enum RoamingStatus {
        Enabled, Disabled, Unknown
    }

    public enum TaskType{
            Unknown, Ftp, Http, HttpStreams, Ping, Browsing, MocCall, MtcCall, VideoStreaming
        }

    public enum UserFeedbackCategory{
        Voice, Data, Unknown
    }

    /**
     * UserFeedback files BadVideoQuality, ImpossibleToConnect, SlowConnection and
     * DataConnectionDropped under the Data category, and every other type, including OtherEvent,
     * under Voice.
     */
    public enum UserFeedbackType{
        DropCall, EchoInCall, ImpossibleToHear, ImpossibleToCall, SlowConnection, ImpossibleToConnect, DataConnectionDropped, BadVideoQuality, OtherEvent 
    }
}
