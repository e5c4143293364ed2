/*
 * Bridges NxDroid server-communication callbacks to JobListFragment. Refresh start and end events
 * are posted to the handler as runnables that show or dismiss the refresh dialog. A job list
 * change copies the client jobs into the fragment's shared list under that list's lock, then posts
 * a JobListRefresher. Packet upload callbacks are ignored.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.os.Handler;

import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.events.listener.ServerCommListener;
import ch.dorlevan.nxdroid.lib.test.Job;

import java.util.List;

final class JobListServerListener extends ServerCommListener
{
    final JobListFragment fragment;
    Handler handler;

    @Override
    public void onPacketUploadEnd()
    {
    }

    @Override
    public void onPacketUploadStart()
    {
    }

    @Override
    public void onRefreshingConfigurationEnd()
    {
        this.handler.post(new RefreshEndedRunnable(this));
    }

    @Override
    public void onRefreshingConfigurationStart()
    {
        this.handler.post(new RefreshStartedRunnable(this));
    }

    @Override
    public void onJobListChange()
    {
        NxDroid nxDroid = NxDroid.sharedInstance();
        List<Job> jobs = nxDroid.getClientJobs();

        // The clear and the refill happen inside one synchronized block, so the adapter and the
        // touch listener never see a half-filled list.
        synchronized (this.fragment.jobs)
        {
            this.fragment.jobs.clear();

            for (Job j : jobs)
            {
                fragment.jobs.add(j);
            }
        }

        // The view update is posted to the handler's thread and runs after the copy has finished.
        this.handler.post(new JobListRefresher(this, nxDroid));
    }

    public JobListServerListener(JobListFragment fragment, Handler handler)
    {
        super();
        this.fragment = fragment;
        this.handler = handler;
    }
}
