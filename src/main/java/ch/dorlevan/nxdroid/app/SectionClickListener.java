package ch.dorlevan.nxdroid.app;

import android.view.View;

/** Just dismisses the server error message when clicking. */
final class SectionClickListener implements View.OnClickListener {
	final SectionActivity activity;
	
	SectionClickListener(final SectionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		try {
			activity.serverErrorShown.set(false);
		} catch ( Exception ex ) {
			// ignore
		}
	}
}
