/*
 * Runs on the UI thread when a configuration refresh ends and first hides progress. It then shows
 * a dialog with the message mapped from the last response code, but only if no server error dialog
 * is already shown, error descriptions are enabled and the response is not ResponseOk. The
 * activity's server-error-shown flag blocks duplicate dialogs until DismissErrorClickListener
 * clears it.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

import ch.dorlevan.nxdroid.app.SectionActivity;
import ch.dorlevan.nxdroid.app.ui.dialog.ButtonDialog;
import ch.dorlevan.nxdroid.app.ui.util.HttpResponseMessages;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Settings;
import ch.dorlevan.nxdroid.lib.Types;

import it.wind.windnet.R;

final class ShowErrorTask implements Runnable {

	final ConfigurationServerListener listener;

	ShowErrorTask(ConfigurationServerListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.fragment.listener.hideProgress();
		if (!((SectionActivity)listener.fragment.getActivity()).isServerErrorShown()) {
			NxDroid sdk = NxDroid.sharedInstance();
			if (sdk != null) {
				Types.HttpResponse code = sdk.getServerConfiguration().getLastServerResponseCode();
				// A ResponseOk result, or descriptions turned off in Settings, ends the task after
				// progress is hidden.
				boolean showButton = Settings.getShowServerErrorDescription() && code != Types.HttpResponse.ResponseOk;
				if (showButton) {
					listener.fragment.getActivity().getApplicationContext();
					ButtonDialog errorMessage = ButtonDialog.newInstance(HttpResponseMessages.getMessageResource(code).intValue(), R.string.ok, null);
					errorMessage.setPositiveListener(new DismissErrorClickListener(ShowErrorTask.this));
					errorMessage.show(listener.fragment.getActivity().getSupportFragmentManager(), null);
					((SectionActivity)listener.fragment.getActivity()).setServerErrorShown(true);
				}
			}
		}
	}

}
