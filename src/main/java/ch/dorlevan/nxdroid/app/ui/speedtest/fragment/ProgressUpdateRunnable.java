/*
 * Applies a progress update on the handler's thread. It sets both progress bars from rates scaled
 * by 1000, holding the fragment's lock and only while the view still exists; exceptions are
 * logged, not thrown.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.util.Log;

final class ProgressUpdateRunnable implements Runnable
{
	final SpeedTestJobListener listener;
	final float jobProgressRate;
	final float taskProgressRate;

	ProgressUpdateRunnable(SpeedTestJobListener listener, float jobProgressRate,
			float taskProgressRate)
	{
		this.listener = listener;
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
				try
				{
					// A job rate of 0.25, for example, gives progress 250.
					listener.fragment.jobProgressBar.setProgress((int)(1000 * this.jobProgressRate));
					listener.fragment.taskProgressBar.setProgress((int)(1000 * this.taskProgressRate));
				}
				catch (Exception e)
				{
					Log.d("NxDroid", Log.getStackTraceString(e));
				}
			}
		}
	}
}
