package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.os.Handler;

import ch.dorlevan.nxdroid.lib.connectivity.FixListener;

/**
 * A fix for a connectivity issue. execute() runs the fix on a worker thread of its own, since
 * most fixes wait there until the task they post to the UI handler has run, and then tells the
 * listener the result.
 */
public abstract class Fix {

	/**
	 * The handler of the UI thread the fixes post their settings tasks to; null for the automatic
	 * fixes.
	 */
	protected Handler mHandler;

	private final FixListener listener;

	protected Fix(FixListener fixExecutionListener, Handler uiHandler) {
		listener = fixExecutionListener;
		mHandler = uiHandler;
	}

	/**
	 * Runs the fix and blocks until it is done.
	 * 
	 * @return true if the issue is solved
	 */
	protected abstract boolean executeFix();

	/**
	 * Cancels a running fix.
	 */
	public abstract void cancel();

	/**
	 * Starts the fix on a new thread and returns at once; the listener is told the result.
	 */
	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = executeFix();
				if (listener != null) {
					listener.onFixExecuted(Fix.this, success);
				}
			}
		}, "Fix").start();
	}
}
