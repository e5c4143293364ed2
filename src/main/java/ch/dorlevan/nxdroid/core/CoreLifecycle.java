/*
 * Lifecycle hooks driven by NxCore: start calls onSetup, stop calls the runtime's onTeardown.
 */
package ch.dorlevan.nxdroid.core;

public interface CoreLifecycle {
	public void onSetup();
	public void onTeardown();
	public void onShutdown();
}
