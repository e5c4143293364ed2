package ch.dorlevan.nxdroid.lib;

import android.content.Context;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;

/**
 * The settings the application reads and changes, over the core's stored settings and its
 * build configuration.
 */
public final class Settings {

	/**
	 * The signal strength range of the meter in dBm: ASU 0 to 31 of the core's signal monitor.
	 */
	private static final int MIN_SIGNAL_STRENGTH = -113;
	private static final int MAX_SIGNAL_STRENGTH = -51;

	private Settings() {
	}

	/**
	 * @return true if background (passive) monitoring is switched on
	 */
	public static boolean getBackgroundMonitoring(Context context) {
		return NxSettings.isPassiveModule(context);
	}

	/**
	 * Switches background (passive) monitoring on or off; the service follows the change.
	 */
	public static void setBackgroundMonitoring(boolean enabled, Context context) {
		NxSettings.setPassiveModule(enabled, context);
	}

	/**
	 * @return true if the description of a server error is shown to the user
	 */
	public static boolean getShowServerErrorDescription() {
		return NxConfig.ShowServerErrorDescription;
	}

	/**
	 * @return true if uploaded bytes count against the data plan
	 */
	public static boolean getCountUploadInDataPlan() {
		return NxConfig.operatorDataPlanCountsUpload;
	}

	public static int getMinSignalStrengthValue() {
		return MIN_SIGNAL_STRENGTH;
	}

	public static int getMaxSignalStrengthValue() {
		return MAX_SIGNAL_STRENGTH;
	}

	/**
	 * @return the version of the library, with the server's version tag when there is one
	 */
	public static String getVersion() {
		return NxCore.getFullVersion();
	}
}
