/*
 * Positive-button handler that starts the data roaming intent from the reload fragment's activity;
 * any exception from starting it is caught and ignored.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

import android.content.Intent;
import android.view.View;

final class StartIntentClickListener implements View.OnClickListener {

	final Intent intent;
	final ReloadConfigClickListener parent;

	StartIntentClickListener(ReloadConfigClickListener parent, Intent intent) {
		this.parent = parent;
		this.intent = intent;
	}

	@Override
	public final void onClick(View v) {
		try {
			parent.fragment.getActivity().startActivity(intent);
		} catch (Exception e) {
			// ignored
		}
	}

}
