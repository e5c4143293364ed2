package ch.dorlevan.nxdroid.core.pcap;

/**
 * firstSeen, duplicated and rttTimestamp are boxed and may be null; all other fields default to 0.
 */
public final class Counters {
	public long packetsIn;
	public long packetsOut;
	public long bytesIn;
	public long bytesOut;
	public Long firstSeen;
	public long lastSeen;
	public long lost;
	public long retransmitted;
	public Long duplicated;
	public long ackedPackets;
	public long ackedBytes;
	public long windowSize;
	public long windowScale;
	public long mss;
	public Long rttTimestamp;
	public long rttMin;
	public long rttMax;
	public long rttAvg;
}
