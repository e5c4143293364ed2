package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.os.Handler;

import ch.dorlevan.nxdroid.lib.Types.ConnectivityTestWarning;
import ch.dorlevan.nxdroid.lib.connectivity.FixListener;

/**
 * This factory is intended to get the specific connectivity fix for a warning.
 */
public final class WarningFixFactory {

	/**
	 * Create a new {@link Fix} for the given {@link ConnectivityTestWarning}.
	 * 
	 * @param warning
	 *            the {@link ConnectivityTestWarning} for which a fix needs to be obtained.
	 * @param fixExecutionListener
	 *            the {@link FixListener} which is informed with the result of the fix execution
	 * @param uiHandler
	 *            the android {@link Handler} which is used to interact with the UI thread.
	 * @return a new {@link Fix} which is associated to the parameter, or null if there is none.
	 */
	public static Fix create(ConnectivityTestWarning warning, FixListener fixExecutionListener, Handler uiHandler) {
		Fix result = null;

		// A null warning throws NullPointerException at the switch. Warnings without a case leave
		// result null, so callers must check for null.
		switch (warning) {
		// Both roaming warnings map to the same fix, which opens the data roaming settings.
		case WarningDataRoamingDetected:
			result = new DataRoamingFix(fixExecutionListener, uiHandler);
			break;
		case WarningDataRoamingDisabled:
			result = new DataRoamingFix(fixExecutionListener, uiHandler);
			break;
		case WarningNetworkSelectionManual:
			result = new NetworkSelectionFix(fixExecutionListener, uiHandler);
			break;
		case WarningNoApnDetected:
			result = new ApnFix(fixExecutionListener, uiHandler);
			break;
		// Tethering is handled by a connection reset fix rather than by opening a settings screen.
		case WarningTetheringEnabled:
			result = new ConnectionResetFix(fixExecutionListener, uiHandler);
			break;
		case WarningVpnDetected:
			result = new VpnFix(fixExecutionListener, uiHandler);
			break;
		case WarningWifiHotSpot:
			result = new BlockingSettingsFix(fixExecutionListener, uiHandler);
			break;
		}

		return result;
	}
}
