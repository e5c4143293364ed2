/*
 * Timer callback that PageClient schedules one second after an error leaves no load pending,
 * handing the task to finishBrowsing.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import java.util.TimerTask;

final class ErrorRetryTask extends TimerTask {
	final PageClient owner;

	ErrorRetryTask(PageClient owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		WebBrowsingTask.finishBrowsing(owner.owner.state);
	}
}
