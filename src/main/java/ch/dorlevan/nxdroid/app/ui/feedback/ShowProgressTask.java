/*
 * Marks one map load as started and shows the progress indicator.
 */
package ch.dorlevan.nxdroid.app.ui.feedback;

final class ShowProgressTask implements Runnable {

	final FeedbackActivity activity;

	ShowProgressTask(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Increments until the count is positive, so a count of -2 passes through -1 and 0 and
		// ends at 1.
		while (activity.pendingRequests.incrementAndGet() <= 0) {
		}
		activity.setSupportProgressBarIndeterminateVisibility(true);
	}

}
