package ch.dorlevan.nxdroid.core.util;

import ch.dorlevan.nxdroid.core.types.MobileGeneration;

/**
 * Averages partial throughput updates. The bytes and seconds add up while the connection stays
 * the same; a new connection starts a new average.
 */
public final class SampleAverager {

	private MobileGeneration connection;
	private long totalBytes;
	private long totalSeconds;

	/**
	 * Adds bytes moved over seconds and returns the average bytes for a period of that many
	 * seconds, or null while no second has been added.
	 */
	public synchronized Integer average(MobileGeneration connection, int seconds, int bytes) {
		if (connection != this.connection) {
			this.connection = connection;
			totalBytes = 0;
			totalSeconds = 0;
		}
		totalBytes += bytes;
		totalSeconds += seconds;
		if (totalSeconds <= 0) {
			return null;
		}
		return (int) (totalBytes * seconds / totalSeconds);
	}
}
