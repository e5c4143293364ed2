package ch.dorlevan.nxdroid.core.pcap;

/**
 * The TCP report counters of one analysis, in LogTcpReport's column order: packetsIn is the
 * connection count, packetsOut the largest requested MSS, bytesIn and bytesOut the upload loss value
 * and packet total. rwUpMin, rttUpMin and rwDownMin are boxed and may be null; all other fields
 * default to 0.
 */
public final class Counters {
	public long packetsIn;
	public long packetsOut;
	public long bytesIn;
	public long bytesOut;
	public Long rwUpMin;
	public long rwUpMax;
	public long rwAccUpValues;
	public long rwAccUpTotalPackets;
	public Long rttUpMin;
	public long rttUpMax;
	public long rttAccUpValues;
	public long rttUpTotal;
	public long plAccDownValue;
	public long plAccDownTotalPackets;
	public Long rwDownMin;
	public long rwDownMax;
	public long rwAccDownValues;
	public long rwAccDownTotalPackets;
}
