/*
 * Interface exposing a single long offset through getOffset().
 */
package ch.dorlevan.nxdroid.core.pcap;

public interface OffsetProvider {

	public long getOffset();
}
