/*
 * STAND-IN for the Samsung Knox SDK's EnterpriseLicenseManager, whose licence server cannot be
 * reached here: a licence server that always refuses. activateLicense answers every key, null
 * included, with the failure broadcast "edm.intent.action.license.status" (status "fail", error
 * code ERROR_INVALID_LICENSE), sent to the calling application's own package. It grants no
 * licence and makes no key.
 */
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {

	public static final String ACTION_LICENSE_STATUS = "edm.intent.action.license.status";
	public static final String EXTRA_LICENSE_STATUS = "edm.intent.extra.license.status";
	public static final String EXTRA_LICENSE_ERROR_CODE = "edm.intent.extra.license.errorcode";

	public static final int ERROR_NONE = 0;
	public static final int ERROR_INVALID_LICENSE = 201;

	private static EnterpriseLicenseManager instance;

	private final Context context;

	private EnterpriseLicenseManager(Context context) {
		this.context = context;
	}

	public static synchronized EnterpriseLicenseManager getInstance(Context context) {
		if (instance == null) {
			instance = new EnterpriseLicenseManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Sends the activation to the licence server, which refuses it; the answer arrives later as a
	 * broadcast.
	 */
	public void activateLicense(String licenseKey) {
		Intent answer = new Intent(ACTION_LICENSE_STATUS);
		answer.setPackage(context.getPackageName());
		answer.putExtra(EXTRA_LICENSE_STATUS, "fail");
		answer.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE);
		context.sendBroadcast(answer);
	}
}
