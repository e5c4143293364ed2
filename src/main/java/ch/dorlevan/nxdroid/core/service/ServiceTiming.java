package ch.dorlevan.nxdroid.core.service;

/**
 * The service's running time (NxCore.timing): the seconds the tick loop has advanced since the
 * last reset, the phase (second within the current minute) that the tick trace records, and the
 * start and end of the last server contact.
 */
public final class ServiceTiming {
	public volatile long elapsedSeconds;
	public volatile int phase;
	public volatile long resetTime;
	public volatile long contactStart = -1;
	public volatile long contactEnd = -1;

	public final synchronized void advance(long seconds) {
		elapsedSeconds += seconds;
		phase = (int) (elapsedSeconds % 60);
	}

	/**
	 * Starts counting again from now (ms); called once the subscriber is known.
	 */
	public final synchronized void reset(long now) {
		resetTime = now;
		elapsedSeconds = 0;
		phase = 0;
	}

	public final void markStart(long now) {
		contactStart = now;
	}

	public final void markEnd(long now) {
		contactEnd = now;
	}
}
