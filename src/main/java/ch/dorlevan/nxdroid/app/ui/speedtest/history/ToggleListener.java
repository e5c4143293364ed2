/*
 * Click listener for the history call bar that switches between the job list and the call list,
 * using the summary's loading state as the current choice.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.history;

import android.view.View;

final class ToggleListener implements android.view.View.OnClickListener {
	final ResultsFragment fragment;
	
	ToggleListener(final ResultsFragment fragment) { this.fragment = fragment; }
	
	@Override
	public final void onClick(View v) {
		if (fragment.summaryFragment.isLoading()) {
			fragment.showJobList();
		} else {
			fragment.showCallList();
		}

	}
}
