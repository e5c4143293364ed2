package ch.dorlevan.nxdroid.lib;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.util.StringLookup;
import ch.dorlevan.nxdroid.lib.service.ElmBroadcastReceiver;
import ch.dorlevan.nxdroid.lib.service.LicenseStatusListener;

/**
 * Activates the Enterprise Mobility Licence (EML) on Samsung Knox devices.
 * 
 * <p>
 * Device admin rights are requested first; once they are granted and the device is online, the licence is activated
 * through the {@link EnterpriseLicenseManager}. The outcome is reported to the {@link StatusListener}. If the host
 * activity calls <code>start(true)</code>, the check is postponed until <code>resume()</code> is called.
 * </p>
 */
final class LicenseActivator implements LicenseStatusListener {
	/**
	 * The state only moves forward: 1 before the admin request, 2 after it, 3 once the reminder is
	 * confirmed, and 4 after activation was sent.
	 */
	int state = 1; // states: 1 = initial, 2 = admin privileges requested, 3 = admin privileges acknowledged, 4 = waiting for EML result
	private StatusListener callback;
	private ComponentName adminComponent;
	private DevicePolicyManager devicePolicyManager;
	private ConnectivityManager connectivityManager;
	private MessageDialog dialog;
	private StringLookup utils = new StringLookup();
	Activity activity;

	public LicenseActivator(Activity act, StatusListener cb) {
		 activity = act;
		 callback = cb;
	}

	/**
	 * Knox is used only when the setting allows it, the maker is Samsung, the API level is 17 or
	 * higher, the enterprise class loads and the Knox package is present. Any failed check returns
	 * false.
	 */
	public static boolean isKnoxSupported(Context context) {
		if (!NxSettings.getUseSamsungKnoxSdk(context)) return false;
		if (!Build.MANUFACTURER.equalsIgnoreCase("samsung")) return false;
		if (Build.VERSION.SDK_INT < 17) return false;
		try {
			Class.forName("android.app.enterprise.EnterpriseDeviceManager");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return isPackageInstalled("com.sec.knox.seandroid", context);
	}
	
	/**
	 * A package counts as installed when the package manager finds it. An unknown name returns
	 * false.
	 */
	private static boolean isPackageInstalled(String packagename, Context context) {
	    try {
	        context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	    return true;
	}

	/**
	 * Checks for a valid licence and, if there is none, tries to activate it.
	 */
	final void checkLicense() {
		// Without admin rights, state 1 starts the request and any later state gives up with
		// result 0.
		if (devicePolicyManager.isAdminActive(adminComponent)) {
			if (NxSettings.getEmlAccepted(activity)) {
				finishWithResult(1); // the user has already activated the EML - all ok.
			} else if (state == 2) {
				// returned from activation request from admin
				MessageDialog md = new MessageDialog(this, activity, "eml_uninstall_remember");
				// Confirming the reminder moves to state 3 and re-runs the check, which then goes
				// on to activation.
				md.setAction("ok", new DismissAndRecheck(this, md));
				md.show();
				
			} else if (state <= 3) {
				// check for Internet connectivity
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				// Reached in state 1 when admin is already active, or in state 3. In state 4 a
				// repeated check does nothing while the result is pending.
				if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {

					// Check the licence
					dialog = new MessageDialog(this, activity, "eml_check");
					dialog.show();
							
					// check license with EML
					EnterpriseLicenseManager elmMgr = EnterpriseLicenseManager.getInstance(activity.getApplicationContext());
					// The key depends on the build type. The result arrives later through
					// onLicenseStatus.
					elmMgr.activateLicense(NxConfig.IsDebugBuild ? StringLookup.lookup("mDebug1") : StringLookup.lookup("mDebug2"));
					// Set after the call so that a resume before the result skips this branch.
					state = 4; //next state: wait for EML result
					
				} else {
					// No Internet Connectivity
					MessageDialog md = new MessageDialog(this, activity, "eml_no_internet");
					md.setAction("ok", new DismissAndCancelNoInternet(this, md));
					md.show();
				}
			}
			
		} else if (state == 1) {
			// Request admin privileges
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
			activity.startActivityForResult(intent, 1);

			// Clearing the flag forces a fresh activation, with the reminder, once admin rights
			// are granted.
			NxSettings.setEmlAccepted(false, activity);	
			state = 2;
		} else {
			// admin privileges have not been granted
			finishWithResult(0);
		}
	}
	
	/**
	 * Unregisters before reporting so no later licence status reaches this instance.
	 */
	final void finishWithResult(int result) {
		ElmBroadcastReceiver.removeListener(this);
		callback.onResult(result);
	}
	
	public final void resume() {
			// The services are null until start() has run, so resume() before start() does
			// nothing.
			if (devicePolicyManager != null) {
				checkLicense();
			}
	}

	@Override
	public final void onLicenseStatus(int result) {
		dialog.dismiss();

		// Codes: 0 success, 601 failure without a message, below 300 invalid licence, 300 to 499
		// server error, anything else no connection. Every non-zero path ends with result 0.
		if (result == 0) {
			// You have succesfully activated the EML
			NxSettings.setEmlAccepted(true, activity);
			finishWithResult(1);
			
		} else if (result == 601) {
			finishWithResult(0);
		
		} else if (result < 300) {
			// licence not valid
			MessageDialog md = new MessageDialog(this, activity, "eml_license_not_valid");
			md.setAction("ok", new DismissAndCancelInvalid(this, md));
			md.show();

		} else if (result < 500) {
			// server error
			MessageDialog md = new MessageDialog(this, activity, "eml_server_error");
			md.setAction("ok", new DismissAndCancelServerError(this, md));
			md.show();
			
		} else {
			// activation failed without connection
			MessageDialog md = new MessageDialog(this, activity, "eml_activation_no_internet");
			md.setAction("ok", new DismissAndCancel(this, md));
			md.show();
		}
	}

	/**
	 * With skip true only services and the listener are set up, and the check waits for resume().
	 */
	public final void start(boolean skip) {
		devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(activity, AdminReceiver.class);
		connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Registered before the check so an activation result cannot arrive unheard.
		ElmBroadcastReceiver.addListener(this);

		if (!skip) {
			checkLicense();
		}
	}
}
