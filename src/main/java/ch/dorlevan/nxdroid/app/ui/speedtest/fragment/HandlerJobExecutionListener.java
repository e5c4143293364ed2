/*
 * Receives job-execution callbacks from the shared NxDroid instance for a JobTestFragment, which
 * registers it in onStart and removes it in onStop. Only the job-start callback does anything. It
 * wraps the running job in a JobStartRunnable and posts that to the handler, so the fragment
 * switch runs on the handler's thread rather than on the caller's. Every other callback is left
 * empty.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.os.Handler;
import android.webkit.WebView;

import ch.dorlevan.nxdroid.lib.events.listener.JobExecutionListener;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;
import ch.dorlevan.nxdroid.lib.test.RunningJob;
import ch.dorlevan.nxdroid.lib.test.RunningTask;

final class HandlerJobExecutionListener extends JobExecutionListener {

    final JobTestFragment fragment;
    /**
     * JobTestFragment.onStart creates this handler with no looper argument, so posted runnables
     * run on the thread that created it.
     */
    Handler handler;

    public HandlerJobExecutionListener(JobTestFragment fragment, Handler jobExecutionHandler) {
        this.fragment = fragment;
        this.handler = jobExecutionHandler;
    }

    @Override
    public void onWebViewNeedRefresh(WebView webViewNeedingRefresh) {

    }

    @Override
    public void onCycleStartedWithJobProgress(float leftMax,
            float rightMax) {

    }

    @Override
    public void onCycleEndedWithJobProgress(float leftMax, float rightMax) {

    }

    @Override
    public void onJobStarted(RunningJob job, float leftMax, float rightMax) {

        // The runnable keeps this listener so that it can reach the owning fragment when it runs
        // later.
        Runnable runnable = new JobStartRunnable(this, job);
        handler.post(runnable);
    }

    @Override
    public void onJobEndedWithJobProgress(float leftMax, float rightMax) {

    }

    @Override
    public void onTaskStarted(RunningTask runningTask, float leftMax,
            float rightMax) {

    }

    @Override
    public void onUpdatedProgress(float leftProgress, float rightProgress) {

    }

    @Override
    public void onTaskEnded(RunningTask runningTask, float leftMax,
            float rightMax) {

    }

    @Override
    public void onTaskResult(TaskReport taskReport) {

    }

    @Override
    public void onTaskTransferredData(RunningTask runningTask, int data) {

    }

    @Override
    public void onTaskRttData(RunningTask runningTask, int rtt) {

    }

    @Override
    public void onCancel(RunningTask runningTask) {

    }

    @Override
    public void onNewThroughputInfo(long bitsPerSecond) {

    }

}
