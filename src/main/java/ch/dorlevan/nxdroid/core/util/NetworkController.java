/*
 * Queries and toggles device connectivity: Wi-Fi, Bluetooth, mobile data, the airplane-mode and
 * data-roaming settings, tunnel interfaces and tethering. The constructor caches the system
 * services and, through reflection, the connectivity manager's internal service object in
 * serviceProxy. The tethering methods call hidden methods on that object and return null or false
 * when it is missing. Mobile data is read and set through hidden methods reached by reflection,
 * with a separate path for SDK 8.
 */
package ch.dorlevan.nxdroid.core.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import ch.dorlevan.util.reflect.ReflectionUtils;
import ch.dorlevan.nxdroid.core.NxCore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;

public final class NetworkController {

	private Context context;
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	private WifiManager wifiManager;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Stays null when there is no connectivity manager; the tethering calls check it, directly or
	 * through getTetheredInterfaces.
	 */
	private Object serviceProxy = null;

	final private String tunnelPattern = "tun\\d";

	private NxCore app;

	public NetworkController(Context context) {
		this.context = context;
		this.connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		app = NxCore.getInstance();
		this.wifiManager = ((WifiManager) app.appContext
				.getSystemService(Context.WIFI_SERVICE));
		if (connectivityManager != null) {
			// A ConnectivityManagerEx runtime class keeps its service in mServiceEx, so the field
			// name is chosen by class name.
			if (connectivityManager.getClass().getName()
					.equals("android.net.ConnectivityManagerEx")) {
				serviceProxy = ReflectionUtils.getFieldValue(
						connectivityManager.getClass(),
						connectivityManager, "mServiceEx");
			} else {
				serviceProxy = ReflectionUtils.getFieldValue(
						connectivityManager.getClass(),
						connectivityManager, "mService");
			}
		}
	}

