/*
 * Runnable posted on refresh start that tells the fragment's host to show progress.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

final class ShowProgressTask implements Runnable {

	final ConfigurationServerListener listener;

	ShowProgressTask(ConfigurationServerListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.fragment.listener.showProgress();
	}

}
