/*
 * Builds thirty-two int tables once, during class initialization, and keeps them as static final
 * fields for the rest of the package. Each table is indexed by the ordinal of one enum, either
 * from the core packages or nested in Types, and gives each listed constant a small number counted
 * from 1. The tables come in pairs, one over a core enum and one over the matching Types enum, and
 * the two halves of a pair use the same run of numbers for counterpart constants. A lookup reads
 * table[constant.ordinal()], so the number depends on which constant is passed, not on its
 * position in the enum's declaration. A slot that no line assigns keeps Java's default 0, which no
 * table ever assigns.
 */
package ch.dorlevan.nxdroid.lib.switchmap;

import ch.dorlevan.nxdroid.core.connectivity.ConnectivityError;
import ch.dorlevan.nxdroid.core.connectivity.TestType;
import ch.dorlevan.nxdroid.core.connectivity.ConnectivityWarning;
import ch.dorlevan.nxdroid.core.event.EventCategory;
import ch.dorlevan.nxdroid.core.event.FeedbackType;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.JobStatus;
import ch.dorlevan.nxdroid.core.types.Issue;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.StateFilter;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.lib.Types;

/**
 * Lookup tables from enum ordinals to switch case numbers, used when
 * converting between the core enums and the public {@link Types} enums.
 */
final class SwitchMaps {
    /**
     * This is the only table built in its field initializer rather than in the static block.
     * Static initializers run in textual order, so this array exists before the block below writes
     * into it. Each other table is a blank final that the block must assign exactly once.
     */
    static final int[] roamingMode = new int[StateFilter.values().length];
    /**
     * The arrays are final, but their elements are not, so a write such as roamingStatus[0] = 5
     * from elsewhere in the package would change every later lookup.
     */
    static final int[] roamingStatus;
    static final int[] eventKind;
    static final int[] eventType;
    static final int[] connectivityError;
    static final int[] connectivityTestError;
    static final int[] connectivityWarning;
    static final int[] connectivityTestWarning;
    static final int[] connectivityTask;
    static final int[] connectivityTaskType;
    static final int[] retainabilityStatus;
    static final int[] callRetainability;
    static final int[] callAccessStatus;
    static final int[] callAccess;
    static final int[] userFeedbackCategory;
    static final int[] feedbackCategory;
    static final int[] userFeedbackType;
    static final int[] feedbackType;
    static final int[] callDirection;
    static final int[] coreCallDirection;
    static final int[] netDirection;
    static final int[] transferDirection;
    static final int[] taskType;
    static final int[] taskKind;
    static final int[] cycleStatus;
    static final int[] cycleResult;
    static final int[] radioAccessTechnology;
    static final int[] radioTechnology;
    static final int[] connectivityType;
    static final int[] connectionType;
    static final int[] dataTechnology;
    static final int[] bearerTechnology;

