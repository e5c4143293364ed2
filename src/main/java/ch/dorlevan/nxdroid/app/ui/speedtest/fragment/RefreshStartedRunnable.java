/*
 * Posted when a configuration refresh starts; it shows the refresh dialog through the fragment's
 * guarded showRefreshingDialog.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

final class RefreshStartedRunnable implements Runnable
{
	final JobListServerListener listener;
	
	RefreshStartedRunnable(JobListServerListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		this.listener.fragment.showRefreshingDialog();
		
	}
}
