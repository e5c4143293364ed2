package ch.dorlevan.nxdroid.core.stats;

import java.util.LinkedList;

/**
 * One interval of TrafficStatsCollector: the bytes and rates of the interval, the per-interval
 * slots and counts, and the stable data it shares with the previous bucket until a setter
 * changes it.
 */
final class Bucket {
	StableData stable;
	StateListener listener;
	SessionData session;

	boolean statusFlagA, statusFlagB;
	boolean flushedA, flushedB;
	boolean extraFlagA, extraFlagB, extraFlagC, extraFlagD;
	boolean flagged;

	Integer slot, secondarySlot, tertiarySlot, extraSlot;
	Integer currentSlot, pendingSlot, historyEntry;
	Integer openCount, closeCount, quota, errorCount;
	String tag, regionCode, clientId;

	int rate, uploadRate, downloadRate, uploadSampleRate, downloadSampleRate;
	int sampleCount, retryCount;
	int sentBytes, recvBytes;
	long uploadBytes, downloadBytes;
	Integer uploadAvg, downloadAvg;
	long startTime, endTime, rangeStart, rangeEnd;
	Long timeout, window;

	LinkedList samples, recvSamples, timingSamples, extraSamples;
	LinkedList latencies, recvLatencies, timings, extraTimings;
}
