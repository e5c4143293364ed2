/*
 * Receives job-execution callbacks and forwards each relevant one to the handler as a runnable, so
 * UI changes run on the handler's thread instead of the caller's. Job start and end, task start,
 * result, end and cancel, progress updates and web view refreshes each have their own runnable.
 * Each of those runnables holds the fragment's lock while it works. Throughput, RTT,
 * transferred-data and cycle callbacks are ignored.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.os.Handler;
import android.webkit.WebView;

import ch.dorlevan.nxdroid.lib.events.listener.JobExecutionListener;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;
import ch.dorlevan.nxdroid.lib.test.RunningJob;
import ch.dorlevan.nxdroid.lib.test.RunningTask;

final class SpeedTestJobListener extends JobExecutionListener
{
	final JobExecutionFragment fragment;
	/**
	 * Every forwarded runnable is posted here, and the handler's looper decides the thread they
	 * run on.
	 */
	Handler handler;

    public SpeedTestJobListener(JobExecutionFragment fragment, Handler handler)
    {
        this.fragment = fragment;
        this.handler = handler;
    }

    //-------------------------------------------------- Data Management --------------------------------------------------//

    @Override
    public void onNewThroughputInfo(long throughput)
    {
    }

    //-------------------------------------------------- Task Notifications --------------------------------------------------//

    @Override
    public void onTaskRttData(RunningTask task, int rtt)
    {
    }

    /**
     * Transferred-data samples are ignored; the shown throughput comes only from onTaskResult
     * through TaskResultRunnable.
     */
    @Override
    public void onTaskTransferredData(RunningTask task, int throughput)
    {
    }


    //-------------------------------------------------- Job/Task Lifecycle Notifications --------------------------------------------------//

    @Override
    public void onJobStarted(RunningJob job, float jobProgressRate, float taskProgressRate)
    {
        // The rates are copied into the runnable, and posted runnables run in order, so the bars
        // follow the order of the callbacks.
        this.handler.post(new JobStartedRunnable(this, job, jobProgressRate, taskProgressRate));
    }

    @Override
    public void onJobEndedWithJobProgress(float jobProgressRate, float taskProgressRate)
    {
        // JobEndedRunnable both sets the final progress and opens the result dialog.
        this.handler.post(new JobEndedRunnable(this, jobProgressRate, taskProgressRate));
    }

    @Override
    public void onTaskStarted(RunningTask task, float jobProgressRate, float taskProgressRate)
    {
        this.handler.post(new TaskStartedRunnable(this, jobProgressRate, taskProgressRate, task));
    }

    @Override
    public void onTaskResult(TaskReport report)
    {
        // The report is passed on unchanged; TaskResultRunnable formats it into the matching
        // result box.
        this.handler.post(new TaskResultRunnable(this, report));
    }

    @Override
    public void onTaskEnded(RunningTask task, float jobProgressRate, float taskProgressRate)
    {
        this.handler.post(new TaskEndedRunnable(this, jobProgressRate, taskProgressRate));
    }

    @Override
    public void onCancel(RunningTask task)
    {
        // On cancel, the runnable re-enables paging and resets the box for the cancelled task.
        this.handler.post(new TaskCancelRunnable(this, task));
    }

    /**
     * Cycle boundaries are ignored; progress arrives through onUpdatedProgress instead.
     */
    @Override
    public void onCycleStartedWithJobProgress(float jobProgressRate, float taskProgressRate)
    {
    }

    @Override
    public void onCycleEndedWithJobProgress(float jobProgressRate, float taskProgressRate)
    {
    }

    @Override
    public void onUpdatedProgress(float jobProgressRate, float taskProgressRate)
    {
        this.handler.post(new ProgressUpdateRunnable(this, jobProgressRate, taskProgressRate));
    }

    @Override
    public void onWebViewNeedRefresh(WebView view)
    {
        this.handler.post(new WebViewRefreshRunnable(this, view));
    }
}
