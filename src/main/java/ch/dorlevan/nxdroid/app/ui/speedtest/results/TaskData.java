/*
 * Per-task values shown in a result row, filled by CycleSummary from a TaskReport. Counters and
 * average start at 0. sustainedThroughput starts at -1 so ResultsAdapter can tell that none was
 * reported and fall back to the average.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.results;

import ch.dorlevan.nxdroid.lib.Types.ConnectivityType;
import ch.dorlevan.nxdroid.lib.Types.NetDirection;
import ch.dorlevan.nxdroid.lib.Types.TaskType;

public final class TaskData {
	final CycleSummary owner;
	public TaskType type;
	public NetDirection direction;
	public String label;
	public int repetitions;
	public int executedRepetitions;
	public int failedRepetitions;
	public int average;
	public int maximum;
	public int transferDuration;
	public int sustainedThroughput;
	public ConnectivityType connectivity;
	
	public TaskData(final CycleSummary owner) {
		this.owner = owner;
		this.average = 0;
		this.transferDuration = 0;
		this.executedRepetitions = 0;
		this.failedRepetitions = 0;
		this.sustainedThroughput = -1;
		this.maximum = 0;
	}
}
