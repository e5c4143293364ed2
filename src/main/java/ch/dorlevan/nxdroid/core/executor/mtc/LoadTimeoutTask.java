/*
 * When the timer fires while the player is still LOADING, it interrupts the given thread and
 * begins the agent's task again. Otherwise it does nothing.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import java.util.TimerTask;

final class LoadTimeoutTask extends TimerTask {
	final StateListener owner;
	final Thread thread;

	LoadTimeoutTask(StateListener owner, Thread thread) {
		this.owner = owner;
		this.thread = thread;
	}

	@Override
	public final void run() {
		if (owner.owner.status == PlayerState.LOADING) {
			YouTubeStreamAgent agent = owner.owner;
			this.thread.interrupt();
			owner.owner.beginTask(owner.owner.agentTask);
		}
	}
}
