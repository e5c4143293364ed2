package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.view.View;

/**
 * Every click sets warningAccepted to true; nothing here sets it back.
 */
final class WarningNegativeListener implements View.OnClickListener {

	final JobTestFragment fragment;

	WarningNegativeListener(JobTestFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.warningAccepted = true;
	}
}
