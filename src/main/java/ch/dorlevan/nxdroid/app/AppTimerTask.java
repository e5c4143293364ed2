package ch.dorlevan.nxdroid.app;

import java.util.TimerTask;

/**
 * Used to schedule the end of the session.
 */
final class AppTimerTask extends TimerTask {
	final NxDroidApp app;
	
	AppTimerTask(final NxDroidApp app) {
		this.app = app;
	}
	
	@Override
	public final void run() {
		app.endSession();
	}
}