	/**
	 * True if an interface named tun plus exactly one digit is up (matches needs the whole name,
	 * so tun0 counts but tun10 does not), or one whose name contains ppp; an enumeration error is
	 * logged and gives false.
	 */
	public static boolean isTunnelUp() {
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface
					.getNetworkInterfaces();
			while (nets.hasMoreElements()) {
				NetworkInterface ni = nets.nextElement();
				String ifname = ni.getDisplayName();
				if ((ifname.matches("tun\\d") || ifname.contains("ppp"))
						&& ni.isUp()) {
					return true;
				}
			}
		} catch (Exception ex) {
			NxCore.getInstance().config.logger.log(ex);
		}
		return false;
	}

	/**
	 * Returns null when there is no proxy, when tethering is unsupported or when a reflective call
	 * fails; otherwise it returns a new list of the tethered interface names, which may be empty.
	 */
	private ArrayList getTetheredInterfaces() {
		ArrayList result = null;
		if (serviceProxy == null) {
			return result;
		}
		try {
			Boolean supported = (Boolean) ReflectionUtils.invokeMethod(
					serviceProxy.getClass(), serviceProxy,
					"isTetheringSupported");
			if (supported) {
				String tethered[] = (String[]) ReflectionUtils.invokeMethod(
						serviceProxy.getClass(), serviceProxy,
						"getTetheredIfaces");
				result = new ArrayList(Arrays.asList(tethered));
			}
		} catch (Exception e) {
			app.config.logger.log(e);
		}
		return result;
	}

	final public Boolean getMobileDataEnabled() {
		Boolean returnValue = null;
		try {
			Method getMobileDataEnabledMethod = ConnectivityManager.class
					.getMethod("getMobileDataEnabled");
			returnValue = (Boolean) getMobileDataEnabledMethod
					.invoke(connectivityManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Returns true only when a reflective call completes without throwing.
	 */
	final public boolean setMobileDataEnabled(boolean state) {
		boolean result = false;
		int sdkVersion = Build.VERSION.SDK_INT;
		// On SDK 8 the telephony object from getITelephony is used, and state picks its enable or
		// disable method.
		if (sdkVersion == 8) {
			try {
				Method m = TelephonyManager.class
						.getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				Object itelephony = m.invoke(telephonyManager);
				Class itelephonyClass = Class.forName(itelephony.getClass()
						.getName());
				if (state) {
					m = itelephonyClass
							.getDeclaredMethod("enableDataConnectivity");
				} else {
					m = itelephonyClass
							.getDeclaredMethod("disableDataConnectivity");
				}
				m.setAccessible(true);
				m.invoke(itelephony);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Field dataConnectionField = ConnectivityManager.class
						.getDeclaredField("mService");
				dataConnectionField.setAccessible(true);
				Object dataConnectionObj = dataConnectionField
						.get(connectivityManager);

				Class dataConnectionClass = Class.forName(dataConnectionObj
						.getClass().getName());
				try {
					Method m = dataConnectionClass.getDeclaredMethod(
							"setMobileDataEnabled", new Class[] { Boolean.TYPE });
					m.setAccessible(true);
					m.invoke(dataConnectionObj, new Object[] { state });
					result = true;
				} catch (NoSuchMethodException e) {
					Method m = dataConnectionClass.getDeclaredMethod(
							"setMobileDataEnabled", new Class[] { String.class,
									Boolean.TYPE });
					m.setAccessible(true);
					m.setAccessible(true);
					m.invoke(
							dataConnectionObj,
							new Object[] {
									app.appContext.getPackageName(), state });
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	final public void setWifiEnabled(boolean state) {
		wifiManager.setWifiEnabled(state);
	}

	final public boolean isAirplaneModeOn() {
		boolean result = false;
		// The setting is read from Settings.System below API 17 (JELLY_BEAN_MR1) and from
		// Settings.Global from then on; a missing value counts as off.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			result = Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		return result;
	}

	final public void setBluetoothEnabled(boolean state) {
		if (state) {
			bluetoothAdapter.enable();
		} else {
			bluetoothAdapter.disable();
		}
	}

	/**
	 * False both when the interface list is unavailable and when it is empty.
	 */
	final public boolean isTethered() {
		ArrayList interfaces = getTetheredInterfaces();
		if (interfaces == null) {
			return false;
		} else if (interfaces.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null with no proxy, no list, no tethered interface, or on any failure. Otherwise it
	 * adds one label per regex match, so two USB interfaces give "USB" twice. For example,
	 * tethered ["rndis0"] with the USB regex "rndis\\d" gives ["USB"].
	 */
	final public ArrayList getTetheringTypes() {
		ArrayList result = null;
		if (serviceProxy == null) {
			return result;
		}
		try {
			ArrayList interfaces = getTetheredInterfaces();
			if (interfaces == null) {
				return result;
			} else if (interfaces.size() > 0) {
				String bluetoothRegexs[] = (String[]) ReflectionUtils
						.invokeMethod(serviceProxy.getClass(), serviceProxy,
								"getTetherableBluetoothRegexs");
				String usbRegexs[] = (String[]) ReflectionUtils.invokeMethod(
						serviceProxy.getClass(), serviceProxy,
						"getTetherableUsbRegexs");
				String wifiRegexs[] = (String[]) ReflectionUtils.invokeMethod(
						serviceProxy.getClass(), serviceProxy,
						"getTetherableWifiRegexs");
				result = new ArrayList();
				Iterator it = interfaces.iterator();
				while (it.hasNext()) {
					String iface = (String) it.next();
					// A null regex array from the service skips that type.
					if (bluetoothRegexs != null) {
						for (String bluetoothRegex : bluetoothRegexs) {
							if (iface.matches(bluetoothRegex)) {
								result.add("Bluetooth");
							}
						}
					}
					if (usbRegexs != null) {
						for (String usbRegex : usbRegexs) {
							if (iface.matches(usbRegex)) {
								result.add("USB");
							}
						}
					}
					if (wifiRegexs != null) {
						for (String wifiRegex : wifiRegexs) {
							if (iface.matches(wifiRegex)) {
								result.add("Wifi");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			app.config.logger.log(e);
			result = null;
		}
		return result;
	}

	/**
	 * True when every untether call returns 0, including when nothing is tethered; a nonzero code
	 * sets false, but the remaining interfaces are still untethered.
	 */
	final public boolean untetherAll() {
		boolean result = false;
		if (serviceProxy == null) {
			return result;
		}
		try {
			ArrayList interfaces = getTetheredInterfaces();
			if (interfaces == null) {
				return result;
			} else {
				Iterator it = interfaces.iterator();
				result = true;
				while (it.hasNext()) {
					String tethered = (String) it.next();
					if ((Integer) ReflectionUtils.invokeMethodWithArg(
							serviceProxy.getClass(), serviceProxy, "untether",
							String.class, tethered) != 0) {
						result = false;
					}
				}

			}
		} catch (Exception e) {
			app.config.logger.log(e);
			result = false;
		}
		return result;
	}

	final public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	final public boolean isBluetoothEnabled() {
		return bluetoothAdapter.isEnabled();
	}

	final public boolean isDataRoamingEnabled() {
		boolean result = false;
		// Uses the same API 17 split as airplane mode; a missing setting reads as disabled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = Settings.System.getInt(context.getContentResolver(),
					Settings.System.DATA_ROAMING, 0) != 0;
		} else {
			result = Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.DATA_ROAMING, 0) != 0;
		}
		return result;
	}

}
