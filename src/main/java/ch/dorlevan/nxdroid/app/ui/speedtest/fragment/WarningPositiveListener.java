/*
 * Handles the OK button of the data-use warning dialog. If the check box was ticked, the warning
 * is turned off in AppSettings for later runs. In every case, the analytics session ends and the
 * play screen is tracked.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.view.View;

import ch.dorlevan.nxdroid.app.AppSettings;
import ch.dorlevan.nxdroid.app.NxDroidApp;

final class WarningPositiveListener implements View.OnClickListener {

	final JobTestFragment fragment;

	WarningPositiveListener(JobTestFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (this.fragment.warningAccepted) {
			AppSettings appPrefs = AppSettings.getInstance(this.fragment
					.getActivity());
			appPrefs.disableDataWarning();
		}

		this.fragment.getActivity();
		NxDroidApp.endSession();
		NxDroidApp.trackScreen(JobTestFragment.getAnalyticsScreenName(),
				this.fragment.getActivity());

	}

}
