package ch.dorlevan.nxdroid.core.stats;

/**
 * The listener a bucket carries over from one rotation to the next (TrafficStatsCollector
 * creates and hands it on; nothing calls it).
 */
public final class StateListener {
}
