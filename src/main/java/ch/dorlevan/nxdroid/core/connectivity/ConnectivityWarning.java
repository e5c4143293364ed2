/*
 * Names non-fatal conditions that the tests report alongside their errors; they never make the
 * runner stop.
 */
package ch.dorlevan.nxdroid.core.connectivity;

public enum ConnectivityWarning {

    Warning2gDetected, WarningVpnDetected, WarningTetheringEnabled, 
    WarningDataRoamingDetected, WarningRATchanged, WarningWifiHotSpotDetected,

    WarningNoApnDetected,
    WarningPoorCoverage,
    
    WarningDataRoamingDisabled,
    
    WarningNetworkSelectionManual


};
