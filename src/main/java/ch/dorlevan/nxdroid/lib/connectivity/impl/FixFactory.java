package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.os.Handler;

import ch.dorlevan.nxdroid.lib.Types.ConnectivityTestError;
import ch.dorlevan.nxdroid.lib.connectivity.FixListener;

/**
 * This factory is intended to get the specific connectivity fix.
 */
public final class FixFactory {

	/**
	 * Create a new {@link Fix} for the given {@link ConnectivityTestError}.
	 * 
	 * @param cte
	 *            the {@link ConnectivityTestError} for which a fix needs to be obtained.
	 * @param fixExecutionListener
	 *            the {@link FixListener} which is informed with the result of the fix execution
	 * @param uiHandler
	 *            the android {@link Handler} which is used to interact with the UI thread.
	 * @return a new {@link Fix} which is associated to the parameter, or null if there is none.
	 */
	public static Fix create(ConnectivityTestError cte, FixListener fixExecutionListener, Handler uiHandler) {
		Fix result = null;

		// A null cte throws NullPointerException at the switch. Error types without a case leave
		// result null, so callers must check for null.
		switch (cte) {
		case ErrorAirplaneMode:
			result = new AirplaneModeFix(fixExecutionListener, uiHandler);
			break;

		case ErrorDataDisabled:
			result = new DataDisabledFix(fixExecutionListener, uiHandler);
			break;

		// A missing operator name is handled by opening the wireless settings screen.
		case ErrorNoNetOperatorName:
			result = new WirelessSettingsFix(fixExecutionListener, uiHandler);
			break;
		case ErrorNoWifiEstablished:
			result = new WifiFix(fixExecutionListener, uiHandler);
			break;
		case ErrorNoWifiSSIDDetected:
			result = new WifiSsidFix(fixExecutionListener, uiHandler);
			break;
		}

		return result;
	}

}
