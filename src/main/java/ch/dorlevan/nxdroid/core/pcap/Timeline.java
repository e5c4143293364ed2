/*
 * Holds an untyped list named markers and a total packet count.
 */
package ch.dorlevan.nxdroid.core.pcap;

import java.util.List;

public final class Timeline {
	public List markers;
	public long totalPackets;
}
