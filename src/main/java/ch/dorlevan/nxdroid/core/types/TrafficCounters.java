package ch.dorlevan.nxdroid.core.types;

/**
 * Traffic totals in bytes over a period, by generation and direction, and for Wi-Fi and cellular
 * by foreground and background use.
 */
public final class TrafficCounters {
	public long down2gBytes, down3gBytes, down4gBytes;
	public long up2gBytes, up3gBytes, up4gBytes;
	public long wifiDownBytes, wifiUpBytes;
	public long foregroundCellDownBytes, foregroundCellUpBytes;
	public long backgroundCellDownBytes, backgroundCellUpBytes;
	public long foregroundWifiDownBytes, foregroundWifiUpBytes;
	public long backgroundWifiDownBytes, backgroundWifiUpBytes;
}
