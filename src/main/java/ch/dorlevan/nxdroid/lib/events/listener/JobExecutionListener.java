/*
 * Abstract callbacks for following a job as it runs: job, cycle and task starts and ends, per-task
 * transferred bytes and round-trip times, throughput readings, task results, web view refresh
 * requests and cancellation. Most lifecycle callbacks carry two progress values, one for the
 * current job and one for the current cycle, and a subclass must implement every handler.
 */
package ch.dorlevan.nxdroid.lib.events.listener;

import android.webkit.WebView;

import ch.dorlevan.nxdroid.lib.events.Listener;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;
import ch.dorlevan.nxdroid.lib.test.RunningJob;
import ch.dorlevan.nxdroid.lib.test.RunningTask;

public abstract class JobExecutionListener implements Listener {

	// ===========================================================
	// Methods
	// ===========================================================

	public abstract void onJobStarted(RunningJob runningJob, float progress,
			float currentCycleProgress);

	public abstract void onTaskStarted(RunningTask task, float progress,
			float currentCycleProgress);

	public abstract void onTaskTransferredData(RunningTask task, int bytesTransferred);

	public abstract void onTaskRttData(RunningTask task, int rtt);

	public abstract void onNewThroughputInfo(long speed);

	public abstract void onTaskEnded(RunningTask task, float currentJobProgress,
			float currentCycleProgress);

	public abstract void onJobEndedWithJobProgress(float currentJobProgress,
			float currentCycleProgress);

	public abstract void onCycleStartedWithJobProgress(float currentJobProgress,
			float currentCycleProgress);

	public abstract void onCycleEndedWithJobProgress(float currentJobProgress,
			float currentCycleProgress);

	public abstract void onUpdatedProgress(float currentJobProgress,
			float currentCycleProgress);

	/**
	 * Receives the finished task's TaskReport, unlike onTaskEnded, which gets the RunningTask and
	 * the progress values instead.
	 */
	public abstract void onTaskResult(TaskReport result);

	public abstract void onWebViewNeedRefresh(WebView webView);

	public abstract void onCancel(RunningTask runningTask);

}
