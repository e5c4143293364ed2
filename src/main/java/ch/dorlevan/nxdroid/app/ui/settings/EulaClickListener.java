/*
 * Click handler for the info fragment's EULA row; it forwards the tap to the fragment's
 * EulaListener.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

import android.view.View;

final class EulaClickListener implements View.OnClickListener {

	final InfoFragment fragment;

	EulaClickListener(InfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.listener.showEula();
	}

}
