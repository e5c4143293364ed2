package ch.dorlevan.nxdroid.core.stats;

import java.util.LinkedList;

/**
 * Rolling histories, activity flags and connection details of TrafficStatsCollector. Each history
 * holds HISTORY_LENGTH entries: the collector removes the oldest before it adds one.
 */
final class Counters {
	/**
	 * One minute of one-second samples.
	 */
	static final int HISTORY_LENGTH = 60;

	Boolean roaming;
	String label, profileName, hostName, address, port, protocol, region, userAgent, token, sessionId;
	long lastRate;
	int peerCount, limitCount;

	boolean[] uploadFlags = new boolean[2];
	boolean[] downloadFlags = new boolean[2];
	int uploadFlagCount, downloadFlagCount;
	int uploadStreak, uploadStreakMark, downloadStreak, downloadStreakMark;

	LinkedList uploadBitsHistory = history(0);
	LinkedList downloadBitsHistory = history(0);
	LinkedList uploadPeakHistory = history(0);
	LinkedList downloadPeakHistory = history(0);
	LinkedList uploadSampleHistory = history(0);
	LinkedList downloadSampleHistory = history(0);
	LinkedList sampleCounts = history(0);
	LinkedList slotHistory = history(null);
	LinkedList secondarySlotHistory = history(null);
	LinkedList tertiarySlotHistory = history(null);
	LinkedList historyEntries = history(null);

	private static LinkedList history(Integer initial) {
		LinkedList list = new LinkedList();
		for (int i = 0; i < HISTORY_LENGTH; i++)
			list.add(initial);
		return list;
	}
}
