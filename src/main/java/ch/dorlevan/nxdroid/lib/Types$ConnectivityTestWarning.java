package ch.dorlevan.nxdroid.lib;

/**
 * enum of warnings that can appear during testing connectivity
 */
public enum Types$ConnectivityTestWarning {
	/**
	 * Warnings are a separate type, so they never mix with ConnectivityTestError values.
	 */
	WarningPoorCoverage, WarningNetworkSelectionManual, Warning2gDetected, WarningRATChanged, WarningNoApnDetected, WarningDataRoamingDetected, WarningDataRoamingDisabled, WarningVpnDetected, WarningWifiHotSpot, WarningTetheringEnabled
}
