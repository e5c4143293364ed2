package ch.dorlevan.nxdroid.lib;

/**
 * enum of errors that can appear during testing connectivity
 */
public enum Types$ConnectivityTestError {
	/**
	 * Each SIM, airplane-mode, service and data failure has its own constant, and there is no
	 * generic Unknown error.
	 */
	ErrorNoSim, ErrorNoWifiEstablished, ErrorSimPinRequired, ErrorNoWifiSSIDDetected, ErrorSimPukRequired, ErrorSimStatusUnknown, ErrorSimLocked, ErrorAirplaneMode, ErrorNoNetOperatorName, ErrorNoService, ErrorEmergencyOnly, ErrorNoIpAllocated, ErrorDataDisabled, ErrorNoConnectivity, ErrorPdpDrop, ErrorPdpFail, ErrorDataTransfer, ErrorNoDataTechnologyDetected
}