    static {
        // Each array is sized by values().length, so a constant added to an enum gets a slot
        // automatically but reads as 0 until a line here gives it a number. For example, if
        // StateFilter gained a fourth constant, its lookup would return 0, while ALL, OFF and ON
        // keep 1, 2 and 3.
        roamingMode[StateFilter.ALL.ordinal()] = 1;
        roamingMode[StateFilter.OFF.ordinal()] = 2;
        roamingMode[StateFilter.ON.ordinal()] = 3;

        // The public roaming enum counterpart of roamingMode uses the same numbers 1 to 3.
        // Disabled is 1, Enabled is 2 and Unknown is 3, so the number for StateFilter.ALL equals
        // the number for Disabled.
        roamingStatus = new int[Types.RoamingStatus.values().length];
        roamingStatus[Types.RoamingStatus.Disabled.ordinal()] = 1;
        roamingStatus[Types.RoamingStatus.Enabled.ordinal()] = 2;
        roamingStatus[Types.RoamingStatus.Unknown.ordinal()] = 3;

        // The core issue enum numbered 1 to 11. Unknown is last at 11, and any constant not listed
        // here reads as 0, not 11.
        eventKind = new int[Issue.values().length];
        eventKind[Issue.BatteryDrainage.ordinal()] = 1;
        eventKind[Issue.HighTemperature.ordinal()] = 2;
        eventKind[Issue.MemoryLow.ordinal()] = 3;
        eventKind[Issue.PdpDrop.ordinal()] = 4;
        eventKind[Issue.PdpFail.ordinal()] = 5;
        eventKind[Issue.CallDrop.ordinal()] = 6;
        eventKind[Issue.CallFail.ordinal()] = 7;
        eventKind[Issue.LowStorageAvailable.ordinal()] = 8;
        eventKind[Issue.DataPlanLimit.ordinal()] = 9;
        eventKind[Issue.DataPlanThreshold.ordinal()] = 10;
        eventKind[Issue.Unknown.ordinal()] = 11;

        // Mirrors eventKind number for number, even where the names differ. LowRam takes 3 like
        // Issue.MemoryLow, and DataPlanThresholdReached takes 10 like Issue.DataPlanThreshold.
        eventType = new int[Types.EventType.values().length];
        eventType[Types.EventType.BatteryDrainage.ordinal()] = 1;
        eventType[Types.EventType.HighTemperature.ordinal()] = 2;
        eventType[Types.EventType.LowRam.ordinal()] = 3;
        eventType[Types.EventType.PdpDrop.ordinal()] = 4;
        eventType[Types.EventType.PdpFail.ordinal()] = 5;
        eventType[Types.EventType.CallDrop.ordinal()] = 6;
        eventType[Types.EventType.CallFail.ordinal()] = 7;
        eventType[Types.EventType.LowStorageAvailable.ordinal()] = 8;
        eventType[Types.EventType.DataPlanLimit.ordinal()] = 9;
        eventType[Types.EventType.DataPlanThresholdReached.ordinal()] = 10;
        eventType[Types.EventType.Unknown.ordinal()] = 11;

        // The core connectivity errors, numbered 1 to 18. In this table the operator-name,
        // no-service and no-SIM errors are 5, 6 and 7, in that order.
        connectivityError = new int[ConnectivityError.values().length];
        connectivityError[ConnectivityError.ErrorAirplaneMode.ordinal()] = 1;
        connectivityError[ConnectivityError.ErrorDataDisabled.ordinal()] = 2;
        connectivityError[ConnectivityError.ErrorEmergencyOnly.ordinal()] = 3;
        connectivityError[ConnectivityError.ErrorNoIpAllocated.ordinal()] = 4;
        connectivityError[ConnectivityError.ErrorNoNetOperatorName.ordinal()] = 5;
        connectivityError[ConnectivityError.ErrorNoService.ordinal()] = 6;
        connectivityError[ConnectivityError.ErrorNoSim.ordinal()] = 7;
        connectivityError[ConnectivityError.ErrorSimLocked.ordinal()] = 8;
        connectivityError[ConnectivityError.ErrorSimPinRequired.ordinal()] = 9;
        connectivityError[ConnectivityError.ErrorSimPukRequired.ordinal()] = 10;
        connectivityError[ConnectivityError.ErrorSimStatusUnknown.ordinal()] = 11;
        connectivityError[ConnectivityError.ErrorDataTransfer.ordinal()] = 12;
        connectivityError[ConnectivityError.ErrorPdpDrop.ordinal()] = 13;
        connectivityError[ConnectivityError.ErrorPdpFail.ordinal()] = 14;
        connectivityError[ConnectivityError.ErrorNoConnectivity.ordinal()] = 15;
        connectivityError[ConnectivityError.ErrorNoWifiEstablish.ordinal()] = 16;
        connectivityError[ConnectivityError.ErrorNoWifiSSIDDetected.ordinal()] = 17;
        connectivityError[ConnectivityError.ErrorNoDataTechnologyDetected.ordinal()] = 18;

        // The same eighteen error names as connectivityError, but with three of them in a
        // different order. Here ErrorNoService is 5, ErrorNoSim is 6 and ErrorNoNetOperatorName is
        // 7, whereas connectivityError gives them 6, 7 and 5. A number therefore only means
        // something together with the table it came from. ErrorNoWifiEstablished here has the same
        // number, 16, as ErrorNoWifiEstablish in the core table.
        connectivityTestError = new int[Types.ConnectivityTestError.values().length];
        connectivityTestError[Types.ConnectivityTestError.ErrorAirplaneMode.ordinal()] = 1;
        connectivityTestError[Types.ConnectivityTestError.ErrorDataDisabled.ordinal()] = 2;
        connectivityTestError[Types.ConnectivityTestError.ErrorEmergencyOnly.ordinal()] = 3;
        connectivityTestError[Types.ConnectivityTestError.ErrorNoIpAllocated.ordinal()] = 4;
        connectivityTestError[Types.ConnectivityTestError.ErrorNoService.ordinal()] = 5;
        connectivityTestError[Types.ConnectivityTestError.ErrorNoSim.ordinal()] = 6;
        connectivityTestError[Types.ConnectivityTestError.ErrorNoNetOperatorName.ordinal()] = 7;
        connectivityTestError[Types.ConnectivityTestError.ErrorSimLocked.ordinal()] = 8;
        connectivityTestError[Types.ConnectivityTestError.ErrorSimPinRequired.ordinal()] = 9;
        connectivityTestError[Types.ConnectivityTestError.ErrorSimPukRequired.ordinal()] = 10;
        connectivityTestError[Types.ConnectivityTestError.ErrorSimStatusUnknown.ordinal()] = 11;
        connectivityTestError[Types.ConnectivityTestError.ErrorDataTransfer.ordinal()] = 12;
        connectivityTestError[Types.ConnectivityTestError.ErrorPdpDrop.ordinal()] = 13;
        connectivityTestError[Types.ConnectivityTestError.ErrorPdpFail.ordinal()] = 14;
        connectivityTestError[Types.ConnectivityTestError.ErrorNoConnectivity.ordinal()] = 15;
        connectivityTestError[Types.ConnectivityTestError.ErrorNoWifiEstablished.ordinal()] = 16;
        connectivityTestError[Types.ConnectivityTestError.ErrorNoWifiSSIDDetected.ordinal()] = 17;
        connectivityTestError[Types.ConnectivityTestError.ErrorNoDataTechnologyDetected.ordinal()] = 18;

        // The core warnings, numbered 1 to 10. WarningNetworkSelectionManual takes 10.
        connectivityWarning = new int[ConnectivityWarning.values().length];
        connectivityWarning[ConnectivityWarning.Warning2gDetected.ordinal()] = 1;
        connectivityWarning[ConnectivityWarning.WarningDataRoamingDetected.ordinal()] = 2;
        connectivityWarning[ConnectivityWarning.WarningTetheringEnabled.ordinal()] = 3;
        connectivityWarning[ConnectivityWarning.WarningVpnDetected.ordinal()] = 4;
        connectivityWarning[ConnectivityWarning.WarningRATchanged.ordinal()] = 5;
        connectivityWarning[ConnectivityWarning.WarningWifiHotSpotDetected.ordinal()] = 6;
        connectivityWarning[ConnectivityWarning.WarningNoApnDetected.ordinal()] = 7;
        connectivityWarning[ConnectivityWarning.WarningPoorCoverage.ordinal()] = 8;
        connectivityWarning[ConnectivityWarning.WarningDataRoamingDisabled.ordinal()] = 9;
        connectivityWarning[ConnectivityWarning.WarningNetworkSelectionManual.ordinal()] = 10;

        // Nine assignments, 1 to 9, in the same order as the first nine core warnings.
        // WarningRATChanged and WarningWifiHotSpot line up with the core WarningRATchanged and
        // WarningWifiHotSpotDetected at 5 and 6. No constant in this table is given 10.
        connectivityTestWarning = new int[Types.ConnectivityTestWarning.values().length];
        connectivityTestWarning[Types.ConnectivityTestWarning.Warning2gDetected.ordinal()] = 1;
        connectivityTestWarning[Types.ConnectivityTestWarning.WarningDataRoamingDetected.ordinal()] = 2;
        connectivityTestWarning[Types.ConnectivityTestWarning.WarningTetheringEnabled.ordinal()] = 3;
        connectivityTestWarning[Types.ConnectivityTestWarning.WarningVpnDetected.ordinal()] = 4;
        connectivityTestWarning[Types.ConnectivityTestWarning.WarningRATChanged.ordinal()] = 5;
        connectivityTestWarning[Types.ConnectivityTestWarning.WarningWifiHotSpot.ordinal()] = 6;
        connectivityTestWarning[Types.ConnectivityTestWarning.WarningNoApnDetected.ordinal()] = 7;
        connectivityTestWarning[Types.ConnectivityTestWarning.WarningPoorCoverage.ordinal()] = 8;
        connectivityTestWarning[Types.ConnectivityTestWarning.WarningDataRoamingDisabled.ordinal()] = 9;

        // This TestType is the one in the connectivity package, imported at the top. It is a
        // different enum from the core.types TestType used fully qualified for taskKind further
        // down.
        connectivityTask = new int[TestType.values().length];
        connectivityTask[TestType.DataTransfer.ordinal()] = 1;
        connectivityTask[TestType.MobileSettings.ordinal()] = 2;
        connectivityTask[TestType.NetworkAvailability.ordinal()] = 3;
        connectivityTask[TestType.SignalLevel.ordinal()] = 4;

        // Uses the same four names and numbers as connectivityTask: DataTransfer 1, MobileSettings
        // 2, NetworkAvailability 3 and SignalLevel 4.
        connectivityTaskType = new int[Types.ConnectivityTaskType.values().length];
        connectivityTaskType[Types.ConnectivityTaskType.DataTransfer.ordinal()] = 1;
        connectivityTaskType[Types.ConnectivityTaskType.MobileSettings.ordinal()] = 2;
        connectivityTaskType[Types.ConnectivityTaskType.NetworkAvailability.ordinal()] = 3;
        connectivityTaskType[Types.ConnectivityTaskType.SignalLevel.ordinal()] = 4;

        // The public call-retainability outcomes, 1 to 8, with Ok at 1.
        retainabilityStatus = new int[Types.RetainabilityStatus.values().length];
        retainabilityStatus[Types.RetainabilityStatus.Ok.ordinal()] = 1;
        retainabilityStatus[Types.RetainabilityStatus.UnknownError.ordinal()] = 2;
        retainabilityStatus[Types.RetainabilityStatus.Drop.ordinal()] = 3;
        retainabilityStatus[Types.RetainabilityStatus.CancelledUser.ordinal()] = 4;
        retainabilityStatus[Types.RetainabilityStatus.NoAnswer.ordinal()] = 5;
        retainabilityStatus[Types.RetainabilityStatus.BReject.ordinal()] = 6;
        retainabilityStatus[Types.RetainabilityStatus.TaskTimeout.ordinal()] = 7;
        retainabilityStatus[Types.RetainabilityStatus.JobDurationExceeded.ordinal()] = 8;

        // CallStatus.RetainabilityStatus is an enum nested in the core CallStatus type. It has the
        // same eight names and numbers as the public table just above.
        callRetainability = new int[CallStatus.RetainabilityStatus.values().length];
        callRetainability[CallStatus.RetainabilityStatus.Ok.ordinal()] = 1;
        callRetainability[CallStatus.RetainabilityStatus.UnknownError.ordinal()] = 2;
        callRetainability[CallStatus.RetainabilityStatus.Drop.ordinal()] = 3;
        callRetainability[CallStatus.RetainabilityStatus.CancelledUser.ordinal()] = 4;
        callRetainability[CallStatus.RetainabilityStatus.NoAnswer.ordinal()] = 5;
        callRetainability[CallStatus.RetainabilityStatus.BReject.ordinal()] = 6;
        callRetainability[CallStatus.RetainabilityStatus.TaskTimeout.ordinal()] = 7;
        callRetainability[CallStatus.RetainabilityStatus.JobDurationExceeded.ordinal()] = 8;

        // The public call-access outcomes, 1 to 11. This table covers eleven constants, three more
        // than the retainability pair, with NoService last at 11.
        callAccessStatus = new int[Types.CallAccessStatus.values().length];
        callAccessStatus[Types.CallAccessStatus.Ok.ordinal()] = 1;
        callAccessStatus[Types.CallAccessStatus.UnknownError.ordinal()] = 2;
        callAccessStatus[Types.CallAccessStatus.Fail.ordinal()] = 3;
        callAccessStatus[Types.CallAccessStatus.UserAbort.ordinal()] = 4;
        callAccessStatus[Types.CallAccessStatus.CancelAfterNoAlerting.ordinal()] = 5;
        callAccessStatus[Types.CallAccessStatus.BBusy.ordinal()] = 6;
        callAccessStatus[Types.CallAccessStatus.IncomingMissed.ordinal()] = 7;
        callAccessStatus[Types.CallAccessStatus.IncomingRejected.ordinal()] = 8;
        callAccessStatus[Types.CallAccessStatus.AccessTimeout.ordinal()] = 9;
        callAccessStatus[Types.CallAccessStatus.JobDurationExceeded.ordinal()] = 10;
        callAccessStatus[Types.CallAccessStatus.NoService.ordinal()] = 11;

        // Core access outcomes nested in CallStatus, with the same eleven names and numbers as
        // callAccessStatus. For example, BBusy is 6 in both tables.
        callAccess = new int[CallStatus.AccessStatus.values().length];
        callAccess[CallStatus.AccessStatus.Ok.ordinal()] = 1;
        callAccess[CallStatus.AccessStatus.UnknownError.ordinal()] = 2;
        callAccess[CallStatus.AccessStatus.Fail.ordinal()] = 3;
        callAccess[CallStatus.AccessStatus.UserAbort.ordinal()] = 4;
        callAccess[CallStatus.AccessStatus.CancelAfterNoAlerting.ordinal()] = 5;
        callAccess[CallStatus.AccessStatus.BBusy.ordinal()] = 6;
        callAccess[CallStatus.AccessStatus.IncomingMissed.ordinal()] = 7;
        callAccess[CallStatus.AccessStatus.IncomingRejected.ordinal()] = 8;
        callAccess[CallStatus.AccessStatus.AccessTimeout.ordinal()] = 9;
        callAccess[CallStatus.AccessStatus.JobDurationExceeded.ordinal()] = 10;
        callAccess[CallStatus.AccessStatus.NoService.ordinal()] = 11;

        // Only two categories are numbered, Data 1 and Voice 2. Any further
        // Types.UserFeedbackCategory constant would read 0.
        userFeedbackCategory = new int[Types.UserFeedbackCategory.values().length];
        userFeedbackCategory[Types.UserFeedbackCategory.Data.ordinal()] = 1;
        userFeedbackCategory[Types.UserFeedbackCategory.Voice.ordinal()] = 2;

        // The core EventCategory counterpart, again Data 1 and Voice 2.
        feedbackCategory = new int[EventCategory.values().length];
        feedbackCategory[EventCategory.Data.ordinal()] = 1;
        feedbackCategory[EventCategory.Voice.ordinal()] = 2;

        // The public feedback types, 1 to 9. OtherEvent takes 9.
        userFeedbackType = new int[Types.UserFeedbackType.values().length];
        userFeedbackType[Types.UserFeedbackType.DropCall.ordinal()] = 1;
        userFeedbackType[Types.UserFeedbackType.EchoInCall.ordinal()] = 2;
        userFeedbackType[Types.UserFeedbackType.ImpossibleToHear.ordinal()] = 3;
        userFeedbackType[Types.UserFeedbackType.ImpossibleToCall.ordinal()] = 4;
        userFeedbackType[Types.UserFeedbackType.SlowConnection.ordinal()] = 5;
        userFeedbackType[Types.UserFeedbackType.ImpossibleToConnect.ordinal()] = 6;
        userFeedbackType[Types.UserFeedbackType.DataConnectionDropped.ordinal()] = 7;
        userFeedbackType[Types.UserFeedbackType.BadVideoQuality.ordinal()] = 8;
        userFeedbackType[Types.UserFeedbackType.OtherEvent.ordinal()] = 9;

        // The core FeedbackType counterpart, with the same nine names and the same numbers as
        // userFeedbackType.
        feedbackType = new int[FeedbackType.values().length];
        feedbackType[FeedbackType.DropCall.ordinal()] = 1;
        feedbackType[FeedbackType.EchoInCall.ordinal()] = 2;
        feedbackType[FeedbackType.ImpossibleToHear.ordinal()] = 3;
        feedbackType[FeedbackType.ImpossibleToCall.ordinal()] = 4;
        feedbackType[FeedbackType.SlowConnection.ordinal()] = 5;
        feedbackType[FeedbackType.ImpossibleToConnect.ordinal()] = 6;
        feedbackType[FeedbackType.DataConnectionDropped.ordinal()] = 7;
        feedbackType[FeedbackType.BadVideoQuality.ordinal()] = 8;
        feedbackType[FeedbackType.OtherEvent.ordinal()] = 9;

        // Only Moc is assigned, as 1. Any other constant of Types.CallDirection keeps 0 in this
        // table.
        callDirection = new int[Types.CallDirection.values().length];
        callDirection[Types.CallDirection.Moc.ordinal()] = 1;

        // The core direction enum assigns two values, Moc 1 and Mtc 2. Only the number 1 also
        // appears in callDirection above.
        coreCallDirection = new int[CallDirection.values().length];
        coreCallDirection[CallDirection.Moc.ordinal()] = 1;
        coreCallDirection[CallDirection.Mtc.ordinal()] = 2;

        // Only Upload is assigned, as 1. Every other Types.NetDirection constant keeps 0.
        netDirection = new int[Types.NetDirection.values().length];
        netDirection[Types.NetDirection.Upload.ordinal()] = 1;

        // The core NetDirection assigns Down 1 and Up 2, so its numbering is not aligned with
        // netDirection above: the public Upload is 1 there, while the core Up is 2 here.
        transferDirection = new int[NetDirection.values().length];
        transferDirection[NetDirection.Down.ordinal()] = 1;
        transferDirection[NetDirection.Up.ordinal()] = 2;

        // The public task types, 1 to 8. MocCall is 6 and MtcCall is 7.
        taskType = new int[Types.TaskType.values().length];
        taskType[Types.TaskType.Ftp.ordinal()] = 1;
        taskType[Types.TaskType.Http.ordinal()] = 2;
        taskType[Types.TaskType.HttpStreams.ordinal()] = 3;
        taskType[Types.TaskType.Ping.ordinal()] = 4;
        taskType[Types.TaskType.Browsing.ordinal()] = 5;
        taskType[Types.TaskType.MocCall.ordinal()] = 6;
        taskType[Types.TaskType.MtcCall.ordinal()] = 7;
        taskType[Types.TaskType.VideoStreaming.ordinal()] = 8;

        // Written with the full package name because the simple name TestType already refers to
        // the connectivity enum imported at the top. MOCall and MTCall take the same 6 and 7 as
        // MocCall and MtcCall in taskType.
        taskKind = new int[ch.dorlevan.nxdroid.core.types.TestType.values().length];
        taskKind[ch.dorlevan.nxdroid.core.types.TestType.Ftp.ordinal()] = 1;
        taskKind[ch.dorlevan.nxdroid.core.types.TestType.Http.ordinal()] = 2;
        taskKind[ch.dorlevan.nxdroid.core.types.TestType.HttpStreams.ordinal()] = 3;
        taskKind[ch.dorlevan.nxdroid.core.types.TestType.Ping.ordinal()] = 4;
        taskKind[ch.dorlevan.nxdroid.core.types.TestType.Browsing.ordinal()] = 5;
        taskKind[ch.dorlevan.nxdroid.core.types.TestType.MOCall.ordinal()] = 6;
        taskKind[ch.dorlevan.nxdroid.core.types.TestType.MTCall.ordinal()] = 7;
        taskKind[ch.dorlevan.nxdroid.core.types.TestType.VideoStreaming.ordinal()] = 8;

        // Three public cycle outcomes: Ok 1, CancelledUser 2 and JobDurationExceeded 3.
        cycleStatus = new int[Types.CycleStatus.values().length];
        cycleStatus[Types.CycleStatus.Ok.ordinal()] = 1;
        cycleStatus[Types.CycleStatus.CancelledUser.ordinal()] = 2;
        cycleStatus[Types.CycleStatus.JobDurationExceeded.ordinal()] = 3;

        // The core JobStatus uses the same three names and numbers as cycleStatus.
        cycleResult = new int[JobStatus.values().length];
        cycleResult[JobStatus.Ok.ordinal()] = 1;
        cycleResult[JobStatus.CancelledUser.ordinal()] = 2;
        cycleResult[JobStatus.JobDurationExceeded.ordinal()] = 3;

        // None is 1, so every number here is one above the generation digit in the constant's
        // name. For example, _3g is 3 − 0 + … simply 3, and _4g is 4, with None taking the 1 slot
        // at the bottom.
        radioAccessTechnology = new int[Types.RadioAccessTechnology.values().length];
        radioAccessTechnology[Types.RadioAccessTechnology.None.ordinal()] = 1;
        radioAccessTechnology[Types.RadioAccessTechnology._2g.ordinal()] = 2;
        radioAccessTechnology[Types.RadioAccessTechnology._3g.ordinal()] = 3;
        radioAccessTechnology[Types.RadioAccessTechnology._4g.ordinal()] = 4;

        // The core MobileGeneration counterpart, with the same four names and numbers: None 1
        // through _4g 4.
        radioTechnology = new int[MobileGeneration.values().length];
        radioTechnology[MobileGeneration.None.ordinal()] = 1;
        radioTechnology[MobileGeneration._2g.ordinal()] = 2;
        radioTechnology[MobileGeneration._3g.ordinal()] = 3;
        radioTechnology[MobileGeneration._4g.ordinal()] = 4;

        // The public connectivity type: Mobile 1 and Wifi 2.
        connectivityType = new int[Types.ConnectivityType.values().length];
        connectivityType[Types.ConnectivityType.Mobile.ordinal()] = 1;
        connectivityType[Types.ConnectivityType.Wifi.ordinal()] = 2;

        // Named connectionType but indexed by the core ConnectivityType, with the same Mobile 1
        // and Wifi 2.
        connectionType = new int[ConnectivityType.values().length];
        connectionType[ConnectivityType.Mobile.ordinal()] = 1;
        connectionType[ConnectivityType.Wifi.ordinal()] = 2;

        // Ten public data technologies, 1 to 10. Wifi sits at 8, between HspaPlus 7 and HspaDC 9,
        // and Lte is last at 10.
        dataTechnology = new int[Types.DataTechnology.values().length];
        dataTechnology[Types.DataTechnology.None.ordinal()] = 1;
        dataTechnology[Types.DataTechnology.Gprs.ordinal()] = 2;
        dataTechnology[Types.DataTechnology.Edge.ordinal()] = 3;
        dataTechnology[Types.DataTechnology.UmtsR99.ordinal()] = 4;
        dataTechnology[Types.DataTechnology.Hsdpa.ordinal()] = 5;
        dataTechnology[Types.DataTechnology.Hsupa.ordinal()] = 6;
        dataTechnology[Types.DataTechnology.HspaPlus.ordinal()] = 7;
        dataTechnology[Types.DataTechnology.Wifi.ordinal()] = 8;
        dataTechnology[Types.DataTechnology.HspaDC.ordinal()] = 9;
        dataTechnology[Types.DataTechnology.Lte.ordinal()] = 10;

        // The core NetworkType counterpart, with the same ten names in the same order, so a value
        // from either table falls in the range 1 to 10. Any constant left unlisted reads 0.
        bearerTechnology = new int[NetworkType.values().length];
        bearerTechnology[NetworkType.None.ordinal()] = 1;
        bearerTechnology[NetworkType.Gprs.ordinal()] = 2;
        bearerTechnology[NetworkType.Edge.ordinal()] = 3;
        bearerTechnology[NetworkType.UmtsR99.ordinal()] = 4;
        bearerTechnology[NetworkType.Hsdpa.ordinal()] = 5;
        bearerTechnology[NetworkType.Hsupa.ordinal()] = 6;
        bearerTechnology[NetworkType.HspaPlus.ordinal()] = 7;
        bearerTechnology[NetworkType.Wifi.ordinal()] = 8;
        bearerTechnology[NetworkType.HspaDC.ordinal()] = 9;
        // This is the last assignment. If an ordinal() call or array store anywhere in the block
        // throws, class initialization fails with an ExceptionInInitializerError, and later uses
        // of the class fail with NoClassDefFoundError.
        bearerTechnology[NetworkType.Lte.ordinal()] = 10;
    }
}
