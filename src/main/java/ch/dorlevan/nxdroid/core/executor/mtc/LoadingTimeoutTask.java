package ch.dorlevan.nxdroid.core.executor.mtc;

import java.util.TimerTask;

final class LoadingTimeoutTask extends TimerTask {

	/**
	 * Agent owner to notify of timeout
	 */
	final YouTubeStreamAgent owner;

	/**
	 * Thread to interrupt on timeout
	 */
	final Thread thread;

	/**
	 * CTOR
	 * @param owner Agent owner to notify of timeout
	 * @param thread Thread to interrupt on timeout
	 */
	LoadingTimeoutTask(YouTubeStreamAgent owner, Thread thread) {
		super();
		this.owner = owner;
		this.thread = thread;
	}

	@Override
	public final void run() {
		// Must be set before the interrupt so runTask's catch sees it and treats the interrupt as
		// a timeout.
		owner.timedOut = true;
		thread.interrupt();
	}
}
