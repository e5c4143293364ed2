package ch.dorlevan.nxdroid.core.connectivity;

/**
 * Contains all possible error identifiers related to connectivity.<p>
 * They are returned in case a class cannot satisfy the connectivity requirements.
 * @see ConnectivityTest
 */

public enum ConnectivityError {
    
    /**
     * Any value in a test's getResults() makes the runner skip the remaining tests.
     */
    ErrorEmergencyOnly, ErrorNoService, ErrorNoSim, ErrorSimLocked,
    ErrorSimStatusUnknown, ErrorSimPinRequired, ErrorSimPukRequired,

    ErrorDataDisabled, ErrorAirplaneMode, ErrorNoIpAllocated, ErrorNoNetOperatorName,   

    ErrorDataTransfer, ErrorPdpDrop, ErrorPdpFail, ErrorNoConnectivity,

    ErrorNoWifiEstablish, ErrorNoWifiSSIDDetected, 

    ErrorNoDataTechnologyDetected

};
