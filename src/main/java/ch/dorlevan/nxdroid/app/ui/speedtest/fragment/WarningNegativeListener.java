package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.view.View;
import android.widget.CheckBox;

/**
 * Each click on the check box sets warningAccepted to whether the box is now ticked.
 */
final class WarningNegativeListener implements View.OnClickListener {

	final JobTestFragment fragment;

	WarningNegativeListener(JobTestFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		this.fragment.warningAccepted = ((CheckBox) v).isChecked();
	}
}
