/*
 * Applies a job-start notification on the handler's thread. While holding the fragment's lock, and
 * only while the fragment has a view, it clears the stored reports in the app's speed test store.
 * It then records the started job and rebuilds the result boxes, sets both progress bars on the
 * 1000× scale, switches to the task fragment and records a screen view.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.lib.test.RunningJob;

final class JobStartedRunnable implements Runnable
{
	final SpeedTestJobListener listener;
	final RunningJob job;
	final float jobProgressRate;
	final float taskProgressRate;

	JobStartedRunnable(SpeedTestJobListener listener, RunningJob job, float jobProgressRate, float taskProgressRate)
	{
		this.listener = listener;
		this.job = job;
		this.jobProgressRate = jobProgressRate;
		this.taskProgressRate = taskProgressRate;
	}

	@Override
	public void run()
	{
		synchronized (listener.fragment.lock)
		{
			if (listener.fragment.getView() != null)
			{
				((NxDroidApp)listener.fragment.getActivity().getApplication()).speedTestStore.clearReports();

                // The job and the result boxes are updated only when the running job wraps a job;
                // the progress bars and the fragment switch are applied either way.
                if (this.job != null && this.job.getJob() != null)
                {
                    listener.fragment.job = this.job.getJob();
                    listener.fragment.setupResultBoxes();
                }

                listener.fragment.jobProgressBar.setProgress((int)(1000 * this.jobProgressRate));
				listener.fragment.taskProgressBar.setProgress((int)(1000 * this.taskProgressRate));

				listener.fragment.showTaskFragment();
				NxDroidApp.trackScreen("Speed Test_Testing", listener.fragment.getActivity());
			}
		}
	}
}
