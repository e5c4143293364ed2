/*
 * Turns update-service broadcasts into status-bar notifications. onReceive compares the intent
 * action with fixed action strings and, for the update actions, reads the matching extras and
 * passes them to the shared NxDroidNotifier. Each show method on the notifier replaces the single
 * notification it keeps. Exceptions, such as the NullPointerException from a broadcast without
 * extras, are printed and swallowed, so a malformed broadcast is only logged.
 */
package ch.dorlevan.nxdroid.app.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NxDroidBroadcastReceiver extends BroadcastReceiver {

	public NxDroidBroadcastReceiver() {
		super();
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// extras is null for an intent with no extras; each branch then throws on its first extras
		// call, and the catch below handles it.
		final Bundle extras = intent.getExtras();
		try {
			if ("NxService.NXDROID_NEW_EVENT".equals(intent.getAction())) {
				extras.get("EVENT_REPORT");
			} else if ("NxService.NXDROID_UPDATE_AVAILABLE".equals(intent.getAction())) {
				final String versionName = extras.getString("VERSION_NAME");
				final String updateUrl = extras.getString("UPDATE_URL");
				// getInt returns 0 when UPDATE_SIZE is absent, so the notifier receives a size of
				// 0 rather than failing.
				final int updateSize = extras.getInt("UPDATE_SIZE");

				NxDroidNotifier.getInstance(context).showUpdateAvailableNotification(versionName, updateUrl, updateSize);
			} else if ("NxService.NXDROID_UPDATE_READY".equals(intent.getAction())) {
				final String versionName = extras.getString("VERSION_NAME");
				final String updateFilename = extras.getString("UPDATE_FILENAME");

				NxDroidNotifier.getInstance(context).showUpdateReadyNotification(versionName, updateFilename);
			} else if ("NxService.NXDROID_UPDATE_FAILED".equals(intent.getAction())) {
				final String versionName = extras.getString("VERSION_NAME");

				NxDroidNotifier.getInstance(context).showUpdateFailedNotification(versionName);
			} else if ("NxService.NXDROID_UPDATE_STARTED".equals(intent.getAction())) {
				final String versionName = extras.getString("VERSION_NAME");

				NxDroidNotifier.getInstance(context).showDownloadingNotification(versionName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
