package ch.dorlevan.nxdroid.core.pcap;

import java.util.List;

public final class Timeline {
	/**
	 * A raw List, so the element type is not enforced.
	 */
	public List entries;
	public long start;
}
