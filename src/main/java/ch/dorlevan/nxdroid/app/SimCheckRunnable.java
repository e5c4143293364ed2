package ch.dorlevan.nxdroid.app;

import ch.dorlevan.nxdroid.app.ui.dialog.ButtonDialog;
import ch.dorlevan.nxdroid.lib.NxDroid;

import it.wind.windnet.R;

/**
 * Checks the status of the sim card, shows the sim dialog if necessary
 * and completes the initialization.
 */
final class SimCheckRunnable implements Runnable {
	final MainActivity activity;
	final NxDroid droid;
	
	SimCheckRunnable(final MainActivity activity, final NxDroid droid) {
		this.activity = activity;
		this.droid = droid;
	}

	@Override
	public final void run() {
		if (droid.isImsiDetected()) {
			ButtonDialog frag = ButtonDialog.newInstance(R.string.no_sim_detected);
			try {
				frag.show(activity.getSupportFragmentManager(), null);
			} catch (final Exception e){
				// Failing to show the dialog is ignored.
			}
		}
		
		((NxDroidApp) activity.getApplication()).speedTestStore.registerListener();
		
		// Signals that the initial initialization has been done, so that other actions can be performed.
		((NxDroidApp) activity.getApplication()).sdkInitialized.set(true);
		activity.showTopMenu();
		
		activity.showServerErrorIfNeeded();
	}
}
