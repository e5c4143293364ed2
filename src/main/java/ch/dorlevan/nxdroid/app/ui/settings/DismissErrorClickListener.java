/*
 * OK-button handler for the server error dialog. It clears the activity's server-error-shown flag
 * so that ShowErrorTask can show a later error again.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

import android.view.View;

import ch.dorlevan.nxdroid.app.SectionActivity;

final class DismissErrorClickListener implements View.OnClickListener {

	final ShowErrorTask listener;

	DismissErrorClickListener(ShowErrorTask listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View v) {
		((SectionActivity)listener.listener.fragment.getActivity()).setServerErrorShown(false);
	}

}
