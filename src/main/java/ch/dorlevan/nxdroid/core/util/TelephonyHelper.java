package ch.dorlevan.nxdroid.core.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * SIM and wifi radio readings. initialize (TelephonyTracker) takes the system services.
 */
public final class TelephonyHelper {

	private final Context context;
	private TelephonyManager telephonyManager;
	private WifiManager wifiManager;

	public TelephonyHelper(Context context) {
		this.context = context;
	}

	public final void initialize() {
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * One of the TelephonyManager.SIM_STATE_* codes.
	 */
	public final Integer getSimState() {
		return telephonyManager.getSimState();
	}

	public final WifiInfo getWifiInfo() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * The signal of the wifi connection in dBm, or null without a connection.
	 */
	public final Integer getRssi() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info != null ? info.getRssi() : null;
	}
}
