/*
 * Pairs a Timeline with the Counters of one analysis.
 */
package ch.dorlevan.nxdroid.core.pcap;

public final class SessionReport {
	public Timeline timeline;
	public Counters counters;
}
