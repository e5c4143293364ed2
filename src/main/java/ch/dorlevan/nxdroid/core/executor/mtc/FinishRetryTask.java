/*
 * Timer callback that PageClient schedules one second after the last pending page finishes,
 * handing the task to finishBrowsing.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import java.util.TimerTask;

final class FinishRetryTask extends TimerTask {
	final PageClient owner;

	FinishRetryTask(PageClient owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		WebBrowsingTask.finishBrowsing(owner.owner.state);
	}
}
