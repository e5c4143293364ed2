/*
 * Handles a tap on the reload-configuration row. With no user id it shows a no-SIM dialog.
 * Otherwise it refreshes the configuration, unless the latest cache reports Unknown connectivity,
 * in which case it shows a no-internet dialog. When NetworkUtils supplies a data roaming intent,
 * that dialog asks yes or no, and yes starts the intent through StartIntentClickListener.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

import android.content.Intent;
import android.view.View;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.dialog.ButtonDialog;
import ch.dorlevan.nxdroid.app.ui.util.NetworkUtils;
import ch.dorlevan.nxdroid.lib.Cache;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.NxDroid;

import com.google.android.gms.analytics.HitBuilders;

import it.wind.windnet.R;

final class ReloadConfigClickListener implements View.OnClickListener {

	final ConfigurationFragment fragment;

	ReloadConfigClickListener(ConfigurationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		NxDroid sdk = NxDroid.sharedInstance();
		// A null user id is treated as the no-SIM case, and no refresh is attempted.
		if (sdk.getServerConfiguration().getUserId() == null) {
			ButtonDialog.newInstance(R.string.no_sim_detected).show(fragment.getChildFragmentManager(), null);
		} else {
			Cache cache = sdk.getLatestCache();
			// No cache at all, or a cache with a known connectivity type, lets the refresh go
			// ahead; only a cache whose connectivity is Unknown is treated as offline.
			if (cache == null || cache.getConnectivityType() != Types.ConnectivityType.Unknown) {
				sdk.refreshConfig();
				// Each refresh started here also sends an analytics event.
				NxDroidApp.trackEvent(null, new HitBuilders.EventBuilder("Ripristino Configurazione", "Ripristina").build());
			} else {
				ButtonDialog dlg = null;
				// With a null intent there is nothing to offer, so the dialog has only a continue
				// button.
				Intent intent = NetworkUtils.getDataRoamingIntent(fragment.getActivity());
				if (intent != null) {
					dlg = ButtonDialog.newInstance(R.string.no_internet_access_available_with_question, R.string.yes, R.string.no);
					dlg.setPositiveListener(new StartIntentClickListener(ReloadConfigClickListener.this, intent));
				} else {
					dlg = ButtonDialog.newInstance(R.string.no_internet_access_available, R.string.continue_, null);
				}
				dlg.show(fragment.getChildFragmentManager(), null);
			}
		}
	}

}
