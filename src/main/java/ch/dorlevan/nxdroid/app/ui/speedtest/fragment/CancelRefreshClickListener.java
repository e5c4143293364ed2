/*
 * Click handler that asks the shared NxDroid instance to cancel a configuration refresh in
 * progress; JobListFragment installs it as the cancel listener of its refresh dialog.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.view.View;

import ch.dorlevan.nxdroid.lib.NxDroid;

final class CancelRefreshClickListener implements View.OnClickListener
{
	final JobListFragment fragment;
	
	CancelRefreshClickListener(JobListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		NxDroid nxDroid = NxDroid.sharedInstance();
        nxDroid.cancelRefreshConfig();
	}
}
