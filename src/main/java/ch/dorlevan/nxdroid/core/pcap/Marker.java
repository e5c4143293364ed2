/*
 * Holds one numeric value paired with a text label.
 */
package ch.dorlevan.nxdroid.core.pcap;

public final class Marker {
	public long value;
	public String label;
}
