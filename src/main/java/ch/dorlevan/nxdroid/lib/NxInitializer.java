package ch.dorlevan.nxdroid.lib;

import android.content.Context;

import ch.dorlevan.nxdroid.lib.events.listener.InitializationListener;

/**
 * Creates the shared instance, starts and binds its service and tells the listener the outcome.
 * The install lasts from the start of run() until the listener is told; cancelling it in that
 * time makes the outcome a failure.
 */
final class NxInitializer implements Runnable {
	private final Context context;
	private final InitializationListener listener;
	private volatile boolean installing = false;
	private volatile boolean cancelled = false;

	NxInitializer(Context context, InitializationListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public final void run() {
		installing = true;
		NxDroid.createInstance(context);
		boolean connected = NxDroid.instance.connect();
		installing = false;
		if (connected && !cancelled) {
			listener.onSuccessfulInitialization(NxDroid.instance);
		} else {
			listener.onFailedInitialization();
		}
	}

	final boolean isInstalling() {
		return installing;
	}

	final void cancelInstall() {
		cancelled = true;
	}
}
