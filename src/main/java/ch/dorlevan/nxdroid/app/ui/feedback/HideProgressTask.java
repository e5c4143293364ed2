/*
 * Marks one map load as finished, running on the activity handler's thread.
 */
package ch.dorlevan.nxdroid.app.ui.feedback;

final class HideProgressTask implements Runnable {

	final FeedbackActivity activity;

	HideProgressTask(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		int p = activity.pendingRequests.decrementAndGet();
		// The indicator hides only when the last outstanding load ends; for example, a count of 2
		// drops to 1 and the indicator stays visible.
		if (p == 0) activity.setSupportProgressBarIndeterminateVisibility(false);
	}

}
