package ch.dorlevan.nxdroid.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.NetworkType;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Current connectivity of the device: the active connection, the mobile technology, roaming,
 * addresses and the manual network selection (kept up to date by a ServiceStateListener).
 */
public final class ConnectivityMonitor {

	/**
	 * Set by the ServiceStateListener on every service-state change.
	 */
	final AtomicBoolean manualSelection = new AtomicBoolean(false);

	private final Context context;
	private final ConnectivityManager connectivityManager;
	private final TelephonyManager telephonyManager;
	private final WifiManager wifiManager;
	private final ServiceStateListener listener;

	/**
	 * Built by UtilityComponents once NxCore.create has set the application context.
	 */
	public ConnectivityMonitor() {
		context = NxCore.getInstance().appContext;
		connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		listener = new ServiceStateListener(this);
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE);
	}

	/**
	 * Registers the listener again, so that the current service state is delivered anew.
	 */
	public final void refresh() {
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE);
	}

	/**
	 * Forgets the manual selection seen so far and asks for the current service state.
	 */
	public final void reset() {
		manualSelection.set(false);
		refresh();
	}

	public final boolean isManualNetworkSelection() {
		return manualSelection.get();
	}

	/**
	 * Wifi or Mobile for a connected active network, otherwise null.
	 */
	public final ConnectivityType getConnectivityType() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return null;
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return ConnectivityType.Wifi;
		case ConnectivityManager.TYPE_MOBILE:
		case ConnectivityManager.TYPE_MOBILE_DUN:
		case ConnectivityManager.TYPE_MOBILE_HIPRI:
		case ConnectivityManager.TYPE_MOBILE_MMS:
		case ConnectivityManager.TYPE_MOBILE_SUPL:
			return ConnectivityType.Mobile;
		default:
			return null;
		}
	}

	/**
	 * Wifi on wifi, the mobile technology on a mobile connection, None without a connection.
	 */
	public final NetworkType getNetworkType() {
		ConnectivityType type = getConnectivityType();
		if (type == ConnectivityType.Wifi)
			return NetworkType.Wifi;
		if (type == ConnectivityType.Mobile)
			return NetworkType.fromLegacyType(telephonyManager.getNetworkType());
		return NetworkType.None;
	}

	/**
	 * The generation of the mobile technology the radio reports, whatever the active connection.
	 */
	public final MobileGeneration currentGeneration() {
		return MobileGeneration.fromCode(telephonyManager.getNetworkType());
	}

	public final boolean isRoaming() {
		return telephonyManager.isNetworkRoaming();
	}

	public final boolean isNetworkAvailable() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A connection is up, and when roaming the settings allow transfers while roaming.
	 */
	public final boolean isDataTransferAllowed() {
		if (!isNetworkAvailable())
			return false;
		if (getConnectivityType() == ConnectivityType.Mobile && isRoaming())
			return NxSettings.isAllowDataTransferRoaming();
		return true;
	}

	public final boolean isWifiConnected() {
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public final String getSsid() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info != null ? info.getSSID() : null;
	}

	/**
	 * Asks the wifi service whether the access point (hotspot) is on; false if it can't tell.
	 */
	public final boolean isWifiHotspotEnabled() {
		try {
			Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(wifiManager);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The address of the active connection: the wifi address on wifi, otherwise the mobile one.
	 */
	public final String getIpAddress() {
		if (getConnectivityType() == ConnectivityType.Wifi)
			return getWifiIpAddress();
		return getMobileIpAddress();
	}

	public final String getWifiIpAddress() {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getIpAddress() == 0)
			return null;
		int ip = info.getIpAddress();
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "."
				+ ((ip >> 24) & 0xff);
	}

	/**
	 * The first IPv4 address of an interface that is up and is neither loopback nor wifi.
	 */
	public final String getMobileIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface nif = interfaces.nextElement();
				if (!nif.isUp() || nif.isLoopback() || nif.getName().startsWith("wlan"))
					continue;
				Enumeration<InetAddress> addresses = nif.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			// no address
		}
		return null;
	}
}
